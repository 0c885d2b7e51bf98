// Stand-in for the host framework's inspector action made of a getter and a setter: only the members the plug-in calls.
package com.subx.general.ui.iapi.actions;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ValueAction<T> extends AbstractInspectorAction<T>
{
	private final Supplier<T> getter;
	private final Consumer<T> setter;
	private BooleanSupplier enabler = () -> true;
	private Supplier<? extends Collection<? extends T>> optionsGetter = () -> null;

	public ValueAction(Supplier<T> getter, Consumer<T> setter)
	{
		this.getter = getter;
		this.setter = setter;
	}

	public ValueAction(String name, Supplier<T> getter, Consumer<T> setter)
	{
		this(getter, setter);
		setName(name);
	}

	public ValueAction<T> setEnabler(BooleanSupplier enabler)
	{
		this.enabler = enabler;
		return this;
	}

	public ValueAction<T> setOptionsGetter(Supplier<? extends Collection<? extends T>> optionsGetter)
	{
		this.optionsGetter = optionsGetter;
		return this;
	}

	@Override
	public T getValue()
	{
		return getter.get();
	}

	@Override
	public void setValue(T value)
	{
		setter.accept(value);
	}

	@Override
	public Collection<? extends T> getOptions()
	{
		return optionsGetter.get();
	}

	@Override
	protected boolean getIsEnabled()
	{
		return enabler.getAsBoolean();
	}
}

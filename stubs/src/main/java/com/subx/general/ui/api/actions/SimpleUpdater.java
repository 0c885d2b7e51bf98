// Stand-in for the host framework's read-only inspector action: only the members the plug-in calls.
package com.subx.general.ui.api.actions;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import java.util.function.Supplier;

public class SimpleUpdater<T> extends AbstractInspectorAction<T>
{
	private final Supplier<T> getter;

	public SimpleUpdater(Supplier<T> getter)
	{
		this.getter = getter;
	}

	@Override
	public T getValue()
	{
		return getter.get();
	}
}

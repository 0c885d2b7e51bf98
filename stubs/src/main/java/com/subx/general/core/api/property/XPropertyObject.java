// Stand-in for the host framework's property holder base: values by property, with listeners.
package com.subx.general.core.api.property;

import com.subx.document.core.api.XUndoManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class XPropertyObject implements IPropertyObject.Mutable
{
	private final Map<XProperty<?, ?>, Object> values = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();

	@Override
	@SuppressWarnings("unchecked")
	public <V> V get(XProperty<?, V> property)
	{
		return (V) values.get(property);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <V> void set(XProperty<?, V> property, V value)
	{
		V old = value == null ? (V) values.remove(property) : (V) values.put(property, value);
		if (!Objects.equals(old, value))
		{
			XUndoManager.record(() -> set(property, old));
			for (Listener listener : new ArrayList<>(listeners))
				listener.propertyDidChange(this, (XProperty) property, old, value);
		}
	}

	/**
	 * The properties set on this object, in the order they were first set.
	 */
	public Map<XProperty<?, ?>, Object> getProperties()
	{
		return values;
	}

	@Override
	public void addListener(Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}
}

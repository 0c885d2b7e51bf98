// Stand-in for the host framework's named properties: one instance per name and flags.
package com.subx.general.core.api.property;

import java.util.HashMap;
import java.util.Map;

public class XAnonymousProperty<V> extends XProperty<IPropertyObject.Mutable, V>
{
	public static final Factory cFactory = new Factory();

	private final boolean persistent;
	private final boolean copyable;

	private XAnonymousProperty(String name, boolean persistent, boolean copyable)
	{
		super(name);
		this.persistent = persistent;
		this.copyable = copyable;
	}

	@Override
	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isCopyable()
	{
		return copyable;
	}

	public static final class Factory
	{
		private final Map<String, XAnonymousProperty<?>> properties = new HashMap<>();

		private Factory()
		{
		}

		public <V> XAnonymousProperty<V> get(String name, Class<V> valueClass)
		{
			return get(name, valueClass, true, false);
		}

		@SuppressWarnings("unchecked")
		public synchronized <V> XAnonymousProperty<V> get(String name, Class<V> valueClass, boolean persistent, boolean copyable)
		{
			return (XAnonymousProperty<V>) properties.computeIfAbsent(name + '|' + persistent + '|' + copyable,
					key -> new XAnonymousProperty<>(name, persistent, copyable));
		}
	}
}

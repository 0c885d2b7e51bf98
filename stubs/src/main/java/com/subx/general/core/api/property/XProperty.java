// Stand-in for the host framework's typed property key.
package com.subx.general.core.api.property;

public abstract class XProperty<O, V>
{
	private final String name;
	private final Class<V> valueClass;

	protected XProperty(String name, Class<V> valueClass)
	{
		this.name = name;
		this.valueClass = valueClass;
	}

	public String getName()
	{
		return name;
	}

	public Class<V> getValueClass()
	{
		return valueClass;
	}

	public boolean isPersistent()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

// Stand-in for the host framework's typed property key.
package com.subx.general.core.api.property;

public abstract class XProperty<O, V>
{
	private final String name;

	protected XProperty(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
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

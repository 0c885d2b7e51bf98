// Stand-in for the host framework's XML tag: a named element of an object's stored form.
package com.subx.general.core.api.xml;

public abstract class XMLTag
{
	private final String name;
	private boolean deprecated;

	protected XMLTag(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public XMLTag deprecate()
	{
		deprecated = true;
		return this;
	}

	public boolean isDeprecated()
	{
		return deprecated;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

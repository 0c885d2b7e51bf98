// Stand-in for the host framework's boolean XML tag; a missing tag reads as its default.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLBooleanTag extends XMLTag
{
	private final boolean defaultValue;

	public XMLBooleanTag(String name)
	{
		this(name, false);
	}

	public XMLBooleanTag(String name, boolean defaultValue)
	{
		super(name);
		this.defaultValue = defaultValue;
	}

	public boolean getDefault()
	{
		return defaultValue;
	}
}

// Stand-in for the host framework's boolean XML tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLBooleanTag extends XMLTag
{
	public XMLBooleanTag(String name)
	{
		this(name, false);
	}

	public XMLBooleanTag(String name, boolean defaultValue)
	{
		super(name);
	}
}

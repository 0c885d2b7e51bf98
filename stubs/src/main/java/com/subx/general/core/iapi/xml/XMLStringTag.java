// Stand-in for the host framework's string XML tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLStringTag extends XMLTag
{
	public XMLStringTag(String name)
	{
		this(name, false);
	}

	public XMLStringTag(String name, boolean required)
	{
		super(name);
	}
}

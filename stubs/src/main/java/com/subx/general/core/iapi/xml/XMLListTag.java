// Stand-in for the host framework's list XML tag: each element stored through the element tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLListTag extends XMLTag
{
	private final XMLTag elementTag;

	public XMLListTag(String name, XMLTag elementTag)
	{
		super(name);
		this.elementTag = elementTag;
	}

	public XMLTag getElementTag()
	{
		return elementTag;
	}
}

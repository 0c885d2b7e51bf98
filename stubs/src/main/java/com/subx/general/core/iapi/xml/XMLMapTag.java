// Stand-in for the host framework's map XML tag: entries of a key tag and a value tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLMapTag extends XMLTag
{
	private final XMLTag keyTag;
	private final XMLTag valueTag;

	public XMLMapTag(String name, XMLTag keyTag, XMLTag valueTag, Class<?> mapClass)
	{
		super(name);
		this.keyTag = keyTag;
		this.valueTag = valueTag;
	}

	public XMLTag getKeyTag()
	{
		return keyTag;
	}

	public XMLTag getValueTag()
	{
		return valueTag;
	}
}

// Stand-in for the host framework's object list XML tag.
package com.subx.general.core.iapi.xml;

public class XMLObjectArrayTag extends XMLListTag
{
	private XMLObjectArrayTag(String name, String elementName)
	{
		super(name, new XMLObjectTag(elementName, null, false));
	}

	public static XMLObjectArrayTag createObjectArrayTag(String name, Class<?> type, String elementName, boolean required)
	{
		return new XMLObjectArrayTag(name, elementName);
	}
}

// Stand-in for the host framework's object list XML tag.
package com.subx.general.core.iapi.xml;

public class XMLObjectArrayTag extends XMLListTag
{
	private XMLObjectArrayTag(String name, Class<?> type, String elementName)
	{
		super(name, new XMLObjectTag(elementName, type, null, false));
	}

	public static XMLObjectArrayTag createObjectArrayTag(String name, Class<?> type, String elementName, boolean required)
	{
		return new XMLObjectArrayTag(name, type, elementName);
	}
}

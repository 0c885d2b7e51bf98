// Stand-in for the host framework's XML tag factory.
package com.subx.general.core.api.xml;

import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLListTag;
import com.subx.general.core.iapi.xml.XMLLongTag;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.core.iapi.xml.XMLStringTag;

import java.util.List;

public final class XMLTagFactory
{
	private XMLTagFactory()
	{
	}

	public static XMLTag createStringTag(String name)
	{
		return new XMLStringTag(name);
	}

	public static XMLTag createBooleanTag(String name)
	{
		return new XMLBooleanTag(name);
	}

	public static XMLTag createLongTag(String name)
	{
		return new XMLLongTag(name);
	}

	public static XMLTag createObjectTag(String name, Class<?> type, boolean global)
	{
		return new XMLObjectTag(name, null, global);
	}

	@SuppressWarnings("rawtypes")
	public static XMLTag createListTag(String name, XMLTag elementTag, Class<? extends List> listClass)
	{
		return new XMLListTag(name, elementTag);
	}
}

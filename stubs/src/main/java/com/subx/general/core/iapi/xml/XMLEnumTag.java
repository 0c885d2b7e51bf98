// Stand-in for the host framework's enum XML tag: stored by constant name.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLEnumTag<E extends Enum<E>> extends XMLTag
{
	private final Class<E> type;

	private XMLEnumTag(String name, Class<E> type)
	{
		super(name);
		this.type = type;
	}

	public static <E extends Enum<E>> XMLEnumTag<E> create(String name, Class<E> type)
	{
		return new XMLEnumTag<>(name, type);
	}

	public Class<E> getType()
	{
		return type;
	}
}

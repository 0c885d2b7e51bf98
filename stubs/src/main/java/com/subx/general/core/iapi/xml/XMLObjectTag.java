// Stand-in for the host framework's object XML tag: a nested object, or a reference (by UUID) to a
// global model object.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.xml.XMLTag;

public class XMLObjectTag extends XMLTag
{
	private final IFactory<?> factory;
	private final boolean global;

	public XMLObjectTag(String name, IFactory<?> factory, boolean global)
	{
		super(name);
		this.factory = factory;
		this.global = global;
	}

	public static XMLObjectTag createGlobalObjectTag(String name, IFactory<?> factory)
	{
		return new XMLObjectTag(name, factory, true);
	}

	public static XMLObjectTag createObjectTag(String name, IFactory<?> factory)
	{
		return new XMLObjectTag(name, factory, false);
	}

	public IFactory<?> getFactory()
	{
		return factory;
	}

	public boolean isGlobal()
	{
		return global;
	}
}

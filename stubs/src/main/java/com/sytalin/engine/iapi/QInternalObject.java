// Stand-in for the host engine's named model object: a name, a UUID and properties.
package com.sytalin.engine.iapi;

import com.subx.general.core.api.property.XPropertyObject;

import java.util.UUID;

public abstract class QInternalObject extends XPropertyObject
{
	protected String name;
	protected String uuid = UUID.randomUUID().toString();

	protected QInternalObject(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getUUID()
	{
		return uuid;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

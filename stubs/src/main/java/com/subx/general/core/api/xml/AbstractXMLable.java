// Stand-in for the host framework's XML persistence base class.
package com.subx.general.core.api.xml;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractXMLable implements IXMLable
{
	@Override
	public List<XMLTag> getXMLTags()
	{
		return new ArrayList<>();
	}

	@Override
	public Object getXMLTagValue(XMLTag tag) throws InvalidTagException
	{
		throw new InvalidTagException(this, tag);
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException
	{
		throw new InvalidTagException(this, tag);
	}
}

// Stand-in for the host framework's XML persistence interface.
package com.subx.general.core.api.xml;

import java.util.List;

public interface IXMLable
{
	List<XMLTag> getXMLTags();

	Object getXMLTagValue(XMLTag tag);

	void setXMLTagValue(XMLTag tag, Object value);
}

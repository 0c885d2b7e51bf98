// Stand-in for the host framework's long XML tag.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.xml.XMLTag;

public class XMLLongTag extends XMLTag
{
	public XMLLongTag(String name)
	{
		super(name);
	}
}

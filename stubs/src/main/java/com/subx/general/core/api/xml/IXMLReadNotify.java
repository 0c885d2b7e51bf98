// Stand-in for the host framework's read notification interface.
package com.subx.general.core.api.xml;

public interface IXMLReadNotify
{
	void willReadXML();

	void didReadXML();
}

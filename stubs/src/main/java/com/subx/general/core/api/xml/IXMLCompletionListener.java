// Stand-in for the host framework's read-completion listener.
package com.subx.general.core.api.xml;

public interface IXMLCompletionListener
{
	void readDidComplete(Object rootObject);
}

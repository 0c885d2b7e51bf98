// Stand-in for the host framework's unknown-tag exception.
package com.subx.general.core.api.xml;

public class InvalidTagException extends RuntimeException
{
	public InvalidTagException(Object object, XMLTag tag)
	{
		super("Invalid tag " + tag + " for " + (object == null ? null : object.getClass().getName()));
	}
}

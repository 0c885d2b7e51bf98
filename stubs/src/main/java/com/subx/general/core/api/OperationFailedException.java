// Stand-in for the host application's operation failure exception: only the members the plug-in calls.
package com.subx.general.core.api;

public class OperationFailedException extends RuntimeException
{
	public OperationFailedException(String message)
	{
		super(message);
	}
}

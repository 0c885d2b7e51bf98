// Stand-in for the host framework's exception whose message is meant for the user: only the members the plug-in calls.
package com.subx.general.core.api;

public class SubxHandledException extends RuntimeException
{
	public SubxHandledException(String message)
	{
		super(message);
	}
}

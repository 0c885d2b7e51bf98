// Stand-in for the host framework's cancellation exception: only the members the plug-in calls.
package com.subx.general.core.api;

public class OperationCanceledException extends RuntimeException
{
	public OperationCanceledException()
	{
	}
}

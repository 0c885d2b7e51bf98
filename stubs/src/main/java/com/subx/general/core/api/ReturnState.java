// Stand-in for the host framework's dialog outcome: only the members the plug-in calls.
package com.subx.general.core.api;

public class ReturnState
{
	public enum State
	{
		OK, Cancel, Yes, No
	}
}

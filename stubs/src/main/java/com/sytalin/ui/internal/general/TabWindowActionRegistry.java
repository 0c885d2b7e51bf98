// Stand-in for the host's registry of context actions of tab windows: only the members the plug-in calls.
package com.sytalin.ui.internal.general;

public final class TabWindowActionRegistry
{
	private static final TabWindowActionRegistry cInstance = new TabWindowActionRegistry();

	private TabWindowActionRegistry()
	{
	}

	public static TabWindowActionRegistry getInstance()
	{
		return cInstance;
	}

	public void registerContextAction(String id)
	{
		// The stand-in host has no tab windows that would offer the action.
	}
}

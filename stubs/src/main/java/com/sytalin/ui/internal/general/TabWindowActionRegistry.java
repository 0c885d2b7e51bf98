// Stand-in for the host's registry of context actions of tab windows: only the members the plug-in calls.
package com.sytalin.ui.internal.general;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TabWindowActionRegistry
{
	private static final TabWindowActionRegistry cInstance = new TabWindowActionRegistry();
	private final Set<String> contextActions = new CopyOnWriteArraySet<>();

	private TabWindowActionRegistry()
	{
	}

	public static TabWindowActionRegistry getInstance()
	{
		return cInstance;
	}

	public void registerContextAction(String id)
	{
		contextActions.add(id);
	}

	public void unregisterContextAction(String id)
	{
		contextActions.remove(id);
	}

	public Set<String> getContextActions()
	{
		return Collections.unmodifiableSet(contextActions);
	}
}

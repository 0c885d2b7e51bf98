// Stand-in for the host application's per-thread context: only the members the plug-in calls.
package com.subx.general.core.api.context;

public class XThreadContext
{
	public static final XThreadContext cInstance = new XThreadContext();

	/** The stand-in keeps no context objects, so every lookup answers null. */
	public Object getContextObject(Class<?> key)
	{
		return null;
	}
}

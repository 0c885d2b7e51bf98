// Stand-in for the host application's exception helpers: only the members the plug-in calls.
package com.subx.general.core.iapi.util;

public final class ExceptionUtilities
{
	private ExceptionUtilities()
	{
	}

	public static RuntimeException asRuntime(Throwable t)
	{
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

	public static Throwable getRootCause(Throwable t)
	{
		while (t.getCause() != null && t.getCause() != t)
		{
			t = t.getCause();
		}
		return t;
	}
}

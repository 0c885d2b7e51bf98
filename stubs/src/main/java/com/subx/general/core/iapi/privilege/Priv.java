// Stand-in for the host framework's privileged actions.
package com.subx.general.core.iapi.privilege;

import java.security.PrivilegedAction;

public final class Priv
{
	private Priv()
	{
	}

	public static PrivilegedAction<String> getSystemProperty(String name)
	{
		return () -> System.getProperty(name);
	}

	public static PrivilegedAction<String> getSystemProperty(String name, String defaultValue)
	{
		return () -> System.getProperty(name, defaultValue);
	}
}

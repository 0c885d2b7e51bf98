// Stand-in for the host framework's system property helpers.
package com.subx.general.core.iapi;

public final class SystemPropertyUtilities
{
	private SystemPropertyUtilities()
	{
	}

	public static int getIntProperty(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(System.getProperty(name, String.valueOf(defaultValue)));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static boolean getBooleanProperty(String name, boolean defaultValue)
	{
		String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}

// Stand-in for the host framework's object helpers.
package com.subx.general.core.iapi.util;

public final class ObjectUtilities
{
	private ObjectUtilities()
	{
	}

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value)
	{
		return (T) value;
	}
}

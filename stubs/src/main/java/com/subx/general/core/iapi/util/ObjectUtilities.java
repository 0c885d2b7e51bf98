// Stand-in for the host framework's object helpers.
package com.subx.general.core.iapi.util;

public final class ObjectUtilities
{
	private ObjectUtilities()
	{
	}

	/**
	 * @return the value's text, or null for null
	 */
	public static String getStringValue(Object value)
	{
		return value == null ? null : value.toString();
	}

	/**
	 * @return a Boolean as it is, a number other than 0, or text that reads "true"
	 */
	public static boolean getBooleanValue(Object value)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		return value != null && Boolean.parseBoolean(value.toString());
	}

	@SuppressWarnings("unchecked")
	public static <T> T cast(Object value)
	{
		return (T) value;
	}
}

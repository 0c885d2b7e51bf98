// Stand-in for the host framework's date/time part of a number format.
package com.subx.general.core.api.numberformat;

public interface IHasDateTimeFormat
{
	interface Single extends IHasDateTimeFormat
	{
		/**
		 * @return the time pattern, or null for a date without time
		 */
		String getTimeString();
	}
}

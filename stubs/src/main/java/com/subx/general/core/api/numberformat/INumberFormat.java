// Stand-in for the host framework's number formats.
package com.subx.general.core.api.numberformat;

public interface INumberFormat
{
	interface Single extends INumberFormat
	{
	}
}

// Stand-in for the host framework's standard number format: general, or a date with optional time.
package com.subx.general.core.api.numberformat;

import com.subx.general.core.api.adaptable.IAdaptable;

public class XStandardNumberFormat implements INumberFormat.Single, IHasDateTimeFormat.Single, IAdaptable
{
	public static final XStandardNumberFormat cGeneral = new XStandardNumberFormat(false, null);

	private final boolean dateTime;
	private final String timeString;

	public XStandardNumberFormat(boolean dateTime, String timeString)
	{
		this.dateTime = dateTime;
		this.timeString = timeString;
	}

	public boolean isDateTime()
	{
		return dateTime;
	}

	@Override
	public String getTimeString()
	{
		return timeString;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> type)
	{
		return type.isInstance(this) ? (T) this : null;
	}
}

// Stand-in for the host engine's date value: days since 1900-01-01 with an optional time of day.
package com.subx.general.core.iapi.math;

import java.util.Calendar;
import java.util.TimeZone;

public class SubxDateTime
{
	private static final long cEpochOffsetDays = 25567; // 1900-01-01 to 1970-01-01
	private static final long cDayMillis = 24L * 60 * 60 * 1000;

	private final int year, month, day, hour, minute, second;
	private final boolean dateOnly;

	public SubxDateTime(int year, int month, int day)
	{
		this(year, month, day, 0, 0, 0, true);
	}

	public SubxDateTime(int year, int month, int day, int hour, int minute, int second)
	{
		this(year, month, day, hour, minute, second, false);
	}

	private SubxDateTime(int year, int month, int day, int hour, int minute, int second, boolean dateOnly)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.dateOnly = dateOnly;
	}

	public boolean isDateOnly()
	{
		return dateOnly;
	}

	/**
	 * The moment in the given time zone, months counted from 1.
	 */
	public Calendar getDate(TimeZone zone)
	{
		Calendar calendar = Calendar.getInstance(zone);
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return calendar;
	}

	/**
	 * Converts the engine's day number (days since 1900-01-01, fraction for the time) to local
	 * epoch milliseconds.
	 */
	public static long convertSytalinDateToMillis(double days)
	{
		long utc = Math.round((days - cEpochOffsetDays) * cDayMillis);
		return utc - TimeZone.getDefault().getOffset(utc);
	}

	@Override
	public String toString()
	{
		String date = String.format("%04d-%02d-%02d", year, month, day);
		return dateOnly ? date : date + String.format(" %02d:%02d:%02d", hour, minute, second);
	}
}

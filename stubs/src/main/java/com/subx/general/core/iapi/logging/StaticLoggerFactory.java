// Stand-in for the host framework's logger factory: hands on to slf4j.
package com.subx.general.core.iapi.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StaticLoggerFactory
{
	private StaticLoggerFactory()
	{
	}

	public static Logger getLogger(Class<?> type)
	{
		return LoggerFactory.getLogger(type);
	}
}

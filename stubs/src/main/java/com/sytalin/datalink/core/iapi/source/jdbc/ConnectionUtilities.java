// Stand-in for the host's connection URL resolution: the stand-in has no URL variables, so the
// URL is used as given.
package com.sytalin.datalink.core.iapi.source.jdbc;

import com.subx.jdbc.core.api.ConnectionInfo;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;

public final class ConnectionUtilities
{
	private ConnectionUtilities()
	{
	}

	public static String resolveConnection(ConnectionInfo info, QMatrix matrix)
	{
		return info.getUrl();
	}

	public static String resolveConnection(ConnectionInfo info, QModel model)
	{
		return info.getUrl();
	}
}

// Stand-in for the host framework's connection failure.
package com.subx.general.data.core.iapi.jdbc;

import java.sql.SQLException;

public class JDBCConnectionException extends SQLException
{
	public JDBCConnectionException(String message)
	{
		super(message);
	}
}

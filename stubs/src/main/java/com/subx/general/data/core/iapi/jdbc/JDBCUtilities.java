// Stand-in for the host framework's JDBC helpers.
package com.subx.general.data.core.iapi.jdbc;

import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;

public final class JDBCUtilities
{
	private JDBCUtilities()
	{
	}

	/**
	 * Opens a connection with the credentials the context gives, asking again while the context
	 * wants to retry after a failure.
	 */
	public static Connection getConnection(String url, String driver, IAuthInfoContext context) throws SQLException
	{
		if (url == null)
			throw new JDBCConnectionException("No connection URL");
		if (driver != null && !driver.isEmpty())
		{
			try
			{
				Class.forName(driver);
			}
			catch (ClassNotFoundException e)
			{
				throw new JDBCConnectionException("Driver not found: " + driver);
			}
		}
		AuthInfo info = null;
		while (true)
		{
			info = context == null ? new AuthInfo() : context.getAuthenticationInfo(url, info);
			if (info == null)
				throw new JDBCConnectionException("Connection canceled: " + url);
			try
			{
				Connection connection = DriverManager.getConnection(url, info.getUser(), info.getPassword());
				if (context != null)
					context.onSuccess(url, info);
				return connection;
			}
			catch (SQLException e)
			{
				if (context == null || !context.shouldRetry(url, e.getMessage()))
					throw e;
			}
		}
	}

	public static DataType getDataType(int sqlType, int precision, int scale)
	{
		switch (sqlType)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
			return DataType.String;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return DataType.Integer;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return scale == 0 && precision > 0 && precision <= 10 ? DataType.Integer : DataType.Double;
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return DataType.Double;
		case Types.DATE:
			return DataType.Date;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return DataType.DateTime;
		default:
			throw new IllegalArgumentException("Unsupported SQL type " + sqlType);
		}
	}
}

// Stand-in for the host framework's database metadata wrapper.
package com.subx.jdbc.core.iapi.meta;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.function.Supplier;

public class Database
{
	private final Supplier<Connection> connection;
	private String quote;

	public Database(Supplier<Connection> connection)
	{
		this.connection = connection;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return connection.get().getMetaData();
	}

	/**
	 * The identifier in the driver's quote string, with embedded quotes doubled.
	 */
	public String getQuotedIdentifier(String identifier)
	{
		if (quote == null)
		{
			try
			{
				quote = getMetaData().getIdentifierQuoteString().trim();
			}
			catch (SQLException e)
			{
				quote = "\"";
			}
		}
		return quote + identifier.replace(quote, quote + quote) + quote;
	}
}

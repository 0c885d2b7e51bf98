package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QSchemaChange;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class representation of an SQL script to bring the schema into sync.
 */
public class SchemaChange implements QSchemaChange {

	protected final String message;
	protected final List<String> sql;
	protected final DataPushConfig config;

	/**
	 * Construct a single SQL statement schema update.
	 * 
	 * @param config
	 * @param message
	 *            a message to report
	 * @param sql
	 *            a single SQL DDL statement to apply
	 */
	SchemaChange(DataPushConfig config, String message, String sql) {
		// A null statement becomes an empty list, so executing this change does nothing.
		this(config, message, sql == null ? null : Collections.singletonList(sql));
	}

	/**
	 * Construct a schema update involving multiple SQL statements.
	 * 
	 * @param config
	 * @param message
	 *            a message to report
	 * @param sql
	 *            a multiple SQL DDL statement to apply
	 */
	SchemaChange(DataPushConfig config, String message, List<String> sql) {
		this.config = config;
		this.message = message;
		if (sql == null)
			this.sql = Collections.emptyList();
		else
			this.sql = sql;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getSql() {
		// The statements are joined by a blank line, and no semicolons are added.
		return sql.stream().collect(Collectors.joining("\n\n"));
	}

	@Override
	public void executeSql(IAuthInfoContext context) throws SQLException {
		try (Connection connex = config.getConnection(context)) {
			// Commit and rollback happen only when auto-commit is off. With it on, statements that
			// ran before a failure stay applied.
			boolean auto = connex.getAutoCommit();
			try {
				executeSql(connex);

				if (!auto)
					connex.commit();
			} catch (SQLException e) {
				// Rollback if failed
				if (!auto)
					connex.rollback();

				// The exception is rethrown after rollback, and try-with-resources then closes the
				// connection.
				throw e;
			}
		}
	}

	@Override
	public void executeSql(Connection connex) throws SQLException {
		for (String line : this.sql) {
			// Each statement gets its own Statement, closed after use. The first failure stops the
			// remaining statements.
			try (Statement statement = connex.createStatement()) {
				statement.execute(line);
			}
		}
	}

	/**
	 * Obtain the raw statements to apply to the database in order to apply the
	 * needed schema change.
	 * 
	 * @return a list of one or more JDBC statements to apply to the database.
	 */
	@Override
	public List<String> getSqlLines() {
		return sql;
	}

}

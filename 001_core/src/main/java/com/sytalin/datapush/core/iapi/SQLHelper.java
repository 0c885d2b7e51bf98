package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.privilege.Priv;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.jdbc.core.iapi.meta.Database;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * A class that knows how to create sql for a DBMS.
 */
public class SQLHelper {
	private static Logger logger = StaticLoggerFactory.getLogger(SQLHelper.class);

	/**
	 * Read once when the class loads and used as the length of every VARCHAR column this class
	 * generates. Changing the property afterwards has no effect.
	 */
	public static final int cDefaultColumnSize;

	protected static final String PREFERED_DATE_TYPE = "DATE";

	protected static final String PREFERED_DATE_TIME_TYPE = "TIMESTAMP";

	static {
		// read the default column size from configuration system property
		// check to see if it is defined.
		int size;
		try {
			// A missing property falls back to "256", and a non-numeric value also gives 256. Zero
			// or negative numbers are kept as parsed.
			size = Integer.parseInt(AccessController
					.doPrivileged(Priv.getSystemProperty("sytalin.datapush.defaultColumnSize", "256")));
		} catch (NumberFormatException e) {
			size = 256;
		}
		cDefaultColumnSize = size;
	}

	/**
	 * A HashMap gives no iteration order. If two registered prefixes both match one URL, which
	 * helper is chosen is not defined.
	 */
	private static Map<String, Class<? extends SQLHelper>> jdbcPrefixToHelper = new HashMap<>();

	/**
	 * Register a {@link SQLHelper} for usage with a given prefix of JDBC URL.
	 * Registered {@link SQLHelper} classes must implement the
	 * constructor {@link SQLHelper#SQLHelper(Database)} in order to be
	 * used here.
	 * 
	 * @param prefix
	 * @param clazz
	 */
	public static void register(String prefix, Class<? extends SQLHelper> clazz) {
		// Registering the same prefix again replaces the earlier class.
		jdbcPrefixToHelper.put(prefix, clazz);
	}

	/**
	 * Obtain an SQL generator for a given database and its JDBC URL.
	 * 
	 * @param db
	 *            a specific database.
	 * @param url
	 *            the JDBC access URL for the database.
	 * @return a generator. Falls back to a default {@link SQLHelper} if no
	 *         registered generator matches the URL.
	 */
	public static SQLHelper getSQLHelper(Database db, String url) {
		// A null URL always gets the default helper.
		if (url != null) {
			for (Map.Entry<String, Class<? extends SQLHelper>> entry : jdbcPrefixToHelper.entrySet()) {
				if (url.startsWith(entry.getKey())) {
					try {
						// getConstructor finds only a public (Database) constructor. A missing
						// constructor, or one that throws, is ignored, and the loop tries other
						// matching prefixes before falling back to the default helper.
						Constructor<? extends SQLHelper> helperCons = entry.getValue().getConstructor(Database.class);
						return helperCons.newInstance(db);
					} catch (Exception e) {
						// the class registered incorrectly.
						// ignore and continue.
					}
				}
			}
		}
		return new SQLHelper(db);
	}

	protected Database db;
	/**
	 * These defaults stay in use only when no Database is given. Detection clears them first.
	 */
	protected transient String dateDataTypeName = PREFERED_DATE_TYPE;
	protected transient String timestampDataTypeName = PREFERED_DATE_TIME_TYPE;

	/**
	 * Construct.
	 * 
	 * @param db
	 *            the database instance. may be <code>null</code> to avoid
	 *            detecting additional properties.
	 */
	public SQLHelper(Database db) {
		this.db = db;
		if (db != null) {
			detectDateDataTypes();
		}
	}

	private void detectDateDataTypes() {
		// Cleared so that a DBMS reporting no DATE or TIMESTAMP type makes containsDataType return
		// false and appendDataTypeDefinition throw.
		dateDataTypeName = null;
		timestampDataTypeName = null;
		try (ResultSet rs = db.getMetaData().getTypeInfo()) {
			while (rs.next()) {
				// In getTypeInfo, column 1 is TYPE_NAME and column 2 is DATA_TYPE.
				String typeName = rs.getString(1);
				int sqlType = rs.getInt(2);
				if (sqlType == Types.DATE) {
					// Each later match replaces the name until the preferred name is seen, and
					// then that name sticks. For example, types X, DATE, Y all mapped to DATE give
					// "DATE". Types X, Y give "Y".
					if (!PREFERED_DATE_TYPE.equalsIgnoreCase(dateDataTypeName))
						dateDataTypeName = typeName;
				} else if (sqlType == Types.TIMESTAMP) {
					if (!PREFERED_DATE_TIME_TYPE.equalsIgnoreCase(timestampDataTypeName))
						timestampDataTypeName = typeName;
				}
			}
		} catch (SQLException e) {
			// Wrapped unchecked, so a metadata failure makes the constructor itself fail.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Check if the {@link Database} represented by this {@link SQLHelper}
	 * contains a data type of a given kind.
	 * 
	 * @param type
	 * @return
	 */
	public boolean containsDataType(DataType type) {
		// Every kind other than Date and DateTime is reported as supported. A null type fails in
		// the switch.
		switch (type) {
		case Date:
			return dateDataTypeName != null;
		case DateTime:
			return timestampDataTypeName != null;
		default:
			return true;
		}
	}

	/**
	 * Append SQL for defining the storage data type of a {@link DataType} to
	 * the supplied {@link StringBuilder}.
	 * 
	 * @param buffer
	 * @param type
	 *            the data type
	 * @param nullable
	 *            the flag indicating if the column is nullable.
	 */
	public void appendDataTypeDefinition(StringBuilder buffer, DataType type, boolean nullable) {
		// The leading space separates the type from the column name already in the buffer.
		buffer.append(' ');
		switch (type) {
		case Date:
			if (dateDataTypeName == null)
				throw new IllegalArgumentException("Data type " + type + " not supported.");
			// use DATE type when found. It is more likely to be the true date
			// type than as TIMESTAMP.
			buffer.append(dateDataTypeName);
			break;
		case DateTime:
			if (timestampDataTypeName == null)
				throw new IllegalArgumentException("Data type " + type + " not supported.");
			// use TIMESTAMP type when found. It is more likely to be the
			// datetime type than DATE.
			buffer.append(timestampDataTypeName);
			break;
		case String:
			buffer.append("VARCHAR(");
			buffer.append(String.valueOf(cDefaultColumnSize));
			if (nullable) {
				// Only strings get an explicit NULL. Other nullable types get no keyword.
				buffer.append(") NULL"); // explicit NULL for nullable strings
			} else {
				buffer.append(")");
			}
			break;
		case Double:
			buffer.append("DOUBLE PRECISION");
			break;
		case Integer:
			buffer.append("INTEGER");
			break;
		default:
			// a new data type has been added, code missing in this
			// function
		}
		// NOT NULL follows the type for every kind, so a non-null string reads "VARCHAR(256) NOT
		// NULL".
		if (!nullable)
			buffer.append(" NOT NULL");
	}

	/**
	 * Generate SQL to alter an existing table by replacing a column to have the
	 * new column definition (e.g. LOB column with VARCHAR column, or VARCHAR
	 * column with LOB). May return a single or multiple SQL statements.
	 * 
	 * @param quotedFullTableName
	 * @param column
	 * @param primaryKey
	 * @return
	 */
	public List<String> generateSchemaChangeColumnSQL(String quotedFullTableName, QDataPushColumn column,
			PrimaryKeyConfiguration primaryKey) {
		// The drop must run before the add, because the new column reuses the same name. Any data
		// in the column is lost.
		List<String> sql = new ArrayList<>(2);
		sql.add(generateSchemaChangeDropColumnSQL(quotedFullTableName, column));
		sql.add(generateSchemaChangeAddColumnSQL(quotedFullTableName, column, primaryKey));
		return sql;
	}

	/**
	 * Generate SQL to alter an existing table by dropping a column.
	 * 
	 * @param quotedFullTableName
	 * @param column
	 * @return
	 */
	public String generateSchemaChangeDropColumnSQL(String quotedFullTableName, QDataPushColumn column) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("ALTER TABLE ");
		buffer.append(quotedFullTableName);
		buffer.append(" DROP COLUMN ");
		buffer.append(db.getQuotedIdentifier(column.getColumnName()));
		String sql = buffer.toString();
		logger.debug(sql);
		return sql;
	}

	/**
	 * Generate SQL to alter an existing table by adding a column.
	 * 
	 * @param quotedFullTableName
	 * @param column
	 * @param primaryKey
	 * @return
	 */
	public String generateSchemaChangeAddColumnSQL(String quotedFullTableName, QDataPushColumn column,
			PrimaryKeyConfiguration primaryKey) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("ALTER TABLE ");
		buffer.append(quotedFullTableName);
		buffer.append(" ADD ");
		buffer.append(db.getQuotedIdentifier(column.getColumnName()));
		appendDataTypeDefinition(buffer, column.getDataType(), column.isNullable());
		// The key is declared inline here, unlike the named constraint used by
		// generateCreateTableSQL.
		if (primaryKey != null && primaryKey.isPrimaryKeyColumn(column)) {
			buffer.append(" PRIMARY KEY");
		}
		String sql = buffer.toString();
		logger.debug(sql);
		return sql;
	}

	/**
	 * Generate the SQL to create a new table.
	 * 
	 * @param tableName
	 * @param quotedFullTableName
	 * @param requiredColumns
	 * @param primaryKey
	 * @return
	 */
	public String generateCreateTableSQL(String tableName, String quotedFullTableName,
			List<QDataPushColumn> requiredColumns, PrimaryKeyConfiguration primaryKey) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE ");
		buffer.append(quotedFullTableName);
		buffer.append(" (");
		boolean first = true;
		for (QDataPushColumn column : requiredColumns) {
			if (!first) {
				buffer.append(",");
			} else {
				first = false;
			}
			buffer.append("\n        ");
			buffer.append(db.getQuotedIdentifier(column.getColumnName()));
			appendDataTypeDefinition(buffer, column.getDataType(), column.isNullable());
		}
		if (primaryKey != null) {
			// The constraint is named "pk_" plus the unquoted table name, so table Sales gives
			// pk_Sales. Key column names are written as given and are not checked against
			// requiredColumns.
			buffer.append("\n,CONSTRAINT ");
			buffer.append(db.getQuotedIdentifier("pk_" + tableName));
			buffer.append(" PRIMARY KEY (");
			for (int ct = 0; ct < primaryKey.getKeyColumnNames().size(); ct++) {
				if (ct > 0)
					buffer.append(",");
				buffer.append(db.getQuotedIdentifier(primaryKey.getKeyColumnNames().get(ct)));
			}
			buffer.append(")\n");
		}
		buffer.append("\n)");
		String sql = buffer.toString();
		logger.debug(sql);
		return sql;
	}

	/**
	 * Create a {@link PreparedStatement} instance for executing a DELETE
	 * statement for the given parameters. The created statement is not closed.
	 * 
	 * @param connection
	 * @param quotedFullTableName
	 * @param whereColumns
	 * @return an prepared statement instance. Will need to be closed after used.
	 * @throws SQLException
	 */
	public PreparedStatement generateDeleteStatement(Connection connection, String quotedFullTableName, List<? extends QDataPushColumn> whereColumns)
			throws SQLException {
		StringBuilder buffer = new StringBuilder();
		buffer.append("DELETE FROM ");
		buffer.append(quotedFullTableName);
		// An empty list yields a DELETE with no WHERE, which removes every row. Parameters are
		// bound in list order.
		if (!whereColumns.isEmpty()) {
			buffer.append(" WHERE ");
			boolean first = true;
			for (QDataPushColumn field : whereColumns) {
				if (!first) {
					buffer.append(" AND ");
				} else {
					first = false;
				}
				buffer.append(db.getQuotedIdentifier(field.getColumnName()));
				buffer.append(" = ?");
			}
		}
		String sql = buffer.toString();
		logger.debug(sql);
    	return connection.prepareStatement(sql);
	}

	/**
	 * Create a {@link PreparedStatement} instance for executing an INSERT
	 * statement for the given parameters. The created statement is not closed.
	 * 
	 * @param connection
	 * @param quotedFullTableName
	 * @param requiredColumns
	 * @return an prepared statement instance. Will need to be closed after used.
	 * @throws SQLException
	 */
	public PreparedStatement generateInsertStatement(Connection connection, String quotedFullTableName, List<? extends QDataPushColumn> requiredColumns)
			throws SQLException {
		StringBuilder buffer = new StringBuilder();
		StringBuilder valuesBuffer = new StringBuilder();
		buffer.append("INSERT INTO ");
		buffer.append(quotedFullTableName);
		buffer.append(" (");
		valuesBuffer.append("(");
		boolean first = true;
		for (QDataPushColumn config : requiredColumns) {
			// Excluded columns produce no placeholder. Callers bind values for included columns
			// only, in list order.
			if (config.isIncluded()) {
				if (!first) {
					buffer.append(',');
					valuesBuffer.append(',');
				} else {
					first = false;
				}

				buffer.append(db.getQuotedIdentifier(config.getColumnName()));
				valuesBuffer.append('?');
			}
		}

		buffer.append(") values ");
		buffer.append(valuesBuffer);
		buffer.append(")");
		String sql = buffer.toString();
		logger.debug(sql);
    	return connection.prepareStatement(sql);
	}

	/**
	 * Create a {@link PreparedStatement} instance for executing an UPDATE
	 * statement for the given parameters. The created statement is not closed.
	 * 
	 * @param connection
	 * @param quotedFullTableName
	 * @param requiredColumns
	 * @return an UPDATE prepared statement instance. Will need to be closed after used.
	 * @throws SQLException
	 */
	public PreparedStatement generateUpdateStatement(Connection connection, String quotedFullTableName, List<? extends QDataPushColumn> requiredColumns, PrimaryKeyConfiguration primaryKey)
			throws SQLException {
		StringBuilder buffer = new StringBuilder();
		buffer.append("UPDATE ");
		buffer.append(quotedFullTableName);

		buffer.append(" SET ");

		boolean first = true;

		for (QDataPushColumn col : requiredColumns) {
			if (col.isIncluded()) {
				// primaryKey must be non-null here, unlike in the create and add-column methods.
				if (!primaryKey.isPrimaryKeyColumn(col)) { // Exclude PK fields
															// from SET clause.
					if (!first) {
						buffer.append(", ");
					} else {
						first = false;
					}

					buffer.append(db.getQuotedIdentifier(col.getColumnName()));
					buffer.append("=?");
				}
			}
		}
		// first is still true only when every included column is a key column or none is included.
		if (first) {
			throw new SQLException("No Columns specified to be updated");
		}

		// Placeholders are numbered with the SET columns first, then the included key columns that
		// can be used in WHERE, each group in list order.
		if (primaryKey.getKeyColumns() != null) {
			buffer.append(" WHERE ");
			first = true;
			for (QDataPushColumn key : primaryKey.getKeyColumns()) {
				if (key.isIncluded() && key.canUseInWhereClause()) { // LOB columns cannot be used in where clause
					if (!first) {
						buffer.append(" AND ");
					} else {
						first = false;
					}
					buffer.append(db.getQuotedIdentifier(key.getColumnName()));
					buffer.append(" = ?");
				}
			}
			if (first) {
				throw new SQLException("No key columns specified for the WHERE clause");
			}
		}
		String sql = buffer.toString();
		logger.debug(sql);
    	return connection.prepareStatement(sql);
	}

	/**
	 * Create an SQL statement for a simple SELECT statement.
	 * 
	 * @param quotedFullTableName
	 * @param columnNames
	 *            the columns that must be selected
	 * @param whereColumnNames
	 *            if supplied, list of columns that will be parameterized in the
	 *            WHERE clause by <code>?</code> parameter.
	 * @return an prepared statement instance. Will need to be closed after used.
	 * @throws SQLException
	 */
	public PreparedStatement generateSelectStatement(Connection connection, String quotedFullTableName, List<String> columnNames,
			List<String> whereColumnNames) throws SQLException {
		StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT ");
		boolean first = true;
		for (String columnName : columnNames) {
			if (!first) {
				buffer.append(", ");
			} else {
				first = false;
			}

			buffer.append(db.getQuotedIdentifier(columnName));
		}
		buffer.append(" FROM ");
		buffer.append(quotedFullTableName);
		// A null or empty list gives a SELECT over the whole table.
		if (whereColumnNames != null && !whereColumnNames.isEmpty()) {
			buffer.append(" WHERE ");
			first = true;
			for (String field : whereColumnNames) {
				if (!first) {
					buffer.append(" AND ");
				} else {
					first = false;
				}
				buffer.append(db.getQuotedIdentifier(field));
				buffer.append(" = ?");
			}
		}
		String sql = buffer.toString();
		logger.debug(sql);
    	return connection.prepareStatement(sql);
	}

	/**
	 * Split a SQL query that may be composed of several SQL statements
	 * separated by a semicolon into trimmed, non-trivial statements.
	 * 
	 * @param multiLineSql
	 * @return
	 */
	public List<String> splitSQLStatements(String multiLineSql) {
		// After trimming, pieces shorter than two characters are dropped, so the empty text
		// between consecutive semicolons never becomes a statement.
		return StringUtilities.parse(multiLineSql, ';', '\"', allowSemicolonsInStatements()).stream()
				.map(String::trim)
				.filter(s -> s.length() > 1)
				.collect(Collectors.toList());
	}

	/**
	 * Flag indicating if SQL statement splitting can be done on semicolons, or
	 * if a more advanced parsing is needed.
	 * 
	 * @return
	 */
	protected boolean allowSemicolonsInStatements() {
		// Subclasses override this for dialects that need different splitting.
		return true;
	}

}

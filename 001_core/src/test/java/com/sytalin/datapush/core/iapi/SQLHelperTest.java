/*
 * Tests that SQLHelper.getSQLHelper chooses the dialect from the JDBC URL and that each dialect
 * writes its own CREATE TABLE text; the standard text is also run on H2.
 */
package com.sytalin.datapush.core.iapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.internal.OracleSQLHelper;
import com.subx.general.data.core.api.DataType;
import com.subx.jdbc.core.iapi.meta.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class SQLHelperTest
{
	@Test
	void theUrlChoosesTheDialectAndItsTableDefinition() throws Exception
	{
		// The worker registers the Oracle helper when it is loaded.
		DataPushWorker.setUseDataPushLog(true);
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:"))
		{
			// Both helpers are made over the same H2 connection, so only the URL tells them apart.
			Database db = new Database(() -> connection);
			SQLHelper standard = SQLHelper.getSQLHelper(db, "jdbc:h2:mem:");
			SQLHelper oracle = SQLHelper.getSQLHelper(db, "jdbc:oracle:thin:@dbhost:1521:orcl");
			assertSame(SQLHelper.class, standard.getClass());
			assertSame(OracleSQLHelper.class, oracle.getClass());

			ColumnConfiguration key = new ColumnConfiguration("ID", DataType.String);
			// A non-nullable key column shows NOT NULL in the standard text.
			key.setIsNullable(false);
			List<QDataPushColumn> columns = List.of(key, new ColumnConfiguration("QTY", DataType.Integer),
					new ColumnConfiguration("PRICE", DataType.Double), new ColumnConfiguration("DAY", DataType.Date),
					new ColumnConfiguration("AT", DataType.DateTime));
			String sql = standard.generateCreateTableSQL("T", "\"T\"", columns, null);
			// Standard types: String is VARCHAR(256), Integer is INTEGER, Double is DOUBLE
			// PRECISION, Date is DATE and DateTime is TIMESTAMP.
			assertEquals("CREATE TABLE \"T\" (\n        \"ID\" VARCHAR(256) NOT NULL,\n        \"QTY\" INTEGER,\n        \"PRICE\" DOUBLE PRECISION,"
					+ "\n        \"DAY\" DATE,\n        \"AT\" TIMESTAMP\n)", sql);
			// Running the text shows that H2 accepts it.
			connection.createStatement().execute(sql);
			String oracleSql = oracle.generateCreateTableSQL("T", "\"T\"", columns, null);
			// Oracle writes VARCHAR2(256) and NUMBER(11,0), with no NOT NULL on ID; only this
			// prefix is checked.
			assertTrue(oracleSql.startsWith("CREATE TABLE \"T\" (\n        \"ID\" VARCHAR2(256),\n        \"QTY\" NUMBER(11,0),"), oracleSql);
		}
	}
}

/*
 * Walks one push config through each kind of schema change that checkSchema reports against the
 * PushFixture database: a missing table, a missing column, a column of the wrong type, and no
 * included columns. After most steps the reported SQL is run and the check is repeated, and an
 * empty list then shows that the SQL brought the table in line. The same config, connection and
 * context are reused throughout, so each step starts from the schema the step before it left.
 */
package com.sytalin.datapush.core.iapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.subx.general.data.core.api.DataType;

import java.util.List;

import org.junit.jupiter.api.Test;

class SchemaCheckTest
{
	@Test
	void theCheckCreatesTheTableThenAddsAndReplacesColumns() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			var context = PushFixture.context(null);
			List<QSchemaChange> changes = config.checkSchema(fixture.connection, context);
			assertEquals(1, changes.size());
			assertEquals("The table Sales does not exist.", changes.get(0).getMessage());
			// The SQL is passed as the failure message, so a mismatch prints the whole statement.
			// The prefix fixes Region as the first column.
			assertTrue(changes.get(0).getSql().startsWith("CREATE TABLE \"Sales\" (\n        \"Region\" VARCHAR(256) NULL,"), changes.get(0).getSql());
			changes.get(0).executeSql(context);
			assertEquals(List.of(), config.checkSchema(fixture.connection, context));

			config.addCustomField().setName("Period");
			changes = config.checkSchema(fixture.connection, context);
			assertEquals("The table Sales has no column Period.", changes.get(0).getMessage());
			// Unlike the CREATE above, the ALTER statement names the schema PUBLIC as well as the
			// table.
			assertEquals(List.of("ALTER TABLE \"PUBLIC\".\"Sales\" ADD \"Period\" VARCHAR(256) NULL"), changes.get(0).getSqlLines());
			// This call passes the connection, while the calls at the other steps pass the
			// context, so both ways of running a change are used.
			changes.get(0).executeSql(fixture.connection);

			// Index 3 is the column that the message below calls Units.
			QDataPushColumn units = config.getColumnConfigurations().get(3);
			units.setDataType(DataType.String);
			changes = config.checkSchema(fixture.connection, context);
			assertEquals("The column Units has the wrong type.", changes.get(0).getMessage());
			// A type change comes out as a drop followed by a re-add, so the values already in
			// that column do not survive it.
			assertEquals(List.of("ALTER TABLE \"PUBLIC\".\"Sales\" DROP COLUMN \"Units\"", "ALTER TABLE \"PUBLIC\".\"Sales\" ADD \"Units\" VARCHAR(256) NULL"),
					changes.get(0).getSqlLines());
			changes.get(0).executeSql(context);
			assertEquals(List.of(), config.checkSchema(fixture.connection, context));

			for (QDataPushColumn column : config.getColumnConfigurations())
				column.setIncluded(false);
			changes = config.checkSchema(fixture.connection, context);
			// With every column excluded, the check still returns one change, but it carries only
			// a message and no SQL.
			assertEquals("There are no columns to push.", changes.get(0).getMessage());
			assertEquals(List.of(), changes.get(0).getSqlLines());
		}
	}
}

/*
 * End-to-end tests of DataPushConfig.push into H2 through PushFixture. They cover a row per slice
 * with typed values and custom fields, and slice choice by summaries, filter and empties. They
 * also cover pre- and post-SQL with $ field substitution, the log file, rollback in a transaction,
 * overwrite limited by where fields, a large push and foreign key lookup.
 */
package com.sytalin.datapush.core.iapi;

import static com.sytalin.datapush.core.iapi.DataPushConfigTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.datapush.core.api.QCustomField.Type;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.data.core.api.DataType;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PushTest
{
	private static final String cCount = "SELECT COUNT(*) FROM \"Sales\"";

	@Test
	void aPushInsertsARowPerSliceWithTypedValuesAndCustomFields() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			field(config, "Period", Type.Constant, "Q1");
			field(config, "Who", Type.Prompt, null);
			field(config, "Matrix", Type.MatrixName, null);
			field(config, "Twice", Type.Expression, "Units * 2").setDataType(DataType.Double);
			// Auditing is switched on so the push's audit event can be checked.
			fixture.model.setAuditing(true);
			assertTrue(fixture.createAndPush(config, Map.of("Who", "ann")));

			// Row 1 in this order is North.East x Pears: the four custom fields, with Twice =
			// Units 1 * 2 = 2.0, then item names, then the measures.
			List<List<Object>> rows = fixture.rows("SELECT * FROM \"Sales\" ORDER BY \"Region\", \"Product\"");
			// 5 rows, because the empty South x Pears slice is not pushed by default.
			assertEquals(5, rows.size());
			assertEquals(Arrays.asList("Q1", "ann", "Sales", 2.0, "North.East", "Pears", 1, 1.5, Date.valueOf("2026-01-02"),
					Timestamp.valueOf("2026-01-02 12:30:00"), "n01"), rows.get(1));
			// Columns 4 and 5 hold Region and Product, after the four custom fields.
			assertEquals(List.of("South", "Total"), rows.get(4).subList(4, 6));
			assertNotNull(config.getLastSuccessfulPushTimestamp());
			// A null prompt map cancels, so push returns false.
			assertFalse(config.push(PushFixture.context(null)));
			// Only the completed push was audited, not the cancelled one.
			assertEquals(List.of("Pushed data of matrix Sales."), fixture.model.getAuditEvents());
		}
	}

	@Test
	void withoutADataItemCategoryEachCellIsARowWithOneValueColumn() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			fixture.sales();
			QInternalMatrix matrix = fixture.model.addMatrix("Units", fixture.region, fixture.product);
			// Without a data item category each non-null cell is a row of Region, Product and
			// VALUE. In row-major order South x Total holds 6, and the null South x Pears cell is
			// left out, leaving 5 rows.
			matrix.setValues(1, 2, 3, 4, null, 6);
			DataPushConfig config = fixture.config(matrix, "Units");
			// VALUE is the third column and takes Integer from the integer values.
			assertEquals(DataType.Integer, config.getColumnConfigurations().get(2).getDataType());
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of("South", "Total", 6)), fixture.rows("SELECT * FROM \"Units\" WHERE \"VALUE\" > 4"));
			assertEquals(5, fixture.rows("SELECT * FROM \"Units\"").size());
		}
	}

	@Test
	void summariesFilterAndEmptiesChooseTheSlices() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			// Skipping Total leaves East Apples, East Pears and South Apples: 3 rows.
			config.setSkipSummaryItems(true);
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of(3L)), fixture.rows(cCount));

			// Overwrite clears the earlier rows, and the South filter keeps South Apples and South
			// Total: 2 rows.
			config.setOverwrite(true);
			config.setSkipSummaryItems(false);
			config.setFilterExpression(config.getMatrix().parseExpression("Region == 'South'"));
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of(2L)), fixture.rows(cCount));
			// With empties pushed, South x Pears joins them: 3 rows.
			config.setPushEmpties(true);
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of(3L)), fixture.rows(cCount));

			// The expression parses, but its unknown name is reported as an SQLException when
			// pushing.
			config.setFilterExpression(config.getMatrix().parseExpression("Nowhere == 1"));
			SQLException invalid = assertThrows(SQLException.class, () -> fixture.createAndPush(config, Map.of()));
			assertEquals("The filter expression is not valid: Unknown name: Nowhere", invalid.getMessage());
		}
	}

	@Test
	void preAndPostSqlRunWithFieldValuesAndTheLogRecordsEachPush(@TempDir File folder) throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			fixture.connection.createStatement().execute("CREATE TABLE AUDIT (P VARCHAR(10), N INT)");
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			field(config, "Period", Type.Constant, "Q1");
			// $Period becomes Q1 in both statements.
			config.setPreSql("INSERT INTO AUDIT VALUES ('$Period', 0);");
			config.setPostSql("UPDATE AUDIT SET N = (SELECT COUNT(*) FROM \"Sales\") WHERE P = '$Period'");
			File log = new File(folder, "push.log");
			config.setLogFile(log);
			config.setAppendLogFile(false);
			fixture.createAndPush(config, Map.of());
			fixture.createAndPush(config, Map.of());
			// Without overwrite the second push adds 5 more rows. Each pre-SQL adds a (Q1, 0) row
			// and each post-SQL sets every Q1 row to the current count, so after the second push
			// both rows hold 10.
			assertEquals(List.of(List.of("Q1", 10), List.of("Q1", 10)), fixture.rows("SELECT * FROM AUDIT"));
			String text = Files.readString(log.toPath());
			// Counts markers as pieces minus one; without append, the first push's record was
			// replaced.
			assertEquals(1, text.split("Status: SUCCESS").length - 1);
			assertTrue(text.contains("Rows inserted: 5\n"), text);
			assertTrue(text.contains("Matrix pushed: Sales\n"), text);

			// With append the earlier record stays, giving 2 successes.
			config.setAppendLogFile(true);
			fixture.createAndPush(config, Map.of());
			assertEquals(2, Files.readString(log.toPath()).split("Status: SUCCESS").length - 1);
		}
	}

	@Test
	void aFailureRollsBackOnlyWhatATransactionHolds() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			// The schema changes create the table before push; the post-SQL then fails after the
			// inserts.
			config.setPostSql("NOT SQL");
			config.setPerformInTransaction(true);
			assertThrows(SQLException.class, () -> fixture.createAndPush(config, Map.of()));
			// Inside a transaction the 5 inserts roll back with the failure.
			assertEquals(List.of(List.of(0L)), fixture.rows(cCount));

			config.setPerformInTransaction(false);
			assertThrows(SQLException.class, () -> fixture.createAndPush(config, Map.of()));
			// Without a transaction the inserts remain although the push fails.
			assertEquals(List.of(List.of(5L)), fixture.rows(cCount));
		}
	}

	@Test
	void overwriteRemovesAllRowsOrThoseMatchingTheWhereFields() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			fixture.createAndPush(config, Map.of());
			config.setOverwrite(true);
			// Overwrite without where fields deletes all rows first, so a second push still leaves
			// 5.
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of(5L)), fixture.rows(cCount));

			var period = field(config, "Period", Type.Constant, "Q1");
			// With Period as a where field, overwrite removes only rows with the same Period; the
			// schema changes in createAndPush add its column.
			period.setUseInWhereClause(true);
			fixture.connection.createStatement().execute("DELETE FROM \"Sales\"");
			fixture.createAndPush(config, Map.of());
			period.setValue("Q2");
			fixture.createAndPush(config, Map.of());
			// The second Q2 push replaces only the Q2 rows, leaving 5 Q1 and 5 Q2.
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of("Q1", 5L), List.of("Q2", 5L)), fixture.rows("SELECT \"Period\", COUNT(*) FROM \"Sales\" GROUP BY \"Period\" ORDER BY \"Period\""));

			config.removeCustomField(period);
			field(config, "Reg", Type.Expression, "Region").setUseInWhereClause(true);
			// Dropping the table lets the schema changes create it with Reg instead of Period.
			fixture.connection.createStatement().execute("DROP TABLE \"Sales\"");
			fixture.createAndPush(config, Map.of());
			config.setFilterExpression(config.getMatrix().parseExpression("Region == 'South'"));
			// The expression field gives the bare item name, so only South rows are replaced: East
			// keeps 3 (Apples, Pears, Total) and South has 2 (Pears is empty).
			fixture.createAndPush(config, Map.of());
			assertEquals(List.of(List.of("East", 3L), List.of("South", 2L)), fixture.rows("SELECT \"Reg\", COUNT(*) FROM \"Sales\" GROUP BY \"Reg\" ORDER BY \"Reg\""));
		}
	}
	@Test
	void anExcludedFieldBeforeAnIncludedOneKeepsEachFieldsType() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig config = fixture.config(fixture.sales(), "Sales");
			field(config, "Skipped", Type.Constant, "1").setDataType(DataType.Integer);
			// Index 0 is the Skipped field, now excluded, ahead of the included Prompt field.
			config.getColumnConfigurations().get(0).setIncluded(false);
			field(config, "Operator", Type.Prompt, null);
			fixture.createAndPush(config, Map.of("Operator", "zoe"));
			// zoe reaches all 5 rows as text, unaffected by the excluded Integer field.
			assertEquals(List.of(List.of("zoe", 5L)), fixture.rows("SELECT \"Operator\", COUNT(*) FROM \"Sales\" GROUP BY \"Operator\""));
		}
	}

	@Test
	void everyRowReachesTheTableWhenTheLastBatchIsFull() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalCategory rows = fixture.model.addCategory("Row"), columns = fixture.model.addCategory("Column"), data = fixture.model.addCategory("Data");
			for (int item = 0; item < 250; item++)
				rows.addItem("r" + item);
			for (int item = 0; item < 200; item++)
				columns.addItem("c" + item);
			data.addItem("Value");
			data.setAsDataItemCategory(true);
			QInternalMatrix matrix = fixture.model.addMatrix("Big", rows, columns, data);
			// 250 x 200 x 1 = 50,000 empty cells; with empties pushed, each becomes a row,
			// including those of the last batch.
			matrix.setValues(new Object[50000]);
			DataPushConfig config = fixture.config(matrix, "Big");
			config.setPushEmpties(true);
			assertTrue(fixture.createAndPush(config, Map.of()));
			assertEquals(List.of(List.of(50000L)), fixture.rows("SELECT COUNT(*) FROM \"Big\""));
		}
	}

	@Test
	void aForeignKeyColumnTakesTheKeysOfTheNamedItems() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			// South gets key S1 and Region gets key column id; the Note measure then refers to
			// Region by its UUID.
			fixture.region.getItemAt(1).set(DataTableKeys.cPrimaryKeyProperty, "S1");
			fixture.region.set(DataTableKeys.cPrimaryKeyColumnsProperty, "id");
			fixture.measures.getItemAt(4).set(DataTableKeys.cForeignKeyProperty, fixture.region.getUUID());
			// XCoordinate(1, 0, 4) is South x Apples x Note, which now holds the name South.
			matrix.setValue(new XCoordinate(1, 0, 4), "South");
			fixture.createAndPush(fixture.config(matrix, "Sales"), Map.of());
			// Descending Region puts South first, and its Note becomes key S1. The other Note
			// texts, such as n00, name no keyed item and arrive as null.
			assertEquals(Arrays.asList("S1", null, null, null, null), fixture.rows("SELECT \"Note\" FROM \"Sales\" ORDER BY \"Region\" DESC, \"Product\"").stream().map(row -> row.get(0)).toList());
		}
	}
}

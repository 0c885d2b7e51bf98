/*
 * Tests that pushAll keeps going past failing configs: of four configs only the first can push,
 * and each of the others yields exactly one problem, in list order.
 */
package com.sytalin.datapush.core.iapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.data.core.api.DataType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PushAllTest
{
	@Test
	void pushAllPushesTheGoodConfigAndReportsOneProblemForEachOther() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			DataPushConfig good = fixture.config(fixture.sales(), "Good");
			// The first push creates table Good; emptying it leaves only pushAll's rows to count.
			fixture.createAndPush(good, Map.of());
			fixture.connection.createStatement().execute("DELETE FROM \"Good\"");
			// A null table leaves this config incomplete.
			DataPushConfig incomplete = fixture.config(fixture.model.addMatrix("Incomplete", fixture.region, fixture.product, fixture.measures), null);
			// Table Other is created with the original types; then the first column turns Integer,
			// so the table no longer fits.
			DataPushConfig incompatible = fixture.config(fixture.model.addMatrix("Incompatible", fixture.region, fixture.product, fixture.measures), "Other");
			fixture.createAndPush(incompatible, Map.of());
			incompatible.getColumnConfigurations().get(0).setDataType(DataType.Integer);
			DataPushConfig failing = fixture.config(fixture.model.addMatrix("Failing", fixture.region, fixture.product, fixture.measures), "Failing");
			fixture.createAndPush(failing, Map.of());
			// Its table exists, so this config fails only when the invalid pre-SQL runs.
			failing.setPreSql("NOT SQL");

			DataPushManager manager = DataPushManager.getDataPushManager(new QModelDocument(fixture.model));
			List<String> problems = manager.pushAll(List.<QDataPushConfig>of(good, incomplete, incompatible, failing), PushFixture.context(Map.of())).stream()
					.map(Object::toString).collect(Collectors.toList());
			assertEquals(3, problems.size());
			assertEquals("Incomplete: The push configuration is incomplete.", problems.get(0));
			assertEquals("Incompatible: The structure of table Other does not fit the matrix.", problems.get(1));
			// Only the first 21 characters are compared, that is "Failing: " (9) plus "Syntax
			// error" (12), since the database error text goes on.
			assertEquals("Failing: Syntax error", problems.get(2).substring(0, 21));
			// 5 rows: two regions times three products, less the empty South x Pears slice.
			assertEquals(List.of(List.of(5L)), fixture.rows("SELECT COUNT(*) FROM \"Good\""));
		}
	}
}

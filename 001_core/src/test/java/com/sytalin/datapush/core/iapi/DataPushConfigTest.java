/*
 * Tests DataPushConfig on the fixture's sales matrix: the column list derived from custom fields,
 * categories and data items, name validation, storing edits on commit, clearing, the grants a
 * secured session gets, and that creating a push is refused without a licence. Each test opens its
 * own PushFixture in try-with-resources, so its H2 database is shut down afterwards.
 */
package com.sytalin.datapush.core.iapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.internal.DataPushPermissionManager;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.data.core.api.DataType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DataPushConfigTest
{
	@Test
	void columnsFollowTheMatrixAndKeepTheirEditsOnCommit() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			DataPushConfig config = fixture.config(matrix, "Sales");
			config.addCustomField().setName("Period");
			List<QDataPushColumn> columns = config.getColumnConfigurations();
			// Custom fields come first, then the categories that are not data item categories,
			// then one column per item of the data item category Measures.
			assertEquals(List.of("Period", "Region", "Product", "Units", "Price", "Day", "Stamp", "Note"),
					columns.stream().map(QDataPushColumn::getColumnName).collect(Collectors.toList()));
			// Types follow the stored values: integers give Integer, doubles give Double,
			// date-only and timed SubxDateTime values give Date and DateTime, and names and notes
			// give String.
			assertEquals(List.of(DataType.String, DataType.String, DataType.String, DataType.Integer, DataType.Double, DataType.Date, DataType.DateTime,
					DataType.String), columns.stream().map(QDataPushColumn::getDataType).collect(Collectors.toList()));

			// Index 3 is Units because the Period field shifts every column by one.
			QDataPushColumn units = columns.get(3);
			units.setColumnName("");
			assertEquals(List.of("The column name is not set."), config.validate(units));
			// Lowercase price still clashes with the Price column, so the duplicate check ignores
			// case.
			units.setColumnName("price");
			assertEquals(List.of("The column name price is used more than once."), config.validate(units));
			// While Units clashes the config is not complete; renaming it and excluding Note makes
			// it complete.
			assertFalse(config.isComplete());

			units.setColumnName("UNITS_SOLD");
			columns.get(7).setIncluded(false);
			assertTrue(config.isComplete());
			config.commit();
			assertSame(config, matrix.get(DataPushConfig.cDataPushProperty));
			// A fresh config built from the matrix must see the same edits, so commit also writes
			// the column settings where a new reader finds them.
			for (DataPushConfig reader : List.of(config, new DataPushConfig(matrix)))
			{
				List<QDataPushColumn> stored = reader.getColumnConfigurations();
				// Counting from the end (Note, Stamp, Day, Price, Units) gives the right column
				// whether or not the reader lists the Period field first.
				assertEquals("UNITS_SOLD", stored.get(stored.size() - 5).getColumnName());
				assertFalse(stored.get(stored.size() - 1).isIncluded());
			}
		}
	}

	@Test
	void clearRemovesTheConfigAndItsColumnSettings() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			fixture.config(matrix, "Sales").commit();
			// Column settings sit on each category and data item under a property named after the
			// matrix UUID, so two matrices over the same categories keep separate settings.
			var columnProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.ColumnConfig." + matrix.getUUID(), ColumnConfiguration.class, true, false);
			assertEquals("Region", fixture.region.get(columnProperty).getColumnName());
			assertEquals("Units", fixture.measures.getItemAt(0).get(columnProperty).getColumnName());

			// Clearing must drop both the config and every per-element column setting that commit
			// wrote.
			DataPushManager.clear(matrix);
			assertNull(matrix.get(DataPushConfig.cDataPushProperty));
			assertNull(fixture.region.get(columnProperty));
			assertNull(fixture.measures.getItemAt(0).get(columnProperty));
		}
	}

	@Test
	void aSecuredSessionGrantsPushOnCommitAndKeysNeverBecomeDataItems() throws Exception
	{
		// The permission manager and the secured flag are static state, hence the finally that
		// unsecures the session for later tests.
		XPermission.addPermissionManager(new DataPushPermissionManager());
		CurrentSession.setSecured(true);
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			QModelDocument document = new QModelDocument(fixture.model);
			DataPushConfig config = fixture.config(matrix, "Sales");
			// An uncommitted config grants nothing: no push, and no configuring on the document.
			assertFalse(config.canPush());
			assertFalse(DataPushManager.cCanConfigureDataPush.checkPermission(document, null));
			config.commit();
			assertTrue(config.canPush());

			// Giving Product primary key columns makes it a key category, which may no longer
			// serve as the data item category; Region still may.
			fixture.product.set(DataTableKeys.cPrimaryKeyColumnsProperty, "ID");
			assertFalse(QInternalMatrix.cCanSetDataItemCategory.checkPermission(matrix, fixture.product));
			assertTrue(QInternalMatrix.cCanSetDataItemCategory.checkPermission(matrix, fixture.region));
			config.setPrimaryKeyCategory(fixture.product);
			// Once Product is the primary key category, choosing it as the data item category is
			// rejected.
			assertThrows(IllegalArgumentException.class, () -> config.setDataItemCategory(fixture.product));
		}
		finally
		{
			CurrentSession.setSecured(false);
		}
	}

	@Test
	void theLicenceStaysInForce() throws Exception
	{
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			fixture.config(matrix, "Sales").commit();
			// Without a licence the committed config yields no push object, creating one fails
			// with the licence message, and the manager lists no pushes.
			assertNull(DataPushManager.getDataPush(matrix));
			RuntimeException refused = assertThrows(RuntimeException.class, () -> DataPushManager.createDataPush(matrix));
			assertEquals("DataPush is not licensed: no licence (stand-in host)", refused.getMessage());
			assertTrue(new DataPushManager(new QModelDocument(fixture.model)).getDataPushes().isEmpty());
		}
	}

	/**
	 * Adds a named custom field of the given type and value and returns it, so callers can chain
	 * setters such as setUseInWhereClause or setDataType; PersistenceTest and PushTest import it
	 * statically.
	 */
	static QCustomField field(DataPushConfig config, String name, QCustomField.Type type, String value)
	{
		QCustomField field = config.addCustomField();
		field.setName(name);
		field.setType(type);
		field.setValue(value);
		return field;
	}
}

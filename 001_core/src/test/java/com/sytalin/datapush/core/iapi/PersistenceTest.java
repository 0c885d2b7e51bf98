/*
 * Tests that push settings survive saving and reopening a model document and push the same rows
 * again. Also tests that documents in the older format open as one DataPushConfig per matrix, with
 * their old properties removed. Each test starts Plugin before opening any document.
 */
package com.sytalin.datapush.core.iapi;

import static com.sytalin.datapush.core.iapi.DataPushConfigTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QCustomField.Type;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.internal.Plugin;
import com.sytalin.datapush.core.internal.legacy.DataPushOldConfig;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.data.core.api.DataType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest
{
	/**
	 * Flattens every setting and then every column into newline-joined text, so a whole config
	 * compares in one assertEquals; String.valueOf prints unset values as null.
	 */
	private static String describe(DataPushConfig config)
	{
		Stream<Object> settings = Stream.of(config.getUrl(), config.getSchema(), config.getTable(), config.getPreSql(), config.getPostSql(),
				config.getLogFile(), config.isAppendLogFile(), config.isPerformInTransaction(), config.isSkipSummaryItems(), config.isRemindOnSave(),
				config.isRemindOnClose(), config.isOverwrite(), config.isPushEmpties(), config.getDataItemCategory().getName(),
				config.getPrimaryKeyCategory().getName(), config.getFilterExpression().getText(), config.getLastSuccessfulPushTimestamp());
		// Custom fields also contribute their type, value and where-clause flag; other columns
		// contribute only name, column name, type and inclusion.
		Stream<Object> columns = config.getColumnConfigurations().stream().map(column -> column.getName() + "/" + column.getColumnName() + "/"
				+ column.getDataType() + "/" + column.isIncluded() + (column instanceof QCustomField
						? "/" + ((QCustomField) column).getType() + "/" + ((QCustomField) column).getValue() + "/" + ((QCustomField) column).isUseInWhereClause()
						: ""));
		return Stream.concat(settings, columns).map(String::valueOf).collect(Collectors.joining("\n"));
	}

	@Test
	void aSavedDocumentReopensWithItsPushSettingsAndPushesTheSameRows(@TempDir File folder) throws Exception
	{
		new Plugin().start();
		try (PushFixture fixture = new PushFixture())
		{
			QInternalMatrix matrix = fixture.sales();
			DataPushConfig config = fixture.config(matrix, "Sales");
			config.setPrimaryKeyCategory(fixture.product);
			// One custom field of each type, so every kind must survive the round trip.
			field(config, "Period", Type.Constant, "Q1").setUseInWhereClause(true);
			field(config, "Who", Type.Prompt, null);
			field(config, "Matrix", Type.MatrixName, null);
			field(config, "Twice", Type.Expression, "Units * 2").setDataType(DataType.Double);
			List<QDataPushColumn> columns = config.getColumnConfigurations();
			// These edits rename a category column and exclude the last column, and they only
			// reappear if column settings are saved.
			columns.get(5).setColumnName("AREA");
			columns.get(columns.size() - 1).setIncluded(false);
			config.setFilterExpression(matrix.parseExpression("Units >= 0"));
			// $Who is replaced by the Prompt field's value when the SQL runs.
			config.setPostSql("UPDATE \"Sales\" SET \"Who\" = '$Who'");
			config.setLogFile(new File(folder, "push.log"));
			config.setSkipSummaryItems(true);
			config.setPerformInTransaction(true);
			config.setRemindOnClose(true);
			// Pushing first sets the last successful push timestamp, so the captured description
			// includes it. It also leaves baseline rows for the reopened config to reproduce.
			fixture.createAndPush(config, Map.of("Who", "ann"));
			List<List<Object>> rows = fixture.rows("SELECT * FROM \"Sales\" ORDER BY 1");
			String settings = describe(config);

			File file = new File(folder, "model.xml");
			QModelDocument document = new QModelDocument(fixture.model);
			document.save(file);
			// The application factory reads the file back; the model is then read from the closed
			// document.
			QModelDocument reopened = QModelDocumentApplication.cFactory.getInstance().open(file);
			reopened.close();
			QInternalMatrix again = reopened.getModel().getMatrices().get(0);
			DataPushConfig read = again.get(DataPushConfig.cDataPushProperty);
			// A different instance shows the config was read from the file rather than kept in
			// memory.
			assertNotSame(config, read);
			assertEquals(settings, describe(read));

			// Emptying the table and pushing with the reread config must give identical rows, so
			// the stored settings also drive the push.
			fixture.connection.createStatement().execute("DELETE FROM \"Sales\"");
			fixture.createAndPush(read, Map.of("Who", "ann"));
			assertEquals(rows, fixture.rows("SELECT * FROM \"Sales\" ORDER BY 1"));
		}
	}

	@Test
	void aLegacyDocumentOpensAsPerMatrixConfigs() throws Exception
	{
		new Plugin().start();
		QModelDocument document = QModelDocumentApplication.cFactory.getInstance().open(new File(getClass().getResource("/legacy-3700.xml").toURI()));
		document.close();
		QInternalMatrix sales = document.getModel().getMatrices().get(0);
		QInternalCategory region = sales.getCategoryAt(0);
		DataPushConfig config = sales.get(DataPushConfig.cDataPushProperty);
		// The old single table text SALES.FACTS splits at the dot into schema SALES and table
		// FACTS; the URL, pre-SQL, overwrite and remind-on-save carry over.
		assertEquals(List.of("jdbc:h2:mem:legacy", "SALES", "FACTS", "DELETE FROM LOG", true, true),
				List.of(config.getUrl(), config.getSchema().get(), config.getTable(), config.getPreSql().get(), config.isOverwrite(), config.isRemindOnSave()));
		// Custom fields keep their name, type and value; the Prompt field has no value.
		assertEquals(List.of("MY_FIELD/Constant/B", "WHO/Prompt/null"), Stream.of(config.getCustomField(0), config.getCustomField(1))
				.map(f -> f.getName() + "/" + f.getType() + "/" + f.getValue()).collect(Collectors.toList()));
		// skip(2) passes over the two custom fields; the remaining columns keep their old column
		// names and types.
		assertEquals(List.of("AREA/String", "AMOUNT/Double"), config.getColumnConfigurations().stream().skip(2)
				.map(c -> c.getColumnName() + "/" + c.getDataType()).collect(Collectors.toList()));
		// The second matrix had no push settings and gets no config.
		assertNull(document.getModel().getMatrices().get(1).get(DataPushConfig.cDataPushProperty));

		// The third matrix migrates separately, with its own column name.
		DataPushConfig costs = document.getModel().getMatrices().get(2).get(DataPushConfig.cDataPushProperty);
		assertEquals("REGION_NAME", costs.getColumnConfigurations().get(0).getColumnName());
		// After migration no old property remains on the document, the matrix or the category.
		var legacy = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.DataPush", Object.class, true, false);
		assertNull(document.get(DataPushOldConfig.cDataPushTag));
		assertNull(sales.get(legacy));
		assertNull(region.get(DataPushOldConfig.cDataPushColumnName));
		assertNull(region.get(DataPushConfig.cLegacyColumnConfigurationProperty));
	}

	@Test
	void aLegacyDocumentWithoutATableStillMigrates(@TempDir File folder) throws Exception
	{
		new Plugin().start();
		File file = new File(folder, "legacy.xml");
		// Removes the table element from a copy of the same legacy file.
		Files.writeString(file.toPath(), Files.readString(new File(getClass().getResource("/legacy-3700.xml").toURI()).toPath())
				.replace("<table>SALES.FACTS</table>", ""));
		QModelDocument document = QModelDocumentApplication.cFactory.getInstance().open(file);
		document.close();
		DataPushConfig config = document.getModel().getMatrices().get(0).get(DataPushConfig.cDataPushProperty);
		// Without the element the URL still migrates, no schema is set, the table stays null, and
		// the old document tag is still removed.
		assertEquals(List.of("jdbc:h2:mem:legacy", false), List.of(config.getUrl(), config.getSchema().isPresent()));
		assertNull(config.getTable());
		assertNull(document.get(DataPushOldConfig.cDataPushTag));
	}
}

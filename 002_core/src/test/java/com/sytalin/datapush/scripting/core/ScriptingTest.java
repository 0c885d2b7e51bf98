/*
 * Drives the scripting entry points Matrix_DP and Model_DP, and the DataPushManager, against an
 * in-memory H2 database owned by each test instance. The model has Region (East, South) by a
 * data-item category Measures holding Units. config() adds a matrix holding 1 and 2 and a
 * committed push with a Prompt field Who, and creates its table up front. The first test shows the
 * entry points writing nothing, while a direct pushAll with prompt values writes rows. The second
 * mixes a working, an incomplete and a failing config, and checks that the two failures merge into
 * one message.
 */
package com.sytalin.datapush.scripting.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.scripting.core.sapi.impl.MatrixImpl;
import com.sytalin.scripting.core.sapi.impl.ModelImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ScriptingTest
{
	/**
	 * The counter is static so that each instance gets a new number. JUnit creates a new instance
	 * for each test method, so no two tests share a database.
	 */
	private static final AtomicInteger cDatabases = new AtomicInteger();

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
	 * Without it, the tables that config() creates would vanish before rows() opens its own
	 * connection.
	 */
	private final String url = "jdbc:h2:mem:scripting" + cDatabases.incrementAndGet() + ";DB_CLOSE_DELAY=-1";

	private final QInternalModel model = new QInternalModel("Model");
	private final QInternalCategory region = model.addCategory("Region");
	private final QInternalCategory measures = model.addCategory("Measures");

	ScriptingTest()
	{
		region.addItem("East");
		region.addItem("South");
		measures.addItem("Units");
		// Measures becomes the data-item category, so its item Units is read back as a column of
		// the pushed tables.
		measures.setAsDataItemCategory(true);
	}

	@Test
	void entryPointsFindNoConfigWhileUnlicensedButPushAllFillsPromptsFromTheMap() throws Exception
	{
		DataPushConfig config = config("Sales", "bob");
		MatrixImpl mx = new MatrixImpl(config.getMatrix());
		// canPushData is false here, and the pushData calls that follow must neither throw nor
		// write: the table is still empty at the check further down.
		assertFalse(Matrix_DP.canPushData(mx));
		Matrix_DP.pushData(mx);
		Matrix_DP.pushData(mx, Map.of("Who", "ann"));
		QModelDocument document = new QModelDocument(model);
		ModelImpl pubModel = new ModelImpl(document);
		// canPushAll holds for a ModelImpl backed by a document and fails for one built on null.
		assertTrue(Model_DP.canPushAll(pubModel));
		assertFalse(Model_DP.canPushAll(new ModelImpl(null)));
		Model_DP.pushAll(pubModel);
		Model_DP.pushAll(pubModel, Map.of("Who", "ann"));
		DataPushManager manager = DataPushManager.getDataPushManager(document);
		// The manager lists no pushes for the document even though config was committed, which
		// matches the empty table checked next.
		assertEquals(List.of(), manager.getDataPushes());
		assertEquals(List.of(), rows("SELECT * FROM \"Sales\""));

		// An empty problem list means the push succeeded. The map supplies Who = ann, which
		// replaces the stored value bob in the rows, as the next assertion shows.
		assertEquals(List.of(), manager.pushAll(List.of(config), new ScriptingDataPushContext(Map.of("Who", "ann"))));
		// ORDER BY 2 sorts on Region, giving East with 1 before South with 2.
		assertEquals(List.of(List.of("ann", "East", 1), List.of("ann", "South", 2)), rows("SELECT \"Who\", \"Region\", \"Units\" FROM \"Sales\" ORDER BY 2"));
	}

	@Test
	void withoutPromptValuesFieldsKeepTheirValueAndProblemsMakeOneMessage() throws Exception
	{
		DataPushConfig kept = config("Kept", "bob");
		// No URL and no table are set, so this config is the one reported as incomplete.
		DataPushConfig incomplete = new DataPushConfig(model.addMatrix("Incomplete", region, measures));
		// The field value is null. The pre-SQL "NOT SQL" makes this push fail with the syntax
		// error expected below.
		DataPushConfig failing = config("Failing", null);
		failing.setPreSql("NOT SQL");
		List<QDataPushConfig> configs = List.of(kept, incomplete, failing);
		// The context carries no prompt values, so Kept writes its stored Who value bob.
		var problems = DataPushManager.getDataPushManager(new QModelDocument(model)).pushAll(configs, new ScriptingDataPushContext());

		// H2 returns COUNT(*) as a Long, hence 2L, which is one row for each Region item.
		assertEquals(List.of(List.of("bob", 2L)), rows("SELECT \"Who\", COUNT(*) FROM \"Kept\" GROUP BY 1"));
		assertEquals(2, problems.size());
		String message = Model_DP.getUserMessage(problems);
		// Only the start is compared, because the Failing line goes on with the database's own
		// error text.
		String start = "Some data pushes failed:\nIncomplete: The push configuration is incomplete.\nFailing: Syntax error";
		assertTrue(message.startsWith(start), message);
	}

	/**
	 * A committed config with a Prompt field "Who", whose table is made through a scripting
	 * context, which signs in with no user.
	 */
	private DataPushConfig config(String table, String who) throws Exception
	{
		QInternalMatrix matrix = model.addMatrix(table, region, measures);
		// The values fill the cells in item order, giving East 1 and South 2, which is what the
		// first test reads back.
		matrix.setValues(1, 2);
		DataPushConfig config = new DataPushConfig(matrix);
		config.setUrl(url);
		config.setTable(table);
		QCustomField field = config.addCustomField();
		field.setName("Who");
		field.setType(QCustomField.Type.Prompt);
		field.setValue(who);
		config.commit();
		ScriptingDataPushContext context = new ScriptingDataPushContext();
		// The connection is closed once the schema is in place. The tables survive only because of
		// DB_CLOSE_DELAY in the URL.
		try (Connection connection = config.getConnection(context))
		{
			// On a fresh database this runs the table creation, so later pushes find a matching
			// table.
			for (var change : config.checkSchema(connection, context))
				change.executeSql(connection);
		}
		return config;
	}

	private List<List<Object>> rows(String sql) throws Exception
	{
		List<List<Object>> rows = new ArrayList<>();
		// Each call opens its own connection with an empty user and password, and
		// try-with-resources closes it with the result set.
		try (Connection connection = DriverManager.getConnection(url, "", ""); ResultSet results = connection.createStatement().executeQuery(sql))
		{
			while (results.next())
			{
				List<Object> row = new ArrayList<>();
				// JDBC columns are numbered from 1, and getObject keeps the database's own types.
				for (int column = 1; column <= results.getMetaData().getColumnCount(); column++)
					row.add(results.getObject(column));
				rows.add(row);
			}
		}
		return rows;
	}
}

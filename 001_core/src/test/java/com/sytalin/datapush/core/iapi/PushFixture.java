/*
 * Builds a Region x Product x Measures model with known values and opens a private in-memory H2
 * database per instance. Tests make configs with config, push through createAndPush and read
 * tables back with rows. close shuts the database down so no tables carry over between tests.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.data.core.api.auth.AuthInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A model of Region x Product x Measures on the stand-in engine, and a fresh H2 database.
 */
class PushFixture implements AutoCloseable
{
	/**
	 * Numbers each fixture's database (push1, push2 and so on), so tests never share tables.
	 */
	private static final AtomicInteger cDatabases = new AtomicInteger();

	final QInternalModel model = new QInternalModel("Model");
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when a connection closes, so
	 * connections the push opens from this URL see the same tables.
	 */
	final String url = "jdbc:h2:mem:push" + cDatabases.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
	final Connection connection;
	QInternalCategory region, product, measures;

	PushFixture() throws SQLException
	{
		// User sa with an empty password, the same credentials that context answers.
		connection = DriverManager.getConnection(url, "sa", "");
	}

	/**
	 * Regions North.East and South; products Apples, Pears and the summary Total; measures Units
	 * (integers), Price (doubles), Day (dates), Stamp (date-times) and Note (strings). The slice
	 * South x Pears is empty.
	 */
	QInternalMatrix sales()
	{
		// East lies in group North, which is why pushed rows name it North.East.
		region = model.addCategory("Region");
		region.addGroup("North").addItem("East");
		region.addItem("South");
		product = model.addCategory("Product");
		product.addItem("Apples");
		product.addItem("Pears");
		product.addItem("Total").setSummaryItem(true);
		measures = model.addCategory("Measures");
		for (String name : List.of("Units", "Price", "Day", "Stamp", "Note"))
			measures.addItem(name);
		// Measures becomes the data item category, so its five items turn into value columns of
		// one row per region and product.
		measures.setAsDataItemCategory(true);
		QInternalMatrix matrix = model.addMatrix("Sales", region, product, measures);
		// Values run region by region, product by product, five measures each, so measure m of
		// region r and product p sits at (r * 3 + p) * 5 + m. For example, East x Pears holds 1,
		// 1.5, 2026-01-02, 12:30 that day and n01. Region 1 with product 1 is South x Pears,
		// filled with nulls so it is an empty slice.
		List<Object> values = new ArrayList<>();
		for (int r = 0; r < 2; r++)
			for (int p = 0; p < 3; p++)
				if (r == 1 && p == 1)
					values.addAll(java.util.Arrays.asList(null, null, null, null, null));
				else
					values.addAll(List.of(10 * r + p, r + p + 0.5, new SubxDateTime(2026, 1, 1 + p), new SubxDateTime(2026, 1, 1 + p, 12, 30, 0), "n" + r + p));
		matrix.setValues(values.toArray());
		return matrix;
	}

	/**
	 * Leaves the config uncommitted; createAndPush commits it.
	 */
	DataPushConfig config(QInternalMatrix matrix, String table)
	{
		DataPushConfig config = new DataPushConfig(matrix);
		config.setUrl(url);
		config.setTable(table);
		return config;
	}

	/**
	 * Commits the config, creates the table it needs, then pushes.
	 */
	boolean createAndPush(DataPushConfig config, Map<String, String> prompts) throws SQLException
	{
		// Commit comes first, so the stored settings, and in a secured session the push grant, are
		// in place before checking and pushing.
		config.commit();
		// Each schema change runs on the fixture's connection, so the table exists and fits before
		// the push.
		for (var change : config.checkSchema(connection, context(prompts)))
			change.executeSql(connection);
		// Answers push's result, which is false when prompting is cancelled.
		return config.push(context(prompts));
	}

	List<List<Object>> rows(String sql) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet results = statement.executeQuery(sql))
		{
			while (results.next())
			{
				List<Object> row = new ArrayList<>();
				for (int column = 1; column <= results.getMetaData().getColumnCount(); column++)
					row.add(results.getObject(column));
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Signs in as the H2 user and answers Prompt fields from the map; a null map cancels.
	 */
	static IDataPushContext context(Map<String, String> prompts)
	{
		// Answers sa with an empty password for every request, never retries and is not
		// preemptive.
		return new IDataPushContext()
		{
			@Override
			public AuthInfo getAuthenticationInfo(String domain, AuthInfo authInfo)
			{
				return new AuthInfo("sa", "");
			}

			@Override
			public boolean shouldRetry(String url, String message)
			{
				return false;
			}

			@Override
			public void onSuccess(String url, AuthInfo info)
			{
			}

			@Override
			public boolean isPreemptive()
			{
				return false;
			}

			@Override
			public boolean promptForCustomFields(List<? extends QCustomField> fields)
			{
				if (prompts == null)
					return false;
				// A field name missing from the map gets null, since Map.get answers null for an
				// absent key.
				for (QCustomField field : fields)
					field.setValue(prompts.get(field.getName()));
				return true;
			}
		};
	}

	@Override
	public void close() throws SQLException
	{
		// SHUTDOWN is needed because DB_CLOSE_DELAY=-1 would otherwise keep the database in memory
		// after the connection closes.
		connection.createStatement().execute("SHUTDOWN");
		connection.close();
	}
}

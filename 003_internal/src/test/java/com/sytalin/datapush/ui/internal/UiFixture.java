/*
 * Each instance builds a model with Region (East, West) by Measures (Units, Price), fills its
 * matrix, opens its document and keeps a connection to a uniquely named H2 database. The static
 * helpers let tests drive modal Swing dialogs by title: await polls a condition, showing tests for
 * a dialog, answer clicks a button from a daemon thread, and reply chains these to wait for a
 * dialog, answer it and wait for it to close. inDialog and click act on a dialog on the event
 * thread. close reverses the setup: it closes the document if it is still open and shuts the
 * database down.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * An open document with a matrix Region x Measures (data items Units and Price) and a fresh H2
 * database whose credentials are stored, so no log-in dialog shows.
 */
public class UiFixture implements AutoCloseable
{
	/**
	 * The counter gives each fixture its own database name (ui1, ui2, ...), so fixtures never
	 * share tables.
	 */
	private static final AtomicInteger cDatabases = new AtomicInteger();

	public final QInternalModel model = new QInternalModel("Model");
	public final QInternalCategory region = model.addCategory("Region");
	public final QInternalCategory measures = model.addCategory("Measures");
	public final QInternalMatrix matrix;
	public final QModelDocument document = new QModelDocument(model);
	/**
	 * DB_CLOSE_DELAY=-1 keeps the database alive while no connection is open, so the connections a
	 * push opens and closes do not take the tables with them.
	 */
	public final String url = "jdbc:h2:mem:ui" + cDatabases.incrementAndGet() + ";DB_CLOSE_DELAY=-1";
	public final Connection connection;

	public UiFixture() throws SQLException
	{
		region.addItem("East");
		region.addItem("West");
		measures.addItem("Units");
		measures.addItem("Price");
		measures.setAsDataItemCategory(true);
		matrix = model.addMatrix("Sales", region, measures);
		// The values fill the cells in order, giving East Units 1, East Price 1.5, West Units 2
		// and West Price 2.5, which are the rows PusherTest reads back.
		matrix.setValues(1, 1.5, 2, 2.5);
		// These are the same credentials the fixture's own connection uses on the next line.
		IAuthInfoManager.getInstance().setAuthInfo(url, new AuthInfo("sa", ""));
		connection = DriverManager.getConnection(url, "sa", "");
		// Opening through the application puts the document in getDocuments(), which close()
		// checks.
		QModelDocumentApplication.cFactory.getInstance().openDocument(document);
	}

	/**
	 * A committed push of the matrix into the table Sales.
	 */
	public DataPushConfig config()
	{
		DataPushConfig config = new DataPushConfig(matrix);
		config.setUrl(url);
		config.setTable("Sales");
		config.commit();
		return config;
	}

	public List<List<Object>> rows(String sql) throws SQLException
	{
		List<List<Object>> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet results = statement.executeQuery(sql))
		{
			while (results.next())
			{
				List<Object> row = new ArrayList<>();
				// JDBC columns are numbered from 1. getObject keeps H2's types, for example Long
				// for COUNT(*).
				for (int column = 1; column <= results.getMetaData().getColumnCount(); column++)
					row.add(results.getObject(column));
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Clicks the button with the given text in the next dialog that shows it, from another thread,
	 * so a test never waits on a modal dialog; gives up after ten seconds.
	 */
	public static void answer(String button)
	{
		// The thread polls every 50 ms until it clicks a button or reaches its ten-second
		// deadline.
		Thread thread = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;)
			{
				for (Window window : Window.getWindows())
				{
					// Only showing dialogs are searched, and within them only showing buttons. The
					// first match across all windows wins, whatever the dialog's title.
					AbstractButton found = window instanceof Dialog && window.isShowing() ? find(window, button) : null;
					if (found != null)
					{
						// The click runs later on the event thread, and this thread returns at
						// once without waiting for it.
						SwingUtilities.invokeLater(found::doClick);
						return;
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the search quietly, without clicking.
					return;
				}
			}
		});
		// The thread is a daemon, so a button that is never found cannot keep the JVM running. A
		// timeout here fails nothing; the caller's await reports it instead.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Waits for the dialog with the given title, clicks its button and waits until it is gone.
	 */
	public static void reply(String title, String button) throws InterruptedException
	{
		await(() -> showing(title));
		// The clicker starts only once the titled dialog is up, but it still clicks the first
		// showing button with that text in any dialog.
		answer(button);
		// Waiting for the dialog to go away keeps the next reply from matching this same dialog.
		await(() -> !showing(title));
	}

	/**
	 * Waits up to ten seconds for the condition, then fails.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		// The condition is checked before any sleep, so a condition that already holds returns at
		// once. The deadline is checked only after a false result, with 20 ms sleeps in between.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}

	public static boolean showing(String title)
	{
		for (Window window : Window.getWindows())
			if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
				return true;
		return false;
	}

	/**
	 * Waits for the dialog with the given title and runs the steps on it on the event thread.
	 */
	public static void inDialog(String title, Consumer<Dialog> steps) throws Exception
	{
		await(() -> showing(title));
		// invokeAndWait blocks until the steps have run. If the dialog closed in the meantime, the
		// steps are skipped without an error.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
				{
					steps.accept((Dialog) window);
					return;
				}
		});
	}

	/**
	 * Clicks the showing button with the given text inside the component.
	 */
	public static void click(Component component, String text)
	{
		// If no showing button has this text, find returns null and doClick throws a
		// NullPointerException.
		find(component, text).doClick();
	}

	/**
	 * Disposes every dialog a test left open.
	 */
	public static void disposeDialogs()
	{
		// Hidden dialogs are disposed too, not only the ones showing.
		for (Window window : Window.getWindows())
			if (window instanceof Dialog)
				window.dispose();
	}

	private static AbstractButton find(Component component, String text)
	{
		// The text must match exactly, including case, and the button must be showing.
		if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()) && component.isShowing())
			return (AbstractButton) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				AbstractButton found = find(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Override
	public void close() throws SQLException
	{
		// A test may already have closed the document; it is closed here only while the
		// application still lists it.
		if (QModelDocumentApplication.cFactory.getInstance().getDocuments().contains(document))
			document.close();
		// SHUTDOWN closes the in-memory database even with DB_CLOSE_DELAY=-1, so its tables are
		// dropped.
		connection.createStatement().execute("SHUTDOWN");
		connection.close();
	}
}

/*
 * Drives Pusher.push and pushAll through their dialogs against a UiFixture database, answering
 * each dialog by its title from the test thread. For one push the expected sequence is: a progress
 * dialog together with "Table Does Not Fit", whose Yes leads to "Schema Updated" or "Schema Update
 * Error"; then "Field Values" if there are Prompt fields; then "Data Push" or "Data Push Error".
 * pushAll ends in "Data Push Problems", which lists its failures. Row counts read on the fixture's
 * own connection show what was actually written.
 */
package com.sytalin.datapush.ui.internal;

import static com.sytalin.datapush.ui.internal.UiFixture.await;
import static com.sytalin.datapush.ui.internal.UiFixture.reply;
import static com.sytalin.datapush.ui.internal.UiFixture.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.iapi.DataPushConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PusherTest
{
	/**
	 * This frame is the parent only for the first push; the other tests pass null.
	 */
	private final JFrame frame = new JFrame();

	@AfterEach
	void tearDown()
	{
		// Leftover dialogs are disposed, so their titles cannot match the showing() lookups of the
		// next test.
		frame.dispose();
		UiFixture.disposeDialogs();
	}

	@Test
	void pushShowsProgressAppliesTheSchemaChangeAndReportsSuccess() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			Pusher.push(frame, fixture.config());
			// Progress and the schema question show at the same time, so the check runs while the
			// push is in progress.
			await(() -> showing("Pushing data...") && showing("Table Does Not Fit"));
			// The fixture's database starts empty, so the proposed change is a CREATE TABLE.
			assertTrue(find("Table Does Not Fit", JEditorPane.class).getText().contains("CREATE TABLE"));
			reply("Table Does Not Fit", "Yes");
			reply("Schema Updated", "OK");
			reply("Data Push", "OK");
			// The columns come back in table order Region, Units, Price. The expected values mean
			// that Units reads back as an Integer and Price as a Double.
			assertEquals(List.of(List.of("East", 1, 1.5), List.of("West", 2, 2.5)), fixture.rows("SELECT * FROM \"Sales\" ORDER BY 1"));
		}
	}

	/**
	 * The fixture's committed push with a Prompt field Batch.
	 */
	private static DataPushConfig promptedConfig(UiFixture fixture)
	{
		DataPushConfig config = fixture.config();
		QCustomField batch = config.addCustomField();
		batch.setName("Batch");
		batch.setType(QCustomField.Type.Prompt);
		config.commit();
		return config;
	}

	@Test
	void promptCancelPushesNothingAndOkFillsTheValue() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			DataPushConfig config = promptedConfig(fixture);
			Pusher.push(null, config);
			reply("Table Does Not Fit", "Yes");
			reply("Schema Updated", "OK");
			// Cancel at the prompt still ends with the Data Push notice, and the count of 0 shows
			// that nothing was written.
			reply("Field Values", "Cancel");
			reply("Data Push", "OK");
			assertEquals(List.of(List.of(0L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));

			// The table already exists now, so this push goes straight to the prompt without a
			// schema dialog.
			Pusher.push(null, config);
			await(() -> showing("Field Values"));
			// The edit runs on the event thread. Row 0, column 1 is the cell that becomes the
			// value of the only prompt field, Batch.
			SwingUtilities.invokeAndWait(() -> find("Field Values", JTable.class).setValueAt("B7", 0, 1));
			reply("Field Values", "OK");
			reply("Data Push", "OK");
			// Both matrix rows carry the single prompted value.
			assertEquals(List.of(List.of("B7"), List.of("B7")), fixture.rows("SELECT \"Batch\" FROM \"Sales\""));
		}
	}

	@Test
	void failuresShowTheirErrorDialogs() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			DataPushConfig config = fixture.config();
			// With a schema that does not exist, running the schema change fails, yet the push
			// still ends with its Data Push notice.
			config.setSchema("NOSUCH");
			Pusher.push(null, config);
			reply("Table Does Not Fit", "Yes");
			reply("Schema Update Error", "OK");
			reply("Data Push", "OK");

			// Back on the default schema the table is created, then the invalid pre-SQL raises the
			// Data Push Error and the count stays 0.
			config.setSchema(null);
			config.setPreSql("NOT SQL");
			Pusher.push(null, config);
			reply("Table Does Not Fit", "Yes");
			reply("Schema Updated", "OK");
			reply("Data Push Error", "OK");
			assertEquals(List.of(List.of(0L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));
		}
	}

	@Test
	void pushAllListsTheProblems() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			// No table exists and no schema dialog is expected, so the push of Sales is reported
			// as a problem.
			Pusher.pushAll(null, fixture.document, List.<QDataPushConfig>of(fixture.config()), false);
			await(() -> showing("Data Push Problems"));
			String details = ((JTextArea) find("Data Push Problems", JScrollPane.class).getViewport().getView()).getText();
			// Each problem line begins with its config's name, here Sales followed by a colon.
			assertTrue(details.startsWith("Sales: "), details);
			reply("Data Push Problems", "OK");

			// One context prompts for both pushes: closing the second prompt's window cancels it.
			DataPushConfig config = promptedConfig(fixture);
			// The table is created up front, so only the prompts decide what gets pushed.
			for (QSchemaChange change : config.checkSchema(fixture.connection, null))
				change.executeSql(fixture.connection);
			Pusher.pushAll(null, fixture.document, List.<QDataPushConfig>of(config, config), false);
			UiFixture.inDialog("Field Values", dialog -> UiFixture.click(dialog, "OK"));
			// Closing the window stands for Cancel here, which exercises a path other than the
			// Cancel button.
			UiFixture.inDialog("Field Values", dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
			reply("Data Push Problems", "OK");
			// The two rows come from the first push alone, East and West.
			assertEquals(List.of(List.of(2L)), fixture.rows("SELECT COUNT(*) FROM \"Sales\""));
		}
	}

	/**
	 * Takes the first showing Dialog whose title matches exactly and searches its components. It
	 * returns null when no such dialog is showing.
	 */
	private static <T> T find(String title, Class<T> type)
	{
		for (Window window : Window.getWindows())
			if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
				return find(window, type);
		return null;
	}

	private static <T> T find(Component component, Class<T> type)
	{
		// The search is depth-first and checks a component before its children, so the outermost
		// match of the type wins.
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}

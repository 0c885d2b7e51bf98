/*
 * Drives the data push wizard through its panes as a user would, on a real Swing dialog, and
 * checks after each step that the DataPushConfig it edits changed to match. Each test gets a fresh
 * fixture and config. show opens the wizard on them, and the steps then press buttons by their
 * label and reach fields by type and position. Presses and edits that only change widgets run
 * through edt, which waits for them. Presses that open a modal dialog go through later, so the
 * test thread stays free to answer the dialog with UiFixture.reply. Where a state is checked with
 * await instead of an assertion, it is polled until it holds.
 */
package com.sytalin.datapush.ui.internal.wizard;

import static com.sytalin.datapush.ui.internal.UiFixture.await;
import static org.junit.jupiter.api.Assertions.*;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.ui.internal.UiFixture;
import com.sytalin.ui.iapi.SytalinWizard;
import com.sytalin.ui.internal.general.ModelFrame;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.data.core.api.jdbc.IConnectionConfigurationManager;
import com.subx.general.data.core.api.jdbc.NamedConnection;
import com.subx.general.ui.api.wizard.WizardPane;
import com.subx.general.ui.iapi.widgets.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WizardTest
{
	private UiFixture fixture;
	private DataPushConfig config;
	/**
	 * Set anew for each test; frame, wizard and wizlet stay null until show runs, which is why
	 * tearDown checks them.
	 */
	private ModelFrame frame;
	private SytalinWizard wizard;
	private DataPushWizlet wizlet;

	@BeforeEach
	void setUp() throws Exception
	{
		fixture = new UiFixture();
		// The config is built on the fixture's matrix and handed to the wizlet, so assertions read
		// the config object directly rather than the widgets.
		config = new DataPushConfig(fixture.matrix);
	}

	@AfterEach
	void tearDown() throws Exception
	{
		// Disposal runs on the event thread and before the fixture closes; the null checks cover a
		// test that failed before show.
		SwingUtilities.invokeAndWait(() -> {
			if (wizard != null)
				wizard.getDialog().dispose();
			if (frame != null)
				frame.dispose();
		});
		fixture.close();
	}

	@Test
	void categoriesCustomFieldsTableAndColumns() throws Exception
	{
		show();
		// find walks the content pane depth-first in layout order, so indexes 0 and 1 are the
		// first two combo boxes met: here the primary key and the data item category.
		edt(() -> find(ComboBox.class).get(0).setSelectedItem("Region"));
		assertSame(fixture.region, config.getPrimaryKeyCategory());
		// Choosing "(none)" in either box clears that category to null.
		edt(() -> find(ComboBox.class).get(0).setSelectedItem("(none)"));
		edt(() -> find(ComboBox.class).get(1).setSelectedItem("(none)"));
		assertNull(config.getPrimaryKeyCategory());
		assertNull(config.getDataItemCategory());
		edt(() -> find(ComboBox.class).get(1).setSelectedItem("Measures"));
		assertSame(fixture.measures, config.getDataItemCategory());

		click("Add Field");
		// A new field row with no name or value yet disables Next; filling cells 1 and 3 enables
		// it again and writes straight into custom field 0.
		await(() -> !button("Next >").isEnabled());
		edt(() -> {
			JTable table = find(JTable.class).get(0);
			table.setValueAt("Source", 0, 1);
			table.setValueAt("Plan", 0, 3);
		});
		assertEquals("Source", config.getCustomField(0).getName());
		assertEquals("Plan", config.getCustomField(0).getValue());
		assertTrue(button("Next >").isEnabled());
		// Remove Field acts on the selected row, so row 0 is selected first; afterwards the count
		// is back to 0.
		edt(() -> find(JTable.class).get(0).setRowSelectionInterval(0, 0));
		click("Remove Field");
		assertEquals(0, config.getCustomFieldCount());

		click("Next >");
		// On the table pane Next is disabled until a table is named; the two text fields are
		// schema then table, and the schema is held as an Optional.
		assertFalse(button("Next >").isEnabled());
		edt(() -> {
			find(TextField.class).get(0).setText("PUBLIC");
			find(TextField.class).get(1).setText("Sales");
		});
		assertEquals(Optional.of("PUBLIC"), config.getSchema());
		assertEquals("Sales", config.getTable());
		await(() -> button("Next >").isEnabled());
		edt(() -> {
			JTable table = find(JTable.class).get(0);
			// Column 4 is a row's include flag and column 2 its column name: excluding row 1 is
			// accepted, but naming row 2 Region disables Next until it is renamed Cost.
			table.setValueAt(false, 1, 4);
			table.setValueAt("Region", 2, 2);
		});
		assertFalse(config.getColumnConfigurations().get(1).isIncluded());
		assertFalse(button("Next >").isEnabled());
		edt(() -> find(JTable.class).get(0).setValueAt("Cost", 2, 2));
		assertEquals("Cost", config.getColumnConfigurations().get(2).getColumnName());
		assertTrue(button("Next >").isEnabled());
		click("< Back");
		assertTrue(pane() instanceof DPW01_DataItemCategoryPane);
	}

	@Test
	void filterPreviewAndPushOptions() throws Exception
	{
		// Table and custom field are preset, so two Next presses reach the filter pane with
		// nothing entered on the way.
		config.setTable("Sales");
		config.addCustomField().setName("Source");
		config.getCustomField(0).setValue("Plan");
		show();
		click("Next >");
		click("Next >");
		// Unfiltered, the preview lists 2 rows. A filter ending in an operator disables Next,
		// while "Units > 1" enables Refresh, after which the preview shrinks to 1 row.
		assertEquals(2, find(JTable.class).get(0).getRowCount());
		edt(() -> find(TextField.class).get(0).setText("Units >"));
		await(() -> !button("Next >").isEnabled());
		edt(() -> find(TextField.class).get(0).setText("Units > 1"));
		await(() -> button("Refresh").isEnabled());
		click("Refresh");
		await(() -> find(JTable.class).get(0).getRowCount() == 1);
		click("Next >");
		// Leaving the pane stores the filter text in the config.
		assertEquals("Units > 1", config.getFilterExpression().getText());

		edt(() -> {
			// Box 1 stays disabled until box 0 is checked, and box 0's label names the custom
			// field Source. Assertions inside this block fail on the event thread and reach the
			// test wrapped by invokeAndWait.
			List<CheckBox> boxes = find(CheckBox.class);
			assertFalse(boxes.get(1).isEnabled());
			boxes.get(0).doClick();
			assertTrue(boxes.get(1).isEnabled());
			boxes.get(1).doClick();
			boxes.get(2).doClick();
			boxes.get(3).doClick();
			assertTrue(boxes.get(0).getText().contains("Source"));
		});
		assertTrue(config.isOverwrite());
		assertTrue(config.getCustomField(0).isUseInWhereClause());
		assertTrue(config.isPushEmpties());
		assertTrue(config.isSkipSummaryItems());
	}

	@Test
	void connectionTestUserSchemaSqlAndOptions() throws Exception
	{
		config.setTable("Sales");
		// Registering a named connection lets the connection pane's combo box offer WizardDb with
		// the fixture's URL.
		IConnectionConfigurationManager.cRegistry.getManager().addConfiguration(new NamedConnection("WizardDb", fixture.url, null));
		show();
		// Four Next presses reach the connection pane; with no URL yet, Next and Test Connection
		// are both disabled.
		for (int i = 0; i < 4; i++)
			click("Next >");
		assertFalse(button("Next >").isEnabled());
		assertFalse(button("Test Connection").isEnabled());
		// Choosing the named connection copies its name and URL into the config; "(none)" clears
		// the name, and the URL is then typed in by hand.
		edt(() -> find(JComboBox.class).get(0).setSelectedItem("WizardDb"));
		assertEquals("WizardDb", config.getConnectionName());
		assertEquals(fixture.url, config.getUrl());
		edt(() -> find(JComboBox.class).get(0).setSelectedItem("(none)"));
		assertNull(config.getConnectionName());
		edt(() -> find(JTextField.class).get(0).setText(fixture.url));
		assertEquals(fixture.url, config.getUrl());
		await(() -> button("Next >").isEnabled());

		// later keeps the test thread free while the result dialog is open, and reply answers it
		// by title; a successful test leaves wizlet.connex set.
		later("Test Connection");
		UiFixture.reply("Test Connection", "OK");
		assertNotNull(wizlet.connex);
		AuthInfo before = IAuthInfoManager.getInstance().getAuthInfo(fixture.url);
		// Logging in again replaces the AuthInfo stored for the URL with a different object.
		later("Change User...");
		UiFixture.reply("Log In", "OK");
		assertNotSame(before, IAuthInfoManager.getInstance().getAuthInfo(fixture.url));
		// Check Schema reports that the table does not fit; answering Yes updates the schema so
		// that Sales exists and holds no rows.
		later("Check Schema");
		UiFixture.reply("Table Does Not Fit", "Yes");
		UiFixture.reply("Schema Updated", "OK");
		assertEquals(0, fixture.rows("select * from \"Sales\"").size());

		click("Next >");
		// The pane change is polled rather than asserted at once.
		await(() -> pane() instanceof DPW04_CustomSQL);
		edt(() -> {
			// The two rich text areas are pre-SQL then post-SQL, each kept as an Optional.
			find(RichTextArea.class).get(0).setText("delete from \"Sales\"");
			find(RichTextArea.class).get(1).setText("select 1");
		});
		assertEquals(Optional.of("delete from \"Sales\""), config.getPreSql());
		assertEquals(Optional.of("select 1"), config.getPostSql());

		click("Next >");
		// The options pane is the last one, so Next is disabled there; clicking every check box
		// turns on the transaction and both reminders.
		assertFalse(button("Next >").isEnabled());
		edt(() -> find(CheckBox.class).forEach(JCheckBox::doClick));
		assertTrue(config.isPerformInTransaction() && config.isRemindOnSave() && config.isRemindOnClose());
		// Radio button 1 waits for a log file. The file field's inner JTextField is found by
		// searching inside the FileNameField, and choosing radio 1 turns appending off.
		assertFalse(find(RadioButton.class).get(1).isEnabled());
		edt(() -> find(find(FileNameField.class).get(0), JTextField.class).get(0).setText("push.log"));
		assertEquals(Optional.of(new File("push.log")), config.getLogFile());
		await(() -> find(RadioButton.class).get(1).isEnabled());
		edt(() -> find(RadioButton.class).get(1).doClick());
		assertFalse(config.isAppendLogFile());
	}

	@Test
	void finishCommitsOneUndoableStepAndPushesOnYes() throws Exception
	{
		config.setUrl(fixture.url);
		config.setTable("Sales");
		show();
		// URL and table are preset, yet Finish starts disabled; it becomes enabled only once a
		// connection has succeeded on the way through.
		assertFalse(button("Finish").isEnabled());
		for (int i = 0; i < 4; i++)
			click("Next >");
		// A failed connection blocks Finish only until a later attempt succeeds.
		edt(() -> find(JTextField.class).get(0).setText("jdbc:none:x"));
		// Next with an unusable URL brings up a login prompt and then a failure message, each
		// answered by title.
		later("Next >");
		UiFixture.reply("Log In", "Cancel");
		UiFixture.reply("Connection Failed", "OK");
		edt(() -> find(JTextField.class).get(0).setText(fixture.url));
		click("Next >");
		await(() -> pane() instanceof DPW04_CustomSQL);
		click("< Back");
		// Back on the connection pane after one successful pass, Finish is now enabled.
		await(() -> button("Finish").isEnabled());
		// Finish asks to push, fits the table, then reports the push; after these 4 replies Sales
		// holds 2 rows and the dialog is disposed.
		later("Finish");
		UiFixture.reply("Data Push", "Yes");
		UiFixture.reply("Table Does Not Fit", "Yes");
		UiFixture.reply("Schema Updated", "OK");
		UiFixture.reply("Data Push", "OK");
		assertEquals(2, fixture.rows("select * from \"Sales\"").size());
		assertFalse(wizard.getDialog().isDisplayable());
		// Finish stores this very config on the matrix under cDataPushProperty, and a single undo
		// removes it, so the commit is one undoable step.
		assertSame(config, fixture.matrix.get(DataPushConfig.cDataPushProperty));
		fixture.document.getUndoManager().undo();
		assertNull(fixture.matrix.get(DataPushConfig.cDataPushProperty));
	}

	private void show() throws Exception
	{
		edt(() -> {
			frame = new ModelFrame(fixture.document, fixture.matrix);
			wizard = new SytalinWizard(frame, "Configure");
		});
		// The constructor is looked up with getDeclaredConstructor and made accessible, which also
		// reaches a non-public one; the wizlet is kept for the connex check.
		Constructor<DataPushWizlet> constructor = DataPushWizlet.class.getDeclaredConstructor(SytalinWizard.class,
				QModelDocument.class, QDataPushConfig.class, boolean.class);
		constructor.setAccessible(true);
		wizlet = constructor.newInstance(wizard, fixture.document, config, true);
		wizard.setInitialWizlet(wizlet);
		// run is posted with invokeLater so the test thread does not wait on it; the test then
		// polls until the dialog is showing.
		SwingUtilities.invokeLater(() -> wizard.run(frame));
		await(() -> wizard.getDialog().isShowing());
	}

	private void later(String text)
	{
		// invokeLater returns at once, so a press that opens a modal dialog leaves the test thread
		// free to answer it.
		SwingUtilities.invokeLater(() -> button(text).doClick());
	}

	private void click(String text) throws Exception
	{
		// invokeAndWait returns after the press and its listeners ran, so the next assertion sees
		// their result; presses that open a modal dialog use later instead.
		edt(() -> button(text).doClick());
	}

	private WizardPane pane()
	{
		return find(WizardPane.class).get(0);
	}

	private JButton button(String text)
	{
		// Takes the first button whose text equals the label; orElseThrow fails the step with
		// NoSuchElementException when there is none.
		return find(JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	private <T> List<T> find(Class<T> type)
	{
		return find(wizard.getDialog().getContentPane(), type);
	}

	private static <T> List<T> find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static void edt(Runnable runnable) throws Exception
	{
		// Runs the work on the event thread and waits for it; anything thrown there arrives
		// wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(runnable);
	}
}

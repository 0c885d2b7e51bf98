/*
 * Exercises the context actions on a real ModelFrame over a UiFixture matrix. It covers the push
 * actions and toolbar button without a licence, clearing a push behind a confirmation with undo,
 * making and clearing each kind of primary key, and assigning and removing a foreign key. perform
 * runs an action on the event thread, answers its dialog through inDialog, then polls until the
 * action's model change appears, because that change lands after the dialog closes. enabled reads
 * an action's enabled state by letting it update a throwaway Swing action. open creates the frame
 * that tearDown disposes, along with any stray dialogs.
 */
package com.sytalin.datapush.ui.internal.actions;

import static com.sytalin.datapush.ui.internal.UiFixture.await;
import static com.sytalin.datapush.ui.internal.UiFixture.click;
import static com.sytalin.datapush.ui.internal.UiFixture.inDialog;
import static com.sytalin.datapush.ui.internal.UiFixture.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.ui.internal.DataPushToolbarButton;
import com.sytalin.datapush.ui.internal.UiFixture;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.ui.internal.general.ModelFrame;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActionsTest
{
	/**
	 * Set by open; it stays null in a test that never opens a frame, which is why tearDown checks
	 * it.
	 */
	private ModelFrame frame;

	@AfterEach
	void tearDown()
	{
		if (frame != null)
			frame.dispose();
		UiFixture.disposeDialogs();
	}

	@Test
	void unlicensedPushActionsAreDisabledAndTheToolbarButtonHidden() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			fixture.config();
			IActionContext context = open(fixture, 0, 1);
			DataPushToolbarButton button = new DataPushToolbarButton();
			button.configure(Map.of(), context);
			// The selection moves after configure, and the button must still be hidden.
			select(0, 2);
			assertFalse(button.isVisible());
			// All four push actions must report disabled for the same context, and the simple
			// class name identifies any that does not.
			for (AbstractContextAction action : List.of(new PushAction(), new PushAllAction(), new ConfigurePushAction(), new ClearPushAction()))
				assertFalse(enabled(action, context), action.getClass().getSimpleName());
			// Configure reaches the wizard's creation, which the licence refuses.
			assertTrue(assertThrows(RuntimeException.class, () -> new ConfigurePushAction().perform(context)).getMessage().startsWith("DataPush is not licensed"));
		}
	}

	@Test
	void clearAsksFirst() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			open(fixture, 0, 1);
			fixture.config();
			ClearPushAction clear = new ClearPushAction();
			// invokeLater keeps the test thread free to answer the modal question that perform
			// shows.
			SwingUtilities.invokeLater(() -> clear.perform(frame.getActionContext()));
			reply("Clear Data Push", "No");
			// An empty invokeAndWait drains the events queued before it, so anything the No answer
			// set off has run before the property is checked.
			SwingUtilities.invokeAndWait(() -> {});
			assertNotNull(fixture.matrix.get(DataPushConfig.cDataPushProperty));
			// Yes removes the push property, and perform polls until it is null.
			perform(clear, "Clear Data Push", dialog -> click(dialog, "Yes"), () -> fixture.matrix.get(DataPushConfig.cDataPushProperty) == null);
			// A single undo restores the push, so the clear is one undoable step.
			fixture.document.getUndoManager().undo();
			assertNotNull(fixture.matrix.get(DataPushConfig.cDataPushProperty));
		}
	}

	@Test
	void makeEachKindOfPrimaryKeyAndClearIt() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			IActionContext context = open(fixture, 0, 0);
			MakePrimaryKeyAction make = new MakePrimaryKeyAction();
			QInternalCategory region = fixture.region;
			// east and west are Region items 0 and 1; units is Measures item 0.
			QInternalItem east = region.getItemAt(0), west = region.getItemAt(1), units = fixture.measures.getItemAt(0);
			String title = "Make Primary Key", clear = "Clear Primary Key", ok = "OK";
			assertTrue(enabled(make, context));

			// An array lets the dialog lambda, which runs on the event thread, hand its result
			// back to the test.
			boolean[] fractionsAccepted = { true };
			perform(make, title, dialog -> {
				JComboBox<?> items = find(dialog, JComboBox.class, any -> true);
				items.setSelectedItem(fixture.measures.getItemAt(1));
				// With Price chosen, whose values are 1.5 and 2.5, the warning label is expected.
				// Finding it sets fractionsAccepted to false, which is asserted below.
				fractionsAccepted[0] = find(dialog, JLabel.class, label -> Messages.getString("MakePrimaryKeyAction_WarningMessage2").equals(label.getText())) == null;
				items.setSelectedItem(units);
				click(dialog, ok);
			}, () -> region.get(DataTableKeys.cPrimaryKeyTypesProperty) != null);
			assertFalse(fractionsAccepted[0]);
			// With Units chosen, the keys are the Units values: column Units, type Integer, label
			// Region, East 1 and West 2.
			assertKeys(region, "Units", "Integer", "Region", "1", "2");
			assertTrue(region.getInterface(QPrimaryKeyCategory.class).isPrimaryKeyIn(fixture.matrix));
			// This kind of key leaves the item names unchanged.
			assertEquals("East", east.getName());

			// Giving Units a foreign key to Region means the clear has to remove that key as well.
			units.set(DataTableKeys.cForeignKeyProperty, region.getUUID());
			// With a primary key in place, the same action opens Clear Primary Key. Its OK removes
			// the primary key from the category and items and the foreign key from Units.
			perform(make, clear, dialog -> click(dialog, ok), () -> units.get(DataTableKeys.cForeignKeyProperty) == null);
			assertNull(region.getInterface(QPrimaryKeyCategory.class));
			assertNull(east.get(DataTableKeys.cPrimaryKeyProperty));
			assertNull(units.get(DataTableKeys.cForeignKeyProperty));

			// CategoryName uses the item names as keys under a column named after the category,
			// with no label.
			perform(make, title, dialog -> option(dialog, "CategoryName"), () -> region.get(DataTableKeys.cPrimaryKeyTypesProperty) != null);
			assertKeys(region, "Region", "String", null, "East", "West");
			perform(make, clear, dialog -> click(dialog, ok), () -> west.get(DataTableKeys.cPrimaryKeyProperty) == null);

			// StringKeys gives each item a generated 36-character key that differs between items,
			// under column id with the label Region.
			perform(make, title, dialog -> option(dialog, "StringKeys"), () -> region.get(DataTableKeys.cPrimaryKeyLabelProperty) != null);
			String key = east.get(DataTableKeys.cPrimaryKeyProperty);
			assertTrue(key.length() == 36 && !key.equals(west.get(DataTableKeys.cPrimaryKeyProperty)));
			assertKeys(region, "id", "String", "Region", key, west.get(DataTableKeys.cPrimaryKeyProperty));
			perform(make, clear, dialog -> click(dialog, ok), () -> west.get(DataTableKeys.cPrimaryKeyProperty) == null);

			perform(make, title, dialog -> {
				// Ticking the rename option before IntegerKeys replaces the item names with their
				// keys, so East and West become 1 and 2.
				click(dialog, Messages.getString("MakePrimaryKeyAction_ReplaceItemNamesOption"));
				option(dialog, "IntegerKeys");
			}, () -> region.get(DataTableKeys.cPrimaryKeyTypesProperty) != null);
			// Integer keys are numbered from 1 in item order, with no label.
			assertKeys(region, "id", "Integer", null, "1", "2");
			assertEquals(List.of("1", "2"), List.of(east.getName(), west.getName()));
		}
	}

	@Test
	void assignAndRemoveAForeignKey() throws Exception
	{
		try (UiFixture fixture = new UiFixture())
		{
			// Customer is made a key category by hand: A is keyed 1 and B is keyed 2, with key
			// column id and label Customer.
			QInternalCategory customer = fixture.model.addCategory("Customer");
			customer.addItem("A").set(DataTableKeys.cPrimaryKeyProperty, "1");
			customer.addItem("B").set(DataTableKeys.cPrimaryKeyProperty, "2");
			customer.set(DataTableKeys.cPrimaryKeyColumnsProperty, "id");
			customer.set(DataTableKeys.cPrimaryKeyLabelProperty, "Customer");
			IActionContext context = open(fixture, 0, 1);
			QInternalItem units = fixture.measures.getItemAt(0);
			AssignForeignKeyAction assign = new AssignForeignKeyAction();
			RemoveForeignKeyAction remove = new RemoveForeignKeyAction();
			assertTrue(enabled(assign, context));
			// Remove is disabled because Units has no foreign key yet.
			assertFalse(enabled(remove, context));

			// Dimension 0 at index 1 and dimension 1 at index 0 is the cell holding 2. After
			// assignment it matches Customer's key 2 and shows B, which is the done condition
			// below.
			XCoordinate.Mutable westUnits = XCoordinate.cFactory.createMutable(2);
			westUnits.setDimensionValue(0, 1);
			westUnits.setDimensionValue(1, 0);
			String[] shown = new String[1];
			perform(assign, "Assign Foreign Key", dialog -> {
				PrimaryKeyComboBox keys = find(dialog, PrimaryKeyComboBox.class, any -> true);
				keys.setSelectedIndex(1);
				// The renderer is asked directly, with a throwaway JList, for the text it shows
				// for item 1.
				shown[0] = ((JLabel) keys.getRenderer().getListCellRendererComponent(new JList<>(), keys.getItemAt(1), 1, false, false)).getText();
				click(dialog, "OK");
			}, () -> "B".equals(fixture.matrix.getCell(westUnits).getValue().getStringRepresentation()));
			assertEquals("Customer from key 'id'", shown[0]);
			assertEquals(customer.getUUID(), units.get(DataTableKeys.cForeignKeyProperty));
			// The assignment also attaches an input constraint to the cell.
			QInputCellConstraint assigned = fixture.matrix.getCellValueConstraint(westUnits);
			assertNotNull(assigned);

			assertTrue(enabled(remove, context));
			// Remove shows no dialog, so there is neither a title nor any steps.
			perform(remove, null, null, () -> units.get(DataTableKeys.cForeignKeyProperty) == null);
			// Removal replaces the cell's constraint, so a different object, or null, comes back.
			assertNotSame(assigned, fixture.matrix.getCellValueConstraint(westUnits));
		}
	}

	private IActionContext open(UiFixture fixture, int row, int column) throws Exception
	{
		frame = new ModelFrame(fixture.document, fixture.matrix);
		select(row, column);
		return frame.getActionContext();
	}

	private void select(int row, int column) throws Exception
	{
		// The first JTable found in the frame is taken as the matrix table. invokeAndWait makes
		// the selection final before the context is read.
		SwingUtilities.invokeAndWait(() -> find(frame, JTable.class, any -> true).changeSelection(row, column, false, false));
	}

	private static boolean enabled(AbstractContextAction action, IActionContext context)
	{
		// A do-nothing action whose only job is to receive the enabled state that update writes.
		AbstractSubxAction shown = new AbstractSubxAction()
		{
			@Override
			protected void performAction(ActionEvent e)
			{
			}
		};
		action.update(shown, context);
		return shown.isEnabled();
	}

	/**
	 * Runs the action on the event thread, takes the steps in its dialog (none when the title is
	 * null) and waits until the undoable step it runs in the background is done.
	 */
	private void perform(AbstractContextAction action, String title, Consumer<Dialog> steps, BooleanSupplier done) throws Exception
	{
		// invokeLater rather than invokeAndWait, because the action may sit in a modal dialog that
		// this thread has to answer.
		SwingUtilities.invokeLater(() -> action.performAction(frame.getActionContext(), null));
		if (title != null)
		{
			inDialog(title, steps);
			// Waiting for the dialog to close first keeps the next perform from finding this
			// dialog still open.
			await(() -> !UiFixture.showing(title));
		}
		await(done);
	}

	private static void option(Dialog dialog, String key)
	{
		// Option labels come from the bundle under MakePrimaryKeyAction_ plus the key, for example
		// MakePrimaryKeyAction_StringKeys.
		click(dialog, Messages.getString("MakePrimaryKeyAction_" + key));
		click(dialog, "OK");
	}

	private static void assertKeys(QInternalCategory category, String column, String type, String label, String... keys)
	{
		// Column and type are compared as one list, so a failure shows both values.
		assertEquals(List.of(column, type), List.of(category.get(DataTableKeys.cPrimaryKeyColumnsProperty), category.get(DataTableKeys.cPrimaryKeyTypesProperty)));
		assertEquals(label, category.get(DataTableKeys.cPrimaryKeyLabelProperty));
		// Keys are compared in item order. Items beyond the given keys go unchecked.
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], category.getItemAt(i).get(DataTableKeys.cPrimaryKeyProperty));
	}

	/**
	 * The search is depth-first and returns the first component of the type that passes test; any
	 * -> true takes the first of that type.
	 */
	private static <T> T find(Component component, Class<T> type, Predicate<T> test)
	{
		if (type.isInstance(component) && test.test(type.cast(component)))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}
}

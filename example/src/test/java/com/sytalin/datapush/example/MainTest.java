/*
 * Runs the whole start with no arguments inside the test process and checks what a user would see.
 * There must be one showing ModelFrame per sample matrix, titled by model and matrix name, and one
 * document. A cell selected in Plan must enable Make Primary Key. Region is then made Plan's
 * primary key directly through DataTableKeys. Assign Foreign Key, opened from Staff, must then
 * offer that same Region category object in its key combo box.
 */
package com.sytalin.datapush.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datapush.ui.internal.actions.PrimaryKeyComboBox;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.ui.internal.general.ModelFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainTest
{
	/**
	 * Depth-first collection that includes the component itself, filling and returning the list
	 * passed in.
	 */
	private static <T> List<T> all(Component component, Class<T> type, List<T> found)
	{
		if (type.isInstance(component))
			found.add(type.cast(component));
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				all(child, type, found);
		return found;
	}

	private static void select(ModelFrame frame, int row, int column) throws Exception
	{
		// Selects one cell of the frame's first JTable on the event thread and waits for it.
		SwingUtilities.invokeAndWait(() -> all(frame, JTable.class, new ArrayList<>()).get(0).changeSelection(row, column, false, false));
	}

	private static JMenuItem item(ModelFrame frame, String text)
	{
		// The items sit in the popup of the bar's first menu, the Data Push menu; orElseThrow
		// fails when no item has the text.
		return all(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, new ArrayList<>()).stream().filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
	}

	@Test
	void theStartShowsAFrameForEachMatrixWithTheKeyActionsAtHandAndAKeyForHome() throws Exception
	{
		Main.main(new String[0]);
		// main posted the frame building with invokeLater, so once this empty task, queued after
		// it, has run, the frames exist.
		SwingUtilities.invokeAndWait(() -> {
		});
		List<ModelFrame> frames = new ArrayList<>();
		for (Frame frame : Frame.getFrames())
			if (frame instanceof ModelFrame && frame.isShowing())
				frames.add((ModelFrame) frame);
		// Only showing ModelFrames count; each title joins the model name and the matrix name.
		assertEquals(List.of("Sample - Sales", "Sample - Plan", "Sample - Staff"), frames.stream().map(Frame::getTitle).toList());
		assertEquals(1, QModelDocumentApplication.cFactory.getInstance().getDocuments().size());

		ModelFrame plan = frames.get(1);
		select(plan, 0, 0);
		assertTrue(item(plan, "Make Primary Key...").isEnabled());

		// Region made the key in Plan, as Make Primary Key does; Home offers it as a foreign key.
		QInternalCategory region = plan.getDocument().getModel().getCategories().get(0);
		region.set(DataTableKeys.cPrimaryKeyColumnsProperty, "Region");
		DataTableKeys.setPrimaryKeyInMatrix(region, plan.getDocument().getModel().getMatrices().get(1), true);
		ModelFrame staff = frames.get(2);
		select(staff, 0, 1);
		// invokeLater keeps the test thread free to look for the dialog the action opens.
		SwingUtilities.invokeLater(item(staff, "Assign Foreign Key...")::doClick);
		Window dialog = null;
		// Polls every 20 ms for up to 5 s for a showing Dialog; if none appears, dialog stays
		// null, all finds nothing, and get(0) fails with IndexOutOfBoundsException.
		for (long end = System.currentTimeMillis() + 5000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20))
			dialog = Arrays.stream(Window.getWindows()).filter(window -> window instanceof Dialog && window.isShowing()).findFirst().orElse(null);
		// Item 1 of the first PrimaryKeyComboBox must carry the same Region category object that
		// was made the key above.
		assertSame(region, all(dialog, PrimaryKeyComboBox.class, new ArrayList<>()).get(0).getItemAt(1).getCategory());
		// The dialog is disposed on the event thread first, then every frame that was found.
		SwingUtilities.invokeAndWait(dialog::dispose);
		frames.forEach(Frame::dispose);
	}
}

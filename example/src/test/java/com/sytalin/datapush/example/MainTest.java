package com.sytalin.datapush.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.ui.internal.general.ModelFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainTest
{
	private static <T> List<T> all(Component component, Class<T> type, List<T> found)
	{
		if (type.isInstance(component))
			found.add(type.cast(component));
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents())
				all(child, type, found);
		return found;
	}

	@Test
	void theStartShowsAFrameForEachMatrixWithTheKeyActionsAtHand() throws Exception
	{
		Main.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
		});
		List<ModelFrame> frames = new ArrayList<>();
		for (Frame frame : Frame.getFrames())
			if (frame instanceof ModelFrame && frame.isShowing())
				frames.add((ModelFrame) frame);
		assertEquals(List.of("Sample - Sales", "Sample - Plan"), frames.stream().map(Frame::getTitle).toList());
		assertEquals(1, QModelDocumentApplication.cFactory.getInstance().getDocuments().size());

		ModelFrame plan = frames.get(1);
		SwingUtilities.invokeAndWait(() -> all(plan, JTable.class, new ArrayList<>()).get(0).changeSelection(0, 0, false, false));
		Map<String, Boolean> enabled = new TreeMap<>();
		for (JMenuItem item : all(plan.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, new ArrayList<>()))
			enabled.put(item.getText(), item.isEnabled());
		assertTrue(enabled.get("Make Primary Key..."), enabled.toString());
		frames.forEach(Frame::dispose);
	}
}

// Stand-in for the host framework's multiple-choice dialog: only the members the plug-in calls.
package com.subx.general.ui.iapi.dialogs;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class SelectionDialog
{
	private SelectionDialog()
	{
	}

	/**
	 * Lets the user tick some of the options, the selected ones ticked at first.
	 * 
	 * @return the ticked options, empty when canceled
	 */
	public static <T> Collection<T> selectObjects(Component parent, String title, String message, Collection<T> options,
			Collection<T> selected, Function<? super T, String> labeler)
	{
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel(message));
		List<JCheckBox> boxes = new ArrayList<>();
		for (T option : options)
		{
			JCheckBox box = new JCheckBox(labeler.apply(option), selected.contains(option));
			boxes.add(box);
			panel.add(box);
		}
		List<T> result = new ArrayList<>();
		if (JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			int index = 0;
			for (T option : options)
				if (boxes.get(index++).isSelected())
					result.add(option);
		}
		return result;
	}
}

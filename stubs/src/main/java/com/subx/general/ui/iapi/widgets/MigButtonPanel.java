// Stand-in for the host framework's button rows: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractSubxAction;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class MigButtonPanel
{
	private MigButtonPanel()
	{
	}

	/**
	 * A right-aligned row with a button per action, in the order given.
	 */
	public static class HorizontalButtonPanel extends JPanel
	{
		/**
		 * @param fill whether the buttons fill the row (the stand-in keeps their size)
		 * @param tags the buttons' roles, e.g. "cancel, ok"
		 */
		public HorizontalButtonPanel(AbstractSubxAction[] actions, int gap, boolean fill, String tags)
		{
			super(new FlowLayout(FlowLayout.RIGHT, gap, 0));
			for (AbstractSubxAction action : actions)
				add(new JButton(action));
		}
	}
}

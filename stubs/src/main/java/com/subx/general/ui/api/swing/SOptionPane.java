// Stand-in for the host framework's option pane: a plain JOptionPane, only the members the plug-in calls.
package com.subx.general.ui.api.swing;

import javax.swing.JOptionPane;

public class SOptionPane extends JOptionPane
{
	public SOptionPane(Object message, int messageType, int optionType)
	{
		super(message, messageType, optionType);
	}
}

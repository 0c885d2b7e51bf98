// Stand-in for the host framework's label widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import javax.swing.JLabel;

public class Label extends JLabel
{
	public Label(String text)
	{
		super(text);
	}
}

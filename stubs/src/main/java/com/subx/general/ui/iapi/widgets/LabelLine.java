// Stand-in for the host framework's section heading (a label and a line): only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class LabelLine extends JPanel
{
	public LabelLine(String text)
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JSeparator line = new JSeparator();
		line.setMaximumSize(new Dimension(Integer.MAX_VALUE, line.getPreferredSize().height));
		add(new JLabel(text));
		add(Box.createHorizontalStrut(5));
		add(line);
	}
}

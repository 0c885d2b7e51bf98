// Stand-in for the host framework's text cell editor: only the members the plug-in calls.
package com.subx.general.ui.iapi.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TextCellEditor extends DefaultCellEditor
{
	public TextCellEditor()
	{
		super(new JTextField());
	}
}

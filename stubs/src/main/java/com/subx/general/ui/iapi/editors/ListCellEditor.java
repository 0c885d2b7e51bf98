// Stand-in for the host framework's choice cell editor: only the members the plug-in calls.
package com.subx.general.ui.iapi.editors;

import java.util.Collection;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ListCellEditor extends DefaultCellEditor
{
	public ListCellEditor(Collection<?> options)
	{
		super(new JComboBox<>(options.toArray()));
	}
}

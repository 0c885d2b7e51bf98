// Stand-in for the host framework's list renderer of display strings: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public abstract class AbstractDefaultListCellRenderer<T> extends DefaultListCellRenderer
{
	protected abstract String getDisplayString(T value);

	@SuppressWarnings("unchecked")
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return super.getListCellRendererComponent(list, getDisplayString((T) value), index, isSelected, cellHasFocus);
	}
}

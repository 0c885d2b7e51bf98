// Stand-in for the host framework's action a widget reads and writes its value through: only the members the plug-in calls.
package com.subx.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;
import java.util.Collection;

public class AbstractInspectorAction<T> extends AbstractSubxAction
{
	public T getValue()
	{
		return null;
	}

	public void setValue(T value)
	{
	}

	/**
	 * The choices of a list widget, or null when the widget keeps its own.
	 */
	public Collection<? extends T> getOptions()
	{
		return null;
	}

	@Override
	protected void performAction(ActionEvent e)
	{
	}
}

// Stand-in for the host framework's action performed for a widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.actions;

import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.widgets.IWidget;

import java.awt.event.ActionEvent;

public abstract class AbstractWidgetAction<T> extends AbstractSubxAction
{
	/**
	 * @param widget the widget the action was performed from, or null
	 */
	protected abstract void performAction(IWidget<T> widget);

	@SuppressWarnings("unchecked")
	@Override
	protected void performAction(ActionEvent e)
	{
		performAction(e != null && e.getSource() instanceof IWidget ? (IWidget<T>) e.getSource() : null);
	}
}

// Stand-in for the host framework's button action: only the members the plug-in calls.
package com.subx.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;

public abstract class AbstractSimpleAction extends AbstractSubxAction
{
	public AbstractSimpleAction(String name)
	{
		setName(name);
	}

	protected abstract void perform();

	@Override
	protected void performAction(ActionEvent e)
	{
		perform();
	}
}

// Stand-in for the host framework's action on the current selection: only the members the plug-in calls.
package com.subx.general.ui.api.actions;

import com.subx.general.ui.api.actions.context.IActionContext;

public abstract class AbstractContextAction
{
	public abstract void performAction(IActionContext context, XActionEvent event);

	protected boolean isEnabled(IActionContext context)
	{
		return true;
	}

	public void update(XAction action, IActionContext context)
	{
		action.setEnabled(isEnabled(context));
	}

	public boolean runInTransaction()
	{
		return true;
	}

	public boolean runSynchronously()
	{
		return false;
	}
}

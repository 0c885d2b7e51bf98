// Stand-in for the host framework's check box menu item of an inspector action: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import javax.swing.JCheckBoxMenuItem;

public class InspectorCheckBoxMenuItem extends JCheckBoxMenuItem
{
	private final AbstractInspectorAction<Boolean> action;

	public InspectorCheckBoxMenuItem(AbstractInspectorAction<Boolean> action)
	{
		super(action);
		this.action = action;
	}

	public AbstractInspectorAction<Boolean> getInspectorAction()
	{
		return action;
	}
}

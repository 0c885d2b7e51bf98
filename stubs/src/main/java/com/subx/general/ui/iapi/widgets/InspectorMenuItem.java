// Stand-in for the host framework's menu item of an inspector action: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import javax.swing.JMenuItem;

public class InspectorMenuItem extends JMenuItem implements IUpdatable
{
	private final AbstractInspectorAction<?> action;

	public InspectorMenuItem(AbstractInspectorAction<?> action)
	{
		super(action);
		this.action = action;
	}

	@Override
	public void update()
	{
		action.update();
	}
}

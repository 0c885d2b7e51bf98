// Stand-in for the host framework's Swing action: only the members the plug-in calls.
package com.subx.general.ui.api.actions.swing;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.XAction;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractSubxAction extends AbstractAction implements IUpdatable, XAction
{
	protected AbstractSubxAction()
	{
		init();
	}

	protected void init()
	{
	}

	public String getName()
	{
		return (String) getValue(NAME);
	}

	@Override
	public void setName(String name)
	{
		putValue(NAME, name);
	}

	public String getTooltip()
	{
		return (String) getValue(SHORT_DESCRIPTION);
	}

	@Override
	public void setTooltip(String tooltip)
	{
		putValue(SHORT_DESCRIPTION, tooltip);
	}

	public void setIcon(Icon icon)
	{
		putValue(SMALL_ICON, icon);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		performAction(e);
		// what the action changed shows in the panel that holds the pressed component
		if (e != null && e.getSource() instanceof Component)
			UpdatablePanel.updateAncestors((Component) e.getSource());
	}

	protected abstract void performAction(ActionEvent e);

	@Override
	public void update()
	{
		updateAction();
	}

	protected void updateAction()
	{
		setEnabled(getIsEnabled());
	}

	protected boolean getIsEnabled()
	{
		return true;
	}
}

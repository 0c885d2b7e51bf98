// Stand-in for the host framework's menu entry of a context action: it performs the action on the
// context and lets the action update it whenever the context changes or its menu opens.
package com.subx.general.ui.api.actions;

import com.subx.general.ui.api.actions.context.IActionContext;

import java.awt.event.HierarchyEvent;

import javax.swing.JMenuItem;

public class ContextActionMenuItem extends JMenuItem implements XAction
{
	public ContextActionMenuItem(String name, AbstractContextAction action, IActionContext context)
	{
		super(name);
		addActionListener(e -> action.performAction(context, null));
		context.addListener((changed, type) -> action.update(this, context));
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
				action.update(this, context);
		});
		action.update(this, context);
	}

	@Override
	public void setName(String name)
	{
		setText(name);
	}

	@Override
	public void setTooltip(String tooltip)
	{
		setToolTipText(tooltip);
	}
}

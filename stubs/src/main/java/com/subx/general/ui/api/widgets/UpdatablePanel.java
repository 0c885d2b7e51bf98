// Stand-in for the host framework's panel that refreshes its widgets: only the members the plug-in calls.
package com.subx.general.ui.api.widgets;

import com.subx.general.ui.api.actions.IUpdatable;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * update() refreshes every widget inside, and the actions of its buttons.
 */
public class UpdatablePanel extends JPanel implements IUpdatable
{
	public UpdatablePanel()
	{
	}

	public UpdatablePanel(LayoutManager layout)
	{
		super(layout);
	}

	@Override
	public void update()
	{
		_update();
	}

	protected void _update()
	{
		updateChildren(this);
	}

	private static void updateChildren(Container container)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof IUpdatable)
				((IUpdatable) child).update();
			else
			{
				if (child instanceof AbstractButton && ((AbstractButton) child).getAction() instanceof IUpdatable)
					((IUpdatable) ((AbstractButton) child).getAction()).update();
				if (child instanceof Container)
					updateChildren((Container) child);
			}
		}
	}

	/**
	 * Refreshes the outermost updatable container of the component within its window, after a
	 * widget has written a value.
	 */
	public static void updateAncestors(Component component)
	{
		IUpdatable root = null;
		for (Component c = component; c != null && !(c instanceof Window); c = c.getParent())
			if (c instanceof IUpdatable)
				root = (IUpdatable) c;
		if (root != null)
			root.update();
	}
}

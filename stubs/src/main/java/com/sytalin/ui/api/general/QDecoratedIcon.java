// Stand-in for the host's icon painted with overlays: only the members the plug-in calls.
package com.sytalin.ui.api.general;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class QDecoratedIcon implements Icon
{
	private final IHasDecoratedIcon owner;
	private final Icon base;
	private final List<IIconDecorator> decorators = new ArrayList<>();

	/**
	 * @param decorators each one that can decorate the owner is cloned and set up for this icon
	 */
	public QDecoratedIcon(IHasDecoratedIcon owner, Icon base, IIconDecorator... decorators)
	{
		this.owner = owner;
		this.base = base;
		for (IIconDecorator decorator : decorators)
			if (decorator.canDecorate(owner))
			{
				IIconDecorator copy = decorator.clone();
				this.decorators.add(copy);
				copy.setup(this);
			}
	}

	public IHasDecoratedIcon getOwner()
	{
		return owner;
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int x, int y)
	{
		base.paintIcon(component, graphics, x, y);
		for (IIconDecorator decorator : decorators)
			decorator.paintIcon(this, component, graphics, x, y);
	}

	@Override
	public int getIconWidth()
	{
		return base.getIconWidth();
	}

	@Override
	public int getIconHeight()
	{
		return base.getIconHeight();
	}
}

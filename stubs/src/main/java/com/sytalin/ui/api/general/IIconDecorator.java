// Stand-in for the host's icon overlay: only the members the plug-in calls.
package com.sytalin.ui.api.general;

import java.awt.Component;
import java.awt.Graphics;

/**
 * A decorated icon takes a clone of each decorator that can decorate its owner and sets it up.
 */
public interface IIconDecorator extends Cloneable
{
	boolean canDecorate(IHasDecoratedIcon source);

	void setup(QDecoratedIcon icon);

	void paintIcon(QDecoratedIcon icon, Component component, Graphics graphics, int x, int y);

	IIconDecorator clone();
}

// Stand-in for the host framework's Swing geometry helpers: only the members the plug-in calls.
package com.subx.general.ui.iapi.swing;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

public final class SubxSwingUtilities
{
	private SubxSwingUtilities()
	{
	}

	public static Point convertPoint(Component source, Point point, Component destination)
	{
		return SwingUtilities.convertPoint(source, point, destination);
	}
}

// Stand-in for the host framework's Swing helpers: only the members the plug-in calls.
package com.subx.general.ui.iapi;

import com.subx.general.core.iapi.util.ExceptionUtilities;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class UIUtilities
{
	private UIUtilities()
	{
	}

	/**
	 * Runs on the event thread and returns when done.
	 */
	public static void invokeInEventDispatchThread(Runnable runnable)
	{
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			catch (InvocationTargetException e)
			{
				throw ExceptionUtilities.asRuntime(e.getCause());
			}
		}
	}

	public static JTextArea createNonInteractiveTextArea(String text)
	{
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		return area;
	}

	public static void setPreferredTableRowHeight(JTable table)
	{
		table.setRowHeight(Math.max(table.getRowHeight(), table.getFontMetrics(table.getFont()).getHeight() + 4));
	}
}

// Stand-in for the host framework's progress display: only the members the plug-in calls.
package com.subx.general.ui.iapi.progress;

import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The content of the progress dialog AsyncUtilities shows while a task runs.
 */
public class ProgressPanel extends JPanel
{
	public ProgressPanel(String title)
	{
		super(new BorderLayout(0, 5));
		setBorder(new EmptyBorder(10, 10, 10, 10));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		add(new JLabel(title), BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}

	/**
	 * @param cancelable whether the user may cancel (the stand-in offers no cancel)
	 * @param delay milliseconds before the progress shows
	 */
	public static <T> void run(Component parent, String title, IAsyncTask<T> task, boolean cancelable, int delay)
	{
		AsyncUtilities.run(parent, title, task, delay);
	}

	/**
	 * @return the progress dialog showing over the frame, or null
	 */
	public static Component getComponent(Component frame)
	{
		Window window = frame == null || frame instanceof Window ? (Window) frame : SwingUtilities.getWindowAncestor(frame);
		if (window != null)
			for (Window owned : window.getOwnedWindows())
				if (owned.isVisible() && owned instanceof RootPaneContainer
						&& ((RootPaneContainer) owned).getContentPane() instanceof ProgressPanel)
					return owned;
		return null;
	}
}

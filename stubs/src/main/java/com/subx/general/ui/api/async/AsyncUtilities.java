// Stand-in for the host framework's background runner: only the members the plug-in calls.
package com.subx.general.ui.api.async;

import com.subx.document.ui.api.XDocumentFrame;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.ui.iapi.progress.ProgressPanel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a task on its own thread and calls its success or exception on the event thread. A
 * progress dialog shows over the parent's window when the task takes longer than the delay.
 */
public final class AsyncUtilities
{
	private AsyncUtilities()
	{
	}

	public static <T> void run(Component parent, String title, IAsyncTask<T> task)
	{
		run(parent, title, task, 500);
	}

	public static <T> void run(Component parent, String title, IAsyncTask<T> task, int delay)
	{
		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		// the progress dialog, or the task's end that keeps it from showing
		AtomicReference<Object> progress = new AtomicReference<>();
		if (owner != null && !GraphicsEnvironment.isHeadless())
		{
			Timer timer = new Timer(Math.max(delay, 0), e -> {
				// a task that has ended makes no dialog, which would make its owner displayable again
				if (progress.get() != null)
					return;
				JDialog dialog = new JDialog(owner, title);
				dialog.setContentPane(new ProgressPanel(title));
				dialog.pack();
				dialog.setLocationRelativeTo(owner);
				if (progress.compareAndSet(null, dialog))
					dialog.setVisible(true);
			});
			timer.setRepeats(false);
			timer.start();
		}
		Thread thread = new Thread(() -> {
			Runnable callback;
			try
			{
				T value = task.run();
				callback = () -> task.success(value);
			}
			catch (Throwable e)
			{
				callback = () -> task.exception(e);
			}
			Runnable done = callback;
			SwingUtilities.invokeLater(() -> {
				Object dialog = progress.getAndSet(Boolean.TRUE);
				if (dialog instanceof JDialog)
					((JDialog) dialog).dispose();
				try
				{
					done.run();
				}
				catch (OperationCanceledException e)
				{
					// a canceled task ends quietly
				}
				catch (RuntimeException e)
				{
					StaticLoggerFactory.getLogger(AsyncUtilities.class).error(e.getMessage(), e);
				}
			});
		}, title);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Runs the operation in the background as one undoable step of the frame's document.
	 */
	public static void runOperation(Component parent, String name, XDocumentFrame frame, VoidOperation operation)
	{
		run(parent, name, (VoidAsyncTask) () -> frame.getDocument().getUndoManager().perform(name, operation));
	}
}

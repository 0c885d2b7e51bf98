// Stand-in for the host framework's message dialogs with details: plain JOptionPanes, only the members the plug-in calls.
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * The dialogs may be called from any thread; they show on the event thread and wait for the
 * user.
 */
public final class SubxOptionPane
{
	private SubxOptionPane()
	{
	}

	public static void showNotifyWithDetailsDialog(Component parent, String message, String title, String details, boolean expanded)
	{
		UIUtilities.invokeInEventDispatchThread(() -> JOptionPane.showMessageDialog(parent,
				withDetails(message, new JTextArea(details)), title, JOptionPane.WARNING_MESSAGE));
	}

	public static void showWrappedMessageDialog(Component parent, String message, String title, int messageType)
	{
		UIUtilities.invokeInEventDispatchThread(() -> {
			JTextArea text = UIUtilities.createNonInteractiveTextArea(message);
			text.setColumns(40);
			JOptionPane.showMessageDialog(parent, text, title, messageType);
		});
	}

	/**
	 * @param details HTML text
	 * @return Yes, No, or Cancel when the dialog is closed
	 */
	public static ReturnState.State showConfirmWithDetailsDialog(Component parent, String message, String title, String details,
			boolean expanded)
	{
		int[] answer = { JOptionPane.CLOSED_OPTION };
		UIUtilities.invokeInEventDispatchThread(() -> answer[0] = JOptionPane.showConfirmDialog(parent,
				withDetails(message, new JEditorPane("text/html", details)), title, //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
		return answer[0] == JOptionPane.YES_OPTION ? ReturnState.State.Yes
				: answer[0] == JOptionPane.NO_OPTION ? ReturnState.State.No : ReturnState.State.Cancel;
	}

	private static JComponent withDetails(String message, JTextComponent details)
	{
		details.setEditable(false);
		JScrollPane scroll = new JScrollPane(details);
		scroll.setPreferredSize(new Dimension(450, 150));
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.add(UIUtilities.createNonInteractiveTextArea(message), BorderLayout.NORTH);
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}
}

// Stand-in for the host framework's wizard: a plain JDialog, only the members the plug-in calls.
package com.subx.general.ui.api.wizard;

import com.subx.general.ui.iapi.wizard.SimpleWizlet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Shows one pane at a time with Back, Next, Finish and Cancel. Next and Back move once the pane
 * left accepts its transition; Finish needs both the pane and the wizlet to allow it.
 */
public class XWizard
{
	public interface Transition
	{
		void accept();

		void veto();
	}

	private final JDialog dialog;
	private final JPanel center = new JPanel(new BorderLayout());
	private final JButton back = new JButton("< Back");
	private final JButton next = new JButton("Next >");
	private final JButton finish = new JButton("Finish");
	private final Deque<WizardPane> history = new ArrayDeque<>();
	private SimpleWizlet wizlet;
	private WizardPane current;

	public XWizard(Window owner, String title)
	{
		dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
		JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(back);
		buttons.add(next);
		buttons.add(finish);
		buttons.add(cancel);
		center.setBorder(new EmptyBorder(10, 10, 0, 10));
		dialog.getContentPane().add(center, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		back.addActionListener(e -> move(false));
		next.addActionListener(e -> move(true));
		finish.addActionListener(e -> finish());
		cancel.addActionListener(e -> close());
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
	}

	public void setInitialWizlet(SimpleWizlet wizlet)
	{
		this.wizlet = wizlet;
	}

	public void setResizable(boolean resizable)
	{
		dialog.setResizable(resizable);
	}

	public JDialog getDialog()
	{
		return dialog;
	}

	public Component getComponent()
	{
		return dialog;
	}

	/**
	 * Shows the wizard's first pane and waits until the wizard is finished or canceled.
	 */
	public void run(Component parent)
	{
		show(wizlet.getInitialPane(), true);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getWidth(), 600), Math.max(dialog.getHeight(), 500));
		dialog.setMinimumSize(new Dimension(400, 300));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	private void show(WizardPane pane, boolean forward)
	{
		if (pane.getWizardContext() == null)
			pane.setWizardContext(wizlet);
		pane.willTransitionTo(forward);
		center.removeAll();
		center.add(pane, BorderLayout.CENTER);
		current = pane;
		pane.update();
		center.revalidate();
		center.repaint();
	}

	private void move(boolean forward)
	{
		WizardPane from = current;
		WizardPane to = forward ? from.getNextPane() : history.peek();
		if (to == null || (forward && !from.canAdvance()))
			return;
		from.transition(forward, new Transition()
		{
			private boolean done;

			@Override
			public void accept()
			{
				if (done || current != from)
					return;
				done = true;
				if (forward)
					history.push(from);
				else
					history.pop();
				show(to, forward);
			}

			@Override
			public void veto()
			{
				done = true;
				updateButtons();
			}
		});
	}

	void updateButtons()
	{
		if (current == null)
			return;
		back.setEnabled(!history.isEmpty());
		next.setEnabled(current.getNextPane() != null && current.canAdvance());
		finish.setEnabled(canFinish());
	}

	private boolean canFinish()
	{
		return current.canFinish() && wizlet.canFinish();
	}

	private void finish()
	{
		if (canFinish())
		{
			wizlet.finish();
			close();
		}
	}

	private void close()
	{
		dialog.dispose();
		wizlet.dispose();
	}
}

// Stand-in for the host framework's dialog: a plain JDialog, only the members the plug-in calls.
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.api.widgets.DialogState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SubxDialog extends JDialog
{
	private DialogState dialogState = new DialogState(ReturnState.State.Cancel, null);

	public SubxDialog(Window owner, String title, boolean modal)
	{
		super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
	}

	public static SubxDialog createDialog(Component parent, String title, boolean modal)
	{
		Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		return new SubxDialog(owner, title, modal);
	}

	@Override
	public void setContentPane(Container contentPane)
	{
		super.setContentPane(contentPane);
		if (contentPane instanceof DialogContentPane)
			((DialogContentPane) contentPane).dialog = this;
	}

	public void centerToOwner()
	{
		setLocationRelativeTo(getOwner());
	}

	public static void centerToOwner(Window dialog)
	{
		dialog.setLocationRelativeTo(dialog.getOwner());
	}

	public DialogState getDialogState()
	{
		return dialogState;
	}

	public void setDialogState(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}
}

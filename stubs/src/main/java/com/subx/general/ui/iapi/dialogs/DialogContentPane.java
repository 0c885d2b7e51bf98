// Stand-in for the host framework's dialog content with OK and Cancel: only the members the plug-in calls.
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.api.actions.swing.AbstractSimpleAction;
import com.subx.general.ui.api.widgets.DialogState;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Set as a SubxDialog's content pane, it knows its dialog. OK is enabled while
 * canPerformOKAction() holds.
 */
public class DialogContentPane extends UpdatablePanel
{
	protected SubxDialog dialog;

	protected JComponent createOKCancelButtons()
	{
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttons.add(new JButton(new AbstractSimpleAction(UIManager.getString("OptionPane.cancelButtonText")) //$NON-NLS-1$
		{
			@Override
			protected void perform()
			{
				dismiss();
			}
		}));
		buttons.add(new JButton(new AbstractSimpleAction(UIManager.getString("OptionPane.okButtonText")) //$NON-NLS-1$
		{
			@Override
			protected void perform()
			{
				performOKAction();
			}

			@Override
			protected boolean getIsEnabled()
			{
				return canPerformOKAction();
			}
		}));
		return buttons;
	}

	public boolean canPerformOKAction()
	{
		return true;
	}

	public void performOKAction()
	{
		dialog.setDialogState(new DialogState(ReturnState.State.OK, null));
		dismiss();
	}

	public void dismiss()
	{
		if (dialog != null)
			dialog.dispose();
	}
}

/*
 * Removes the data push from the context matrix after the user confirms with Yes, running
 * DataPushManager.clear as an async operation on the frame. The action is enabled only when the
 * base checks pass, the matrix already has a data push and the document allows configuring data
 * pushes.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.ui.internal.Messages;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.swing.SOptionPane;

import javax.swing.JOptionPane;

public class ClearPushAction extends AbstractDataPushAction
{
	
	@Override
	public void perform(IActionContext context)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		QMatrix matrix = getMatrix(context);
		if (matrix !=null)
		{
			// Any answer but Yes, or closing the dialog, leaves the matrix untouched.
			if (JOptionPane.YES_OPTION==SOptionPane.showConfirmDialog(frame.getFrame(), Messages.getString("ClearPushAction_Message"),Messages.getString("ClearPushAction_Title"), JOptionPane.YES_NO_OPTION))//$NON-NLS-1$ //$NON-NLS-2$
			{
				// The clear runs as a named operation under the frame instead of directly in the
				// action.
				AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("ClearPushAction_UndoName"), frame, new VoidOperation() {//$NON-NLS-1$
					@Override
					public void execute()
					{
						DataPushManager.clear(matrix);
					}
				});
			}
		}
	}
	@Override
	protected boolean isEnabled(IActionContext context)
	{
		if (super.isEnabled(context))
		{
			QModelDocumentFrame frame= QActionUtils.cInstance.getModelFrame(context);
			// A matrix without a push leaves the action disabled; otherwise the document
			// permission decides.
			if (frame!=null && DataPushManager.getDataPush(getMatrix(context))!=null)
				return DataPushManager.cCanConfigureDataPush.checkPermission(frame.getDocument(), null);
		}
		return false;
	}

}

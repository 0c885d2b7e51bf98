/*
 * Opens the data push configuration wizard for the context matrix on the frame's window. The
 * action is enabled when the base checks pass, a frame and matrix exist, and the document allows
 * configuring data pushes.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.ui.internal.wizard.DataPushWizlet;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.sytalin.ui.iapi.SytalinWizard;
import com.subx.general.ui.api.actions.context.IActionContext;

/**
 * Shows the configure data push wizard for the context matrix
 *
 */
public class ConfigurePushAction extends AbstractDataPushAction
{

	@Override
	protected void perform(IActionContext context)
	{
		QMatrix matrix = getMatrix(context);
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		if (frame!=null && matrix!=null)
		{
			// The wizard is built for this frame and matrix, then run with the frame's window as
			// its owner.
			SytalinWizard wizard = DataPushWizlet.configureDataPush(frame, matrix);
			wizard.run(frame.getFrame());
		}
	}
	@Override
	protected boolean isEnabled(IActionContext context)
	{
		if (super.isEnabled(context))
		{
			QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
			if (frame !=null)
			{
				QMatrix matrix = getMatrix(context);
				return matrix!=null && DataPushManager.cCanConfigureDataPush.checkPermission(frame.getDocument(), null);
			}
		}
		return false;
	}

}

/*
 * Pushes every data-push configuration of the current document at once. The action is enabled only
 * under a license and when at least one configuration can push, and it runs synchronously outside
 * a transaction.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;

import java.util.List;

public class PushAllAction extends AbstractContextAction
{

	public void performAction(IActionContext context, XActionEvent event)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		if (frame != null && frame.getDocument() != null)
		{
			// All configurations are passed to Pusher.pushAll, including any that report they
			// cannot push.
			List<QDataPushConfig> configs = DataPushManager.getDataPushManager(frame.getDocument()).getDataPushes();
			Pusher.pushAll(frame.getFrame(), frame.getDocument(), configs, false);
		}
	}

	protected boolean isEnabled(IActionContext context)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		if (DataPushLicensee.isLicensed() && frame != null && frame.getDocument() != null)
		{
			DataPushManager manager = DataPushManager.getDataPushManager(frame.getDocument());
			// Stops at the first configuration that can push.
			for (QDataPushConfig config : manager.getDataPushes())
			{
				if (config.canPush())
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean runInTransaction()
	{		
		return false;
	}

	public boolean runSynchronously()
	{
		return true;
	}

}

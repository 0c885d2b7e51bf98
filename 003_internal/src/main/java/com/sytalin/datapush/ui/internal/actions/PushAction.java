/*
 * Pushes the data-push configuration tied to the context's matrix. The configuration is looked up
 * from DataPushManager on each call, and it drives enabling and a tooltip that adds the last
 * successful push time when there is one.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.ui.api.actions.XAction;
import com.subx.general.ui.api.actions.context.IActionContext;

import java.awt.Component;
import java.text.MessageFormat;

public class PushAction extends AbstractDataPushAction 
{

	/**
	 * Returns null when the context has no matrix; callers treat that as nothing to push.
	 */
	protected QDataPushConfig getDataPushConfig( IActionContext context )
	{
		QMatrix matrix = getMatrix(context);
		if (matrix != null)
		{
			return DataPushManager.getDataPush(matrix);
		}
		return null;
	}


	@Override
	protected void perform( IActionContext context )
	{
		Pusher.push(context.getInterface(Component.class), getDataPushConfig(context));
	}


	@Override
	public void update( XAction action, IActionContext context )
	{
		super.update(action, context);
		
		QDataPushConfig config = getDataPushConfig(context);
		// The tooltip is HTML so that the last-push line can follow on a new line after <BR>.
		StringBuilder tip = new StringBuilder("<HTML>");
		tip.append(Messages.getString("PushAction_Tooltip")); //$NON-NLS-1$
		if (config != null && config.getLastSuccessfulPushTimestamp() != null)
		{
			tip.append("<BR>");
			tip.append(MessageFormat.format(Messages.getString("PushAction_LastPushMsg"), config.getLastSuccessfulPushTimestamp())); //$NON-NLS-1$
		}
		action.setTooltip(tip.toString());
	}


	/**
	 * Needs both the base checks and a configuration that reports it can push.
	 */
	@Override
	protected boolean isEnabled( IActionContext context )
	{
		if (super.isEnabled(context))
		{
			QDataPushConfig config = getDataPushConfig(context);
			return config != null && config.canPush();
		}
		return false;
	}
	
	@Override
	public boolean runInTransaction()
	{
		return false;
	}
}

/*
 * Gives the data push actions one enabling rule and a way to find their matrix. performAction
 * passes only the context on to perform and drops the event. isEnabled requires both a licence
 * from DataPushLicensee and a matrix reached through the context's IHasProjection view. Subclasses
 * implement perform and can call getMatrix to find their target.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.iapi.view.IHasProjection;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;

/**
 * Base of the data push actions on the context's matrix.
 */
public abstract class AbstractDataPushAction extends AbstractContextAction
{

	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		perform(context);
	}

	protected abstract void perform(IActionContext context);

	/**
	 * The matrix of the context's matrix view, or null when the context has none.
	 */
	protected QMatrix getMatrix(IActionContext context)
	{
		IHasProjection view = context.getInterface(IHasProjection.class);
		// Either the view or its projection may be missing, and either case gives null, which
		// isEnabled turns into disabled.
		if (view != null && view.getProjection() != null)
			return view.getProjection().getMatrix();
		return null;
	}

	@Override
	protected boolean isEnabled(IActionContext context)
	{
		return DataPushLicensee.isLicensed() && getMatrix(context) != null;
	}
}

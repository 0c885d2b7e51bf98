// Stand-in for the host's action context helpers: only the members the plug-in calls.
package com.sytalin.ui.api.general;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.subx.general.ui.api.actions.context.IActionContext;

public class QActionUtils
{
	public static final QActionUtils cInstance = new QActionUtils();

	/**
	 * The model frame of the context, or null.
	 */
	public QModelDocumentFrame getModelFrame(IActionContext context)
	{
		return context == null ? null : context.getInterface(QModelDocumentFrame.class);
	}
}

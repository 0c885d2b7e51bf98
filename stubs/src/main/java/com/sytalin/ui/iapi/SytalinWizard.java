// Stand-in for the host's wizard over a model frame: only the members the plug-in calls.
package com.sytalin.ui.iapi;

import com.sytalin.ui.api.QModelDocumentFrame;
import com.subx.general.ui.api.wizard.XWizard;

public class SytalinWizard extends XWizard
{
	private final QModelDocumentFrame modelFrame;

	public SytalinWizard(QModelDocumentFrame modelFrame, String title)
	{
		super(modelFrame == null ? null : modelFrame.getFrame(), title);
		this.modelFrame = modelFrame;
	}

	public QModelDocumentFrame getModelFrame()
	{
		return modelFrame;
	}
}

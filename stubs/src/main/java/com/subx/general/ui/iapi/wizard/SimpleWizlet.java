// Stand-in for the host framework's wizard controller: only the members the plug-in calls.
package com.subx.general.ui.iapi.wizard;

import com.subx.general.ui.api.wizard.IWizardContext;
import com.subx.general.ui.api.wizard.WizardPane;
import com.subx.general.ui.api.wizard.XWizard;

public class SimpleWizlet implements IWizardContext
{
	private final XWizard wizard;
	private WizardPane initialPane;

	/**
	 * @param state the object the wizard edits
	 */
	public SimpleWizlet(XWizard wizard, Object state)
	{
		this.wizard = wizard;
	}

	@Override
	public XWizard getWizard()
	{
		return wizard;
	}

	protected void setInitialPane(WizardPane pane)
	{
		initialPane = pane;
	}

	public WizardPane getInitialPane()
	{
		return initialPane;
	}

	public boolean canFinish()
	{
		return true;
	}

	/**
	 * Called on Finish, before the wizard closes.
	 */
	public void finish()
	{
	}

	/**
	 * Called once the wizard has closed.
	 */
	public void dispose()
	{
	}
}

// Stand-in for the host framework's wizard page: only the members the plug-in calls.
package com.subx.general.ui.api.wizard;

import com.subx.general.ui.api.widgets.UpdatablePanel;

public abstract class WizardPane extends UpdatablePanel
{
	private IWizardContext context;

	public WizardPane getNextPane()
	{
		return null;
	}

	public boolean canAdvance()
	{
		return true;
	}

	public boolean canFinish()
	{
		return getNextPane() == null && canAdvance();
	}

	/**
	 * Called before the pane shows; next is true when the wizard moves forward to it.
	 */
	public void willTransitionTo(boolean next)
	{
	}

	/**
	 * Called when the wizard leaves the pane; the move happens once the transition is accepted.
	 */
	public void transition(boolean next, XWizard.Transition transition)
	{
		transition.accept();
	}

	public void setWizardContext(IWizardContext context)
	{
		this.context = context;
	}

	public IWizardContext getWizardContext()
	{
		return context;
	}

	public XWizard getWizard()
	{
		return context == null ? null : context.getWizard();
	}

	@Override
	public void update()
	{
		super.update();
		if (getWizard() != null)
			getWizard().updateButtons();
	}
}

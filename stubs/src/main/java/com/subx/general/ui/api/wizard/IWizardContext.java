// Stand-in for the host framework's wizard context: only the members the plug-in calls.
package com.subx.general.ui.api.wizard;

public interface IWizardContext
{
	XWizard getWizard();
}

// Stand-in for the host framework's layout constraints: only the members the plug-in calls.
package com.subx.general.ui.iapi;

public final class MigLayoutConstants
{
	private MigLayoutConstants()
	{
	}

	/**
	 * Constraints that put a button panel at the bottom right, plus the given ones.
	 */
	public static String extendButtonPanelConstraints(String constraints)
	{
		return "alignx right, pushx, growx, gaptop 10, " + constraints; //$NON-NLS-1$
	}
}

// Stand-in for the host framework's test flags: only the members the plug-in calls.
package com.subx.general.core.iapi.testutil;

public final class Flags
{
	/**
	 * Set by automated tests so no dialog waits for a user.
	 */
	public static boolean cRunAutomatedTests = false;

	private Flags()
	{
	}
}

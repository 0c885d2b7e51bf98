// Stand-in for the host framework's task progress: records the current task's progress.
package com.subx.general.core.api.progress;

public final class TaskProgress
{
	private static String sTask;
	private static String sMessage;
	private static int sPhases;
	private static double sDone;

	private TaskProgress()
	{
	}

	public static synchronized void beginTask(String name, int phases)
	{
		sTask = name;
		sPhases = phases;
		sDone = 0;
	}

	public static synchronized void update(String message)
	{
		sMessage = message;
	}

	public static synchronized void update(double fraction)
	{
		sDone = Math.floor(sDone) + Math.min(fraction, 1);
	}

	public static synchronized void increment()
	{
		sDone = Math.floor(sDone) + 1;
	}

	public static synchronized void endTask()
	{
		sDone = sPhases;
		sTask = null;
	}

	public static synchronized String getMessage()
	{
		return sMessage;
	}

	public static synchronized String getTask()
	{
		return sTask;
	}

	public static synchronized double getProgress()
	{
		return sPhases == 0 ? 0 : sDone / sPhases;
	}
}

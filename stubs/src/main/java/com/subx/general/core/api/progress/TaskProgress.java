// Stand-in for the host framework's task progress: the stand-in host shows no progress, so the calls
// do nothing.
package com.subx.general.core.api.progress;

public final class TaskProgress
{
	private TaskProgress()
	{
	}

	public static void beginTask(String name, int phases)
	{
	}

	public static void update(String message)
	{
	}

	public static void update(double fraction)
	{
	}

	public static void increment()
	{
	}

	public static void endTask()
	{
	}
}

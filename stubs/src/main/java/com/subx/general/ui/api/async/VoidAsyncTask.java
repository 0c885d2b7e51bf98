// Stand-in for the host framework's background task without a result: only the members the plug-in calls.
package com.subx.general.ui.api.async;

@FunctionalInterface
public interface VoidAsyncTask extends IAsyncTask<Void>
{
	void execute() throws Exception;

	@Override
	default Void run() throws Exception
	{
		execute();
		return null;
	}

	static VoidAsyncTask create(VoidAsyncTask task)
	{
		return task;
	}

	static VoidAsyncTask create(VoidAsyncTask task, Runnable done)
	{
		return task.onDone(done);
	}

	default VoidAsyncTask onDone(Runnable done)
	{
		VoidAsyncTask task = this;
		return new VoidAsyncTask()
		{
			@Override
			public void execute() throws Exception
			{
				task.execute();
			}

			@Override
			public void success(Void value)
			{
				done.run();
			}

			@Override
			public void exception(Throwable e)
			{
				task.exception(e);
			}
		};
	}
}

// Stand-in for the host framework's background task: only the members the plug-in calls.
package com.subx.general.ui.api.async;

import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * run() runs off the event thread; success or exception is then called on it.
 */
public interface IAsyncTask<T>
{
	T run() throws Exception;

	default void success(T value)
	{
	}

	default void exception(Throwable e)
	{
		StaticLoggerFactory.getLogger(IAsyncTask.class).error(e.getMessage(), e);
	}

	static <T> IAsyncTask<T> create(Callable<T> task, Consumer<T> success)
	{
		return new IAsyncTask<T>()
		{
			@Override
			public T run() throws Exception
			{
				return task.call();
			}

			@Override
			public void success(T value)
			{
				success.accept(value);
			}
		};
	}

	default IAsyncTask<T> handle(Consumer<Throwable> handler)
	{
		IAsyncTask<T> task = this;
		return new IAsyncTask<T>()
		{
			@Override
			public T run() throws Exception
			{
				return task.run();
			}

			@Override
			public void success(T value)
			{
				task.success(value);
			}

			@Override
			public void exception(Throwable e)
			{
				handler.accept(e);
			}
		};
	}
}

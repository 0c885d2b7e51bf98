// Stand-in for the host framework's result callback of a background task: only the members the plug-in calls.
package com.subx.general.ui.api.async;

import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.util.function.Consumer;

@FunctionalInterface
public interface IAsyncCallback<T>
{
	void success(T value);

	default void exception(Throwable e)
	{
		StaticLoggerFactory.getLogger(IAsyncCallback.class).error(e.getMessage(), e);
	}

	static <T> IAsyncCallback<T> create(Consumer<T> success, Consumer<Throwable> exception)
	{
		return new IAsyncCallback<T>()
		{
			@Override
			public void success(T value)
			{
				success.accept(value);
			}

			@Override
			public void exception(Throwable e)
			{
				exception.accept(e);
			}
		};
	}
}

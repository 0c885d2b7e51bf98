// Stand-in for the host framework's reflective factory.
package com.subx.general.core.iapi.factory;

import com.subx.general.core.api.factory.IFactory;

public class GenericFactory<T> implements IFactory<T>
{
	private final Class<T> type;

	public GenericFactory(Class<T> type)
	{
		this.type = type;
	}

	public static <T> GenericFactory<T> create(Class<T> type)
	{
		return new GenericFactory<>(type);
	}

	public static <T> GenericFactory<T> create(String name, Class<T> type)
	{
		return new GenericFactory<>(type);
	}

	@Override
	public T create()
	{
		try
		{
			return type.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

// Stand-in for the host framework's permissions: every registered manager is asked.
package com.subx.general.core.api.permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XPermission<T, C>
{
	public static final Factory cFactory = new Factory();
	private static final List<IPermissionManager> sManagers = new CopyOnWriteArrayList<>();

	private final Class<T> senderClass;
	private final String name;

	private XPermission(Class<T> senderClass, String name)
	{
		this.senderClass = senderClass;
		this.name = name;
	}

	public static void addPermissionManager(IPermissionManager manager)
	{
		sManagers.add(manager);
	}

	public T castSender(Object sender)
	{
		return senderClass.cast(sender);
	}

	public boolean checkPermission(T sender, C context)
	{
		try
		{
			for (IPermissionManager manager : sManagers)
				manager.assertPermission(this, sender, context);
			return true;
		}
		catch (PermissionException e)
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		return name;
	}

	public static final class Factory
	{
		private Factory()
		{
		}

		public <T, C> XPermission<T, C> create(Class<T> senderClass, Class<C> contextClass, String name)
		{
			return new XPermission<>(senderClass, name);
		}
	}
}

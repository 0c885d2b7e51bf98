// Stand-in for the host framework's named connections: an in-memory registry.
package com.subx.general.data.core.api.jdbc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IConnectionConfigurationManager
{
	Registry cRegistry = new Registry();

	NamedConnection getConfiguration(String name);

	List<NamedConnection> getConfigurations();

	void addConfiguration(NamedConnection connection);

	boolean shouldFallBacktoLastURL();

	final class Registry
	{
		private IConnectionConfigurationManager manager = new InMemory();

		public IConnectionConfigurationManager getManager()
		{
			return manager;
		}
	}

	final class InMemory implements IConnectionConfigurationManager
	{
		private final Map<String, NamedConnection> connections = new LinkedHashMap<>();

		@Override
		public synchronized NamedConnection getConfiguration(String name)
		{
			return connections.get(name);
		}

		@Override
		public synchronized List<NamedConnection> getConfigurations()
		{
			return new ArrayList<>(connections.values());
		}

		@Override
		public synchronized void addConfiguration(NamedConnection connection)
		{
			connections.put(connection.getName(), connection);
		}

		@Override
		public boolean shouldFallBacktoLastURL()
		{
			return false;
		}
	}
}

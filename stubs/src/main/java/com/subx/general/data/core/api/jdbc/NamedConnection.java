// Stand-in for the host framework's named (stored) connection.
package com.subx.general.data.core.api.jdbc;

public class NamedConnection
{
	private final String name;
	private final String url;
	private final String version;

	public NamedConnection(String name, String url, String version)
	{
		this.name = name;
		this.url = url;
		this.version = version;
	}

	public String getName()
	{
		return name;
	}

	public String getURL()
	{
		return url;
	}

	public String getVersion()
	{
		return version;
	}
}

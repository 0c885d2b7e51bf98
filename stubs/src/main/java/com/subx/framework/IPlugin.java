// Stand-in for the host framework's plug-in interface: only the members the plug-in calls.
package com.subx.framework;

public interface IPlugin
{
	void start() throws Exception;

	void stop() throws Exception;

	String getId();

	abstract class Adapter implements IPlugin
	{
		public void start() throws Exception
		{
		}

		public void stop() throws Exception
		{
		}
	}
}

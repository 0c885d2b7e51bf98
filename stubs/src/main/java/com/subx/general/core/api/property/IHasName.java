// Stand-in for the host framework's named-object interface: only the members the plug-in calls.
package com.subx.general.core.api.property;

public interface IHasName
{
	interface Single extends IHasName
	{
		String getName();
	}
}

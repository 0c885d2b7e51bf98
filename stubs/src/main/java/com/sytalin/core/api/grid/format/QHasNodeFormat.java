// Stand-in for the host's node format of a projection: only the members the plug-in calls.
package com.sytalin.core.api.grid.format;

public interface QHasNodeFormat
{
	interface SingleMutable extends QHasNodeFormat
	{
		boolean isCollapsed();

		void setCollapsed(boolean collapsed);
	}
}

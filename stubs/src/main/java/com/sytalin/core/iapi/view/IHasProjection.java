// Stand-in for the host's view that shows a matrix projection: only the members the plug-in calls.
package com.sytalin.core.iapi.view;

import com.sytalin.core.api.grid.QFullProjection;

public interface IHasProjection
{
	QFullProjection getProjection();
}

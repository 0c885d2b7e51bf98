// Stand-in for the host's selection of a category in a projection: only the members the plug-in calls.
package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QCategory;

public class QProjectionCategory
{
	private final QFullProjection projection;
	private final QCategory category;

	public QProjectionCategory(QFullProjection projection, QCategory category)
	{
		this.projection = projection;
		this.category = category;
	}

	public QFullProjection getProjection()
	{
		return projection;
	}

	public QCategory getCategory()
	{
		return category;
	}
}

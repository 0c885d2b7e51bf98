// Stand-in for the host's selection of a run of nodes of one category in a projection: only the members the plug-in calls.
package com.sytalin.core.api.grid.range;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QNode;

import java.util.List;

public class QFullProjectionNodeRange
{
	private final QFullProjection projection;
	private final QCategory category;
	private final QNode start;
	private final QNode end;

	public QFullProjectionNodeRange(QFullProjection projection, QCategory category, QNode start, QNode end)
	{
		this.projection = projection;
		this.category = category;
		this.start = start;
		this.end = end;
	}

	public QFullProjection getProjection()
	{
		return projection;
	}

	public List<QCategory> getCategoriesWithRanges()
	{
		return List.of(category);
	}

	public QNode getTargetStartNode()
	{
		return start;
	}

	public QNode getTargetEndNode()
	{
		return end;
	}
}

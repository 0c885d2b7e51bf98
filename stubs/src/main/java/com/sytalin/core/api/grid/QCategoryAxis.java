// Stand-in for the host's axis (rows or columns) of a projection: only the members the plug-in calls.
package com.sytalin.core.api.grid;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;

public class QCategoryAxis
{
	private static final int cRowHeight = 16;
	private final QInternalFullProjection projection;

	public QCategoryAxis(QInternalFullProjection projection)
	{
		this.projection = projection;
	}

	/**
	 * The height of the rows the projection shows on this axis; on the row axis this computes the
	 * rows the filters keep.
	 */
	public int totalHeight()
	{
		return cRowHeight * (this == projection.getRowAxis() ? projection.getRows().size() : 1);
	}
}

// Stand-in for the host's view of a matrix in a document.
package com.sytalin.core.api.view;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.engine.api.QMatrix;

public class QModelingMatrixView
{
	private final QFullProjection projection;

	public QModelingMatrixView(QMatrix matrix)
	{
		projection = new QFullProjection(matrix);
	}

	public QFullProjection getProjection()
	{
		return projection;
	}

	public QMatrix getMatrix()
	{
		return projection.getMatrix();
	}
}

// Stand-in for the host application's script-side matrix implementation: only the members the plug-in calls.
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.scripting.core.sapi.Matrix;

public class MatrixImpl implements Matrix
{
	private final QMatrix matrix;

	public MatrixImpl(QMatrix matrix)
	{
		this.matrix = matrix;
	}

	public QMatrix _getMatrix()
	{
		return matrix;
	}

	@Override
	public String getName()
	{
		return matrix.getName();
	}
}

// Stand-in for the host's projection of a matrix in a view, with its cell formats.
package com.sytalin.core.api.grid;

import com.subx.general.core.api.numberformat.INumberFormat;
import com.subx.general.core.api.numberformat.XStandardNumberFormat;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QMatrix;

public class QFullProjection
{
	public static final Factory cFactory = QInternalFullProjection::new;

	private final QMatrix matrix;

	public QFullProjection(QMatrix matrix)
	{
		this.matrix = matrix;
	}

	public QMatrix getMatrix()
	{
		return matrix;
	}

	public CellFormat getCellFormat(QCell cell)
	{
		return () -> XStandardNumberFormat.cGeneral;
	}

	public interface Factory
	{
		QFullProjection create(QMatrix matrix);
	}

	public interface CellFormat
	{
		INumberFormat.Single getNumberFormat();
	}
}

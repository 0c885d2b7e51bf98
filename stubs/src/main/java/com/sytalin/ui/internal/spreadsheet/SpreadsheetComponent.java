// Stand-in for the host's spreadsheet component: a matrix grid in a scroll pane.
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.ui.iapi.spreadsheet.QSpreadsheetComponent;
import com.sytalin.ui.internal.grid.MatrixGridComponent;

import java.awt.Component;

import javax.swing.JScrollPane;

public class SpreadsheetComponent implements QSpreadsheetComponent
{
	private final MatrixGridComponent<QFullProjection> grid = new MatrixGridComponent<>();
	private final JScrollPane component = new JScrollPane(grid);

	@Override
	public void wireToViewLayer(QInternalFullProjection projection)
	{
		grid.setProjection(projection);
	}

	@Override
	public void unwireFromViewLayer()
	{
		grid.setProjection(null);
	}

	@Override
	public Component getComponent()
	{
		return component;
	}

	@Override
	public Object getMatrixGrid()
	{
		return grid;
	}
}

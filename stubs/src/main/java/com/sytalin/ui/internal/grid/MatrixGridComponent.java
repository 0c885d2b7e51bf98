// Stand-in for the host's grid of a matrix projection: a plain JTable, only the members the plug-in calls.
package com.sytalin.ui.internal.grid;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.ui.api.actions.IUpdatable;

import java.util.List;
import java.util.StringJoiner;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The first column names each row's items; the other columns are the projection's column
 * combinations. update() shows the projection's current rows and values.
 */
public class MatrixGridComponent<P extends QFullProjection> extends JTable implements IUpdatable
{
	private final Model model = new Model();
	private QInternalFullProjection projection;
	private List<XCoordinate> rows = List.of();
	private List<XCoordinate> columns = List.of();

	public MatrixGridComponent()
	{
		setModel(model);
		setCellSelectionEnabled(true);
	}

	public void setProjection(QInternalFullProjection projection)
	{
		this.projection = projection;
		update();
	}

	public List<XCoordinate> getRows()
	{
		return rows;
	}

	public List<XCoordinate> getColumns()
	{
		return columns;
	}

	@Override
	public void update()
	{
		List<XCoordinate> newColumns = projection == null ? List.of() : projection.getColumns();
		List<XCoordinate> newRows = projection == null ? List.of() : projection.getRows();
		if (!newColumns.equals(columns))
		{
			rows = newRows;
			columns = newColumns;
			model.fireTableStructureChanged();
		}
		else if (!newRows.equals(rows))
		{
			rows = newRows;
			model.fireTableDataChanged();
		}
		else if (!rows.isEmpty())
			model.fireTableRowsUpdated(0, rows.size() - 1); // keeps the selection
	}

	private String label(XCoordinate coordinate)
	{
		QMatrix matrix = projection.getMatrix();
		StringJoiner label = new StringJoiner(" / "); //$NON-NLS-1$
		for (int axis = 0; axis < coordinate.getArity(); axis++)
			if (coordinate.getDimensionValue(axis) != Integer.MIN_VALUE)
				label.add(matrix.getCategories().get(axis).getItemAt(coordinate.getDimensionValue(axis)).getName());
		return label.toString();
	}

	private class Model extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return projection == null ? 0 : columns.size() + 1;
		}

		@Override
		public String getColumnName(int column)
		{
			if (column > 0)
				return label(columns.get(column - 1));
			StringJoiner names = new StringJoiner(" / "); //$NON-NLS-1$
			if (!projection.isHideCategoryTiles() && !rows.isEmpty())
				for (int axis = 0; axis < rows.get(0).getArity(); axis++)
					if (rows.get(0).getDimensionValue(axis) != Integer.MIN_VALUE)
						names.add(projection.getMatrix().getCategories().get(axis).getName());
			return names.toString();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			if (column == 0)
				return label(rows.get(row));
			XCoordinate.Mutable at = rows.get(row).mutableCopy();
			XCoordinate columnAt = columns.get(column - 1);
			for (int axis = 0; axis < at.getArity(); axis++)
				if (at.getDimensionValue(axis) == Integer.MIN_VALUE)
					at.setDimensionValue(axis, columnAt.getDimensionValue(axis));
			return projection.getMatrix().getCell(at).getValue().getStringRepresentation();
		}
	}
}

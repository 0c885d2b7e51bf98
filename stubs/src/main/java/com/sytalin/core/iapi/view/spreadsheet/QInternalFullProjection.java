// Stand-in for the host's spreadsheet projection: categories on a row and a column axis, collapsed items and row filters; only the members the plug-in calls.
package com.sytalin.core.iapi.view.spreadsheet;

import com.sytalin.core.api.grid.QCategoryAxis;
import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.core.iapi.view.filter.QExpressionFilter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.subx.general.core.api.region.XCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rows and columns are item combinations of the categories on each axis, as coordinates that hold
 * Integer.MIN_VALUE on the other axis's categories. While inactive it shows nothing.
 */
public class QInternalFullProjection extends QFullProjection
{
	private final QCategoryAxis rowAxis = new QCategoryAxis(this);
	private final QCategoryAxis columnAxis = new QCategoryAxis(this);
	private final Map<QCategory, QCategoryAxis> axes = new HashMap<>();
	private final Set<QNode> collapsed = new HashSet<>();
	private final List<QExpressionFilter> filters = new CopyOnWriteArrayList<>();
	private boolean active;
	private boolean hideCollapsed;
	private boolean hideCategoryTiles;
	private volatile List<XCoordinate> rows;

	public QInternalFullProjection(QMatrix matrix)
	{
		super(matrix);
		List<? extends QCategory> categories = matrix.getCategories();
		for (int axis = 0; axis < categories.size(); axis++)
			axes.put(categories.get(axis), axis == categories.size() - 1 ? columnAxis : rowAxis);
	}

	public QCategoryAxis getRowAxis()
	{
		return rowAxis;
	}

	public QCategoryAxis getColumnAxis()
	{
		return columnAxis;
	}

	public QCategoryAxis getAxisOf(QCategory category)
	{
		return axes.get(category);
	}

	public void moveCategory(QCategory category, QCategoryAxis axis)
	{
		axes.put(category, axis);
		rows = null;
	}

	public void activate()
	{
		active = true;
		rows = null;
	}

	public void deactivate()
	{
		active = false;
	}

	public void setHideCategoryTiles(boolean hide)
	{
		hideCategoryTiles = hide;
	}

	public void setHideCollapsed(boolean hide)
	{
		hideCollapsed = hide;
	}

	public QHasNodeFormat.SingleMutable getNodeFormat(QNode node, QItemContext context)
	{
		return new QHasNodeFormat.SingleMutable()
		{
			@Override
			public boolean isCollapsed()
			{
				return collapsed.contains(node);
			}

			@Override
			public void setCollapsed(boolean collapse)
			{
				if (collapse)
					collapsed.add(node);
				else
					collapsed.remove(node);
			}
		};
	}

	public void addFilter(QExpressionFilter filter)
	{
		filters.add(filter);
		rows = null;
	}

	public void removeFilter(QExpressionFilter filter)
	{
		filters.remove(filter);
		rows = null;
	}

	/**
	 * The rows the filters keep, worked out once after each change.
	 */
	public List<XCoordinate> getRows()
	{
		List<XCoordinate> result = rows;
		if (result == null)
		{
			result = new ArrayList<>();
			if (active)
				for (XCoordinate row : combinations(rowAxis))
					if (filters.stream().allMatch(filter -> filter.accepts(row)))
						result.add(row);
			rows = result;
		}
		return result;
	}

	/**
	 * The column combinations, without collapsed items while those are hidden.
	 */
	public List<XCoordinate> getColumns()
	{
		return active ? combinations(columnAxis) : List.of();
	}

	/**
	 * Whether the category names are left out of the grid's headers.
	 */
	public boolean isHideCategoryTiles()
	{
		return hideCategoryTiles;
	}

	private List<XCoordinate> combinations(QCategoryAxis axis)
	{
		QMatrix matrix = getMatrix();
		XCoordinate.Mutable start = XCoordinate.cFactory.createMutable(matrix.getArity());
		start.setAllDimensions(Integer.MIN_VALUE);
		List<XCoordinate> result = new ArrayList<>();
		result.add(start);
		for (QCategory category : matrix.getCategories())
		{
			if (axes.get(category) != axis)
				continue;
			int dimension = matrix.getAxisOf(category);
			List<XCoordinate> next = new ArrayList<>();
			for (XCoordinate partial : result)
				for (QItem item : category.getItems())
					if (!hideCollapsed || !collapsed.contains(item))
					{
						XCoordinate.Mutable coordinate = partial.mutableCopy();
						coordinate.setDimensionValue(dimension, item.getItemIndex());
						next.add(coordinate);
					}
			result = next;
		}
		return result;
	}
}

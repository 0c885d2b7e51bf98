// Stand-in for the host engine's matrix: ordered categories and cells keyed by their items.
package com.sytalin.engine.iapi;

import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.constraint.QInputCellConstraint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QInternalMatrix extends QInternalObject implements QMatrix
{
	public static final XPermission<QMatrix, QCategory> cCanSetDataItemCategory = XPermission.cFactory.create(QMatrix.class, QCategory.class,
			"SetDataItemCategory");

	private QInternalModel model;
	private final List<QInternalCategory> categories = new ArrayList<>();
	private final Map<List<QItem>, Object> cells = new HashMap<>();
	private final Map<List<QItem>, QInputCellConstraint> constraints = new HashMap<>();

	public QInternalMatrix()
	{
		super(null);
	}

	QInternalMatrix(String name, QInternalModel model, QInternalCategory... axes)
	{
		super(name);
		this.model = model;
		categories.addAll(Arrays.asList(axes));
	}

	@Override
	public QInternalModel getModel()
	{
		return model;
	}

	@Override
	public List<QInternalCategory> getCategories()
	{
		return categories;
	}

	public QInternalCategory getCategoryAt(int axis)
	{
		return categories.get(axis);
	}

	@Override
	public QInternalCategory getCategoryNamed(String categoryName)
	{
		for (QInternalCategory category : categories)
			if (category.getName().equals(categoryName))
				return category;
		throw new IllegalArgumentException("No category " + categoryName + " in " + name);
	}

	@Override
	public int getArity()
	{
		return categories.size();
	}

	@Override
	public int getAxisOf(QCategory category)
	{
		return categories.indexOf(category);
	}

	@Override
	public XCoordinate getSize()
	{
		return new XCoordinate(categories.stream().mapToInt(QInternalCategory::getItemCount).toArray());
	}

	@Override
	public XRange.Mutable getFullRange()
	{
		int[] max = categories.stream().mapToInt(c -> c.getItemCount() - 1).toArray();
		return new XRange.Mutable(new int[max.length], max);
	}

	private List<QItem> key(XCoordinate coordinate)
	{
		List<QItem> key = new ArrayList<>(categories.size());
		for (int axis = 0; axis < categories.size(); axis++)
			key.add(categories.get(axis).getItemAt(coordinate.getDimensionValue(axis)));
		return key;
	}

	@Override
	public QInternalCell getCell(XCoordinate coordinate)
	{
		return getCell(coordinate, new QInternalCell());
	}

	public QInternalCell getCell(XCoordinate coordinate, QInternalCell scratch)
	{
		return scratch.set(cells.get(key(coordinate)));
	}

	/**
	 * Sets a cell; values are numbers, strings, SubxDateTime dates, booleans, Throwable errors or
	 * null (empty).
	 */
	public void setValue(XCoordinate coordinate, Object value)
	{
		if (value == null)
			cells.remove(key(coordinate));
		else
			cells.put(key(coordinate), new QInternalCell(value).getObject());
		model.changed();
	}

	/**
	 * Sets the cells in range order (last axis fastest), one value each.
	 */
	public void setValues(Object... values)
	{
		Iterator<XCoordinate> coordinates = getFullRange().iterator();
		for (Object value : values)
			setValue(coordinates.next(), value);
	}

	@Override
	public void setValues(List<? extends XRange> ranges, IValueSetter setter)
	{
		setter.setValues((coordinate, value) -> {
			for (XRange range : ranges)
				if (contains(range, coordinate))
				{
					setValue(coordinate, value instanceof QInternalCell ? ((QInternalCell) value).getObject()
							: value.isEmpty() ? null : value.getStringRepresentation());
					return;
				}
		});
	}

	private static boolean contains(XRange range, XCoordinate coordinate)
	{
		for (int axis = 0; axis < coordinate.getArity(); axis++)
			if (coordinate.getDimensionValue(axis) < range.getMin(axis) || coordinate.getDimensionValue(axis) > range.getMax(axis))
				return false;
		return true;
	}

	@Override
	public void setCellValueConstraint(QInputCellConstraint constraint, XRange range)
	{
		for (XCoordinate coordinate : range)
			constraints.put(key(coordinate), constraint);
	}

	/**
	 * @return the constraint set on the cell, or null
	 */
	public QInputCellConstraint getCellValueConstraint(XCoordinate coordinate)
	{
		return constraints.get(key(coordinate));
	}

	@Override
	public QExpression parseExpression(String text)
	{
		return new QExpression(this, text);
	}

	public QExpression parseExpression(String prefix, String text, boolean formula, boolean quiet)
	{
		return new QExpression(this, text);
	}

	@Override
	public Object getEnvironment()
	{
		return model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> type)
	{
		return type.isInstance(this) ? (T) this : null;
	}
}

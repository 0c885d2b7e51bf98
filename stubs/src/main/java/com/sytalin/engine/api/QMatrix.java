// Stand-in for the host engine's matrix.
package com.sytalin.engine.api;

import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.property.IPropertyObject;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.sytalin.engine.api.constraint.QInputCellConstraint;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.util.List;

public interface QMatrix extends IPropertyObject.Mutable, IAdaptable
{
	IFactory<QMatrix> cFactory = QInternalMatrix::new;
	XPermission<QMatrix, QCategory> cCanConfigureCategory = XPermission.cFactory.create(QMatrix.class, QCategory.class, "ConfigureCategory");
	XPermission<QMatrix, Object> cCanSetInputConstraints = XPermission.cFactory.create(QMatrix.class, Object.class, "SetInputConstraints");

	String getName();

	String getUUID();

	QModel getModel();

	List<? extends QCategory> getCategories();

	QCategory getCategoryNamed(String name);

	int getArity();

	/**
	 * @return the axis of the category, or -1
	 */
	int getAxisOf(QCategory category);

	/**
	 * The item count of each axis.
	 */
	XCoordinate getSize();

	/**
	 * A new range over every cell.
	 */
	XRange.Mutable getFullRange();

	QCell getCell(XCoordinate coordinate);

	QExpression parseExpression(String text);

	Object getEnvironment();

	/**
	 * Lets the setter write cells; writes outside the ranges are ignored.
	 */
	void setValues(List<? extends XRange> ranges, IValueSetter setter);

	default boolean canSetValues(List<? extends XRange> ranges)
	{
		return true;
	}

	/**
	 * Sets the constraint on the values the cells of the range accept.
	 */
	void setCellValueConstraint(QInputCellConstraint constraint, XRange range);

	/**
	 * Changes up to endBatchUpdate count as one; the stand-in sends no change events to hold back.
	 */
	default void beginBatchUpdate(boolean undoable)
	{
	}

	default void endBatchUpdate(boolean undoable)
	{
	}
}

// Stand-in for the host engine's matrix.
package com.sytalin.engine.api;

import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.property.IPropertyObject;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.util.List;

public interface QMatrix extends IPropertyObject.Mutable, IAdaptable
{
	IFactory<QMatrix> cFactory = QInternalMatrix::new;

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
}

// Stand-in for the host engine's category (an axis of matrices).
package com.sytalin.engine.api;

import com.subx.general.core.api.factory.IFactory;
import com.sytalin.engine.iapi.QInternalCategory;

import java.util.List;

public interface QCategory extends QParentNode
{
	IFactory<QCategory> cFactory = QInternalCategory::new;

	boolean isDataItemCategory();

	/**
	 * The leaf items, groups walked in order.
	 */
	List<? extends QItem> getItems();

	int getItemCount();

	QItem getItemAt(int index);

	List<? extends QMatrix> getMatrices();

	QModel getModel();

	/**
	 * Whether items may be added; the stand-in's categories always allow it.
	 */
	default boolean canAddChildItem()
	{
		return true;
	}

	/**
	 * The advisor that shapes the category's items, or null; the stand-in has none.
	 */
	default Object getCategoryStructureAdvisor()
	{
		return null;
	}
}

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
}

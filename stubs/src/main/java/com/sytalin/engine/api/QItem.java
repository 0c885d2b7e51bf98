// Stand-in for the host engine's item of a category.
package com.sytalin.engine.api;

public interface QItem extends QNode
{
	/**
	 * The position on the category's axis.
	 */
	int getItemIndex();

	boolean isSummaryItem();

	boolean isLegalName(String name);

	void forceName(String name);
}

// Stand-in for the host's data link view of an item whose values are keys of a primary key category.
package com.sytalin.datalink.core.api;

import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QItem;

public interface QForeignKeyItem
{
	QItem getItem();

	/**
	 * @return the primary key category, or null when none is assigned
	 */
	QPrimaryKeyCategory getForeignKeyCategory();

	/**
	 * Points the item at the primary key category; null keeps the item a foreign key to none.
	 */
	default void setForeignKeyCategory(QPrimaryKeyCategory key)
	{
		getItem().set(DataTableKeys.cForeignKeyProperty, key == null ? "NONE" : key.getCategory().getUUID());
	}
}

// Stand-in for the host's data link view of an item whose values are keys of a primary key category.
package com.sytalin.datalink.core.api;

import com.sytalin.engine.api.QItem;

public interface QForeignKeyItem
{
	QItem getItem();

	/**
	 * @return the primary key category, or null when none is assigned
	 */
	QPrimaryKeyCategory getForeignKeyCategory();
}

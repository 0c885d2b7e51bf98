// Stand-in for the host's data table helpers for keys: only the members the plug-in calls.
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;

import java.util.ArrayList;
import java.util.List;

public final class DataSinkUtilities
{
	private DataSinkUtilities()
	{
	}

	/**
	 * The categories of the model that carry primary keys.
	 */
	public static List<QPrimaryKeyCategory> getPrimaryKeys(QModel model)
	{
		List<QPrimaryKeyCategory> keys = new ArrayList<>();
		for (QCategory category : model.getCategories())
		{
			QPrimaryKeyCategory key = category.getInterface(QPrimaryKeyCategory.class);
			if (key != null)
				keys.add(key);
		}
		return keys;
	}

	/**
	 * A constraint that accepts empty cells and the names of the category's items.
	 */
	public static QInputCellConstraintList createForeignKeyConstraint(QCategory category)
	{
		return QInputCellConstraintList.cFactory.create(value -> value.isEmpty()
				|| category.getItems().stream().anyMatch(item -> item.getName().equals(value.getStringRepresentation())));
	}
}

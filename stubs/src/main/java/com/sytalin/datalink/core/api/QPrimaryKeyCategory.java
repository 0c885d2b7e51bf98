// Stand-in for the host's data link view of a category that carries primary keys.
package com.sytalin.datalink.core.api;

import com.subx.general.data.core.api.DataType;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;

import java.util.List;

public interface QPrimaryKeyCategory
{
	QCategory getCategory();

	boolean isPrimaryKeyIn(QMatrix matrix);

	List<String> getPrimaryKeyColumnNames();

	List<DataType> getPrimaryKeyDataTypes();

	/**
	 * @return the label column's name, or null
	 */
	String getPrimaryLabelColumnName();

	/**
	 * Whether the key came with imported data; the stand-in's keys are all made in the model.
	 */
	default boolean isImported()
	{
		return false;
	}
}

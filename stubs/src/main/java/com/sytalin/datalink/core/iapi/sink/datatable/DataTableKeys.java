// Stand-in for the host's data table key properties and the key views they give categories and
// items.
package com.sytalin.datalink.core.iapi.sink.datatable;

import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.data.core.api.DataType;
import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class DataTableKeys
{
	public static final XAnonymousProperty<String> cPrimaryKeyProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.PrimaryKey", String.class);
	public static final XAnonymousProperty<String> cPrimaryKeyColumnsProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.PrimaryKeyColumns", String.class);
	public static final XAnonymousProperty<String> cPrimaryKeyTypesProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.PrimaryKeyTypes", String.class);
	public static final XAnonymousProperty<String> cPrimaryKeyLabelProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.PrimaryKeyLabel", String.class);
	public static final XAnonymousProperty<String> cPrimaryKeyMatricesProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.PrimaryKeyMatrices", String.class);
	public static final XAnonymousProperty<String> cForeignKeyProperty = XAnonymousProperty.cFactory.get("com.sytalin.datalink.ForeignKey", String.class);

	private DataTableKeys()
	{
	}

	private static Set<String> split(String text)
	{
		return text == null || text.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(text.split(",")));
	}

	public static void setPrimaryKeyInMatrix(QCategory category, QMatrix matrix, boolean primaryKey)
	{
		Set<String> matrices = split(category.get(cPrimaryKeyMatricesProperty));
		if (primaryKey)
			matrices.add(matrix.getUUID());
		else
			matrices.remove(matrix.getUUID());
		category.set(cPrimaryKeyMatricesProperty, matrices.isEmpty() ? null : String.join(",", matrices));
	}

	/**
	 * Removes the key settings from the category, and with items also the keys stamped on them.
	 */
	public static void clearPrimaryKeyProperties(QCategory category, boolean items)
	{
		category.set(cPrimaryKeyColumnsProperty, null);
		category.set(cPrimaryKeyTypesProperty, null);
		category.set(cPrimaryKeyLabelProperty, null);
		category.set(cPrimaryKeyMatricesProperty, null);
		if (items)
			for (QItem item : category.getItems())
				item.set(cPrimaryKeyProperty, null);
	}

	public static QPrimaryKeyCategory primaryKeyCategory(QCategory category)
	{
		return new QPrimaryKeyCategory()
		{
			@Override
			public QCategory getCategory()
			{
				return category;
			}

			@Override
			public boolean isPrimaryKeyIn(QMatrix matrix)
			{
				return split(category.get(cPrimaryKeyMatricesProperty)).contains(matrix.getUUID());
			}

			@Override
			public List<String> getPrimaryKeyColumnNames()
			{
				return new ArrayList<>(Arrays.asList(category.get(cPrimaryKeyColumnsProperty).split(",")));
			}

			@Override
			public List<DataType> getPrimaryKeyDataTypes()
			{
				String types = category.get(cPrimaryKeyTypesProperty);
				if (types == null)
					return getPrimaryKeyColumnNames().stream().map(name -> DataType.String).collect(Collectors.toList());
				return Arrays.stream(types.split(",")).map(DataType::valueOf).collect(Collectors.toList());
			}

			@Override
			public String getPrimaryLabelColumnName()
			{
				return category.get(cPrimaryKeyLabelProperty);
			}

			@Override
			public boolean equals(Object other)
			{
				return other instanceof QPrimaryKeyCategory && ((QPrimaryKeyCategory) other).getCategory() == category;
			}

			@Override
			public int hashCode()
			{
				return category.hashCode();
			}

			@Override
			public String toString()
			{
				return category.getName();
			}
		};
	}

	public static QForeignKeyItem foreignKeyItem(QItem item)
	{
		return new QForeignKeyItem()
		{
			@Override
			public QItem getItem()
			{
				return item;
			}

			@Override
			public QPrimaryKeyCategory getForeignKeyCategory()
			{
				String uuid = item.get(cForeignKeyProperty);
				for (QCategory category : item.getCategory().getModel().getCategories())
					if (category.getUUID().equals(uuid))
						return category.getInterface(QPrimaryKeyCategory.class);
				return null;
			}
		};
	}
}

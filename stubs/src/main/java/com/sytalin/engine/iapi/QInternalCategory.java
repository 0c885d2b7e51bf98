// Stand-in for the host engine's category.
package com.sytalin.engine.iapi;

import com.subx.general.core.api.factory.IFactory;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class QInternalCategory extends QInternalNode implements QCategory
{
	public static final IFactory<QInternalCategory> cFactory = QInternalCategory::new;

	QInternalModel model;
	private boolean dataItemCategory;

	public QInternalCategory()
	{
		this(null);
	}

	public QInternalCategory(String name)
	{
		super(name);
	}

	@Override
	public boolean isDataItemCategory()
	{
		return dataItemCategory;
	}

	/**
	 * Refused (IllegalArgumentException) when a permission manager denies it.
	 */
	public void setAsDataItemCategory(boolean value)
	{
		if (value && !QInternalMatrix.cCanSetDataItemCategory.checkPermission(null, this))
			throw new IllegalArgumentException("Cannot make " + name + " the data item category");
		dataItemCategory = value;
	}

	@Override
	public List<QInternalItem> getItems()
	{
		List<QInternalItem> items = new ArrayList<>();
		collect(this, items);
		return items;
	}

	private static void collect(QInternalNode node, List<QInternalItem> items)
	{
		for (QInternalNode child : node.children)
			if (child instanceof QInternalItem)
				items.add((QInternalItem) child);
			else
				collect(child, items);
	}

	@Override
	public int getItemCount()
	{
		return getItems().size();
	}

	@Override
	public QInternalItem getItemAt(int index)
	{
		return getItems().get(index);
	}

	@Override
	public List<QInternalMatrix> getMatrices()
	{
		return model == null ? List.of() : model.getMatrices().stream().filter(m -> m.getCategories().contains(this)).collect(Collectors.toList());
	}

	@Override
	public QInternalModel getModel()
	{
		return model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> type)
	{
		if (type == QPrimaryKeyCategory.class)
			return get(DataTableKeys.cPrimaryKeyColumnsProperty) == null ? null : (T) DataTableKeys.primaryKeyCategory(this);
		return super.getInterface(type);
	}
}

// Stand-in for the host engine's item.
package com.sytalin.engine.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QItem;

public class QInternalItem extends QInternalNode implements QItem
{
	private boolean summary;

	public QInternalItem(String name)
	{
		super(name);
	}

	@Override
	public int getItemIndex()
	{
		return getCategory().getItems().indexOf(this);
	}

	@Override
	public boolean isSummaryItem()
	{
		return summary;
	}

	public void setSummaryItem(boolean summary)
	{
		this.summary = summary;
	}

	@Override
	public boolean isLegalName(String newName)
	{
		return newName != null && !newName.isEmpty() && newName.indexOf('.') < 0
				&& parent.children.stream().noneMatch(sibling -> sibling != this && sibling.name.equals(newName));
	}

	@Override
	public void forceName(String newName)
	{
		name = newName;
		structureChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> type)
	{
		if (type == QForeignKeyItem.class)
			return get(DataTableKeys.cForeignKeyProperty) == null ? null : (T) DataTableKeys.foreignKeyItem(this);
		return super.getInterface(type);
	}
}

// Stand-in for the host engine's node base: name, UUID, parent, children and properties.
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;

import java.util.ArrayList;
import java.util.List;

public abstract class QInternalNode extends QInternalObject implements QNode
{
	protected QInternalNode parent;
	protected final List<QInternalNode> children = new ArrayList<>();

	protected QInternalNode(String name)
	{
		super(name);
	}

	@Override
	public QParentNode getParent()
	{
		return (QParentNode) parent;
	}

	@Override
	public List<QInternalNode> getChildren()
	{
		return children;
	}

	@Override
	public String getMinimalName(boolean inCategory)
	{
		String minimal = name;
		QInternalCategory category = getCategory();
		if (this != category && category != null)
		{
			long same = category.getItems().stream().filter(item -> item.getName().equals(name)).count();
			for (QInternalNode node = parent; same > 1 && node != category; node = node.parent)
				minimal = node.name + "." + minimal;
			if (inCategory)
				minimal = category.getName() + "." + minimal;
		}
		return minimal;
	}

	@Override
	public QInternalCategory getCategory()
	{
		QInternalNode node = this;
		while (node.parent != null)
			node = node.parent;
		return node instanceof QInternalCategory ? (QInternalCategory) node : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> type)
	{
		return type.isInstance(this) ? (T) this : null;
	}

	protected <N extends QInternalNode> N add(N child)
	{
		child.parent = this;
		children.add(child);
		structureChanged();
		return child;
	}

	public QInternalGroup addGroup(String groupName)
	{
		return add(new QInternalGroup(groupName));
	}

	public QInternalItem addItem(String itemName)
	{
		return add(new QInternalItem(itemName));
	}

	protected void structureChanged()
	{
		QInternalCategory category = getCategory();
		if (category != null && category.model != null)
			category.model.structureChanged();
	}

	@Override
	public String toString()
	{
		return getMinimalName(false);
	}
}

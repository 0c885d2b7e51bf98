// Stand-in for the host engine's group of items within a category.
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QParentNode;

public class QInternalGroup extends QInternalNode implements QParentNode
{
	public QInternalGroup(String name)
	{
		super(name);
	}
}

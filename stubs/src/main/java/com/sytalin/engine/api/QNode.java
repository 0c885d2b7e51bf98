// Stand-in for the host engine's model node (category, group or item).
package com.sytalin.engine.api;

import com.subx.general.core.api.adaptable.IAdaptable;
import com.subx.general.core.api.property.IHasName;
import com.subx.general.core.api.property.IPropertyObject;

import java.util.List;

public interface QNode extends IPropertyObject.Mutable, IAdaptable, IHasName.Single
{
	String getName();

	String getUUID();

	/**
	 * The shortest name that tells this node apart within its category; with inCategory the
	 * category name is put in front.
	 */
	String getMinimalName(boolean inCategory);

	QCategory getCategory();

	QParentNode getParent();

	List<? extends QNode> getChildren();
}

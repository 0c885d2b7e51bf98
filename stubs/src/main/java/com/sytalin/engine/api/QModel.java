// Stand-in for the host engine's model.
package com.sytalin.engine.api;

import com.subx.general.core.api.property.IPropertyObject;

import java.io.File;
import java.util.List;

public interface QModel extends IPropertyObject.Mutable
{
	String getName();

	String getUUID();

	List<? extends QMatrix> getMatrices();

	List<? extends QCategory> getCategories();

	/**
	 * Grows whenever categories, groups or items are added, removed or renamed.
	 */
	int getStructureVersion();

	File getFile();

	AuditTrail getAuditTrail();

	/**
	 * Calculation pauses until startCalculation; the stand-in does not calculate.
	 */
	default void stopCalculation()
	{
	}

	default void startCalculation()
	{
	}

	interface AuditTrail
	{
		boolean isAuditing();

		void postEvent(String event);
	}
}

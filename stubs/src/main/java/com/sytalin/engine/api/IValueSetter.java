// Stand-in for the host engine's batch cell writer: only the members the plug-in calls.
package com.sytalin.engine.api;

import com.subx.general.core.api.region.XCoordinate;

/**
 * Called by QMatrix.setValues to write cells within the ranges given there.
 */
public interface IValueSetter
{
	void setValues(QContext context);

	interface QContext
	{
		void setValue(XCoordinate coordinate, QValue value);
	}
}

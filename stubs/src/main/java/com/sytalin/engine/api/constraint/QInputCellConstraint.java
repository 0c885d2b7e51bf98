// Stand-in for the host engine's rule on the values a cell accepts: only the members the plug-in calls.
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QValue;

public interface QInputCellConstraint
{
	boolean accepts(QValue value);
}

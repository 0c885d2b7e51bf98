// Stand-in for the host engine's constraint that accepts every value: only the members the plug-in calls.
package com.sytalin.engine.api.constraint;

import com.subx.general.core.api.factory.IFactory;
import com.sytalin.engine.api.QValue;

public class QNoConstraint implements QInputCellConstraint
{
	public static final IFactory<QNoConstraint> cFactory = QNoConstraint::new;

	@Override
	public boolean accepts(QValue value)
	{
		return true;
	}
}

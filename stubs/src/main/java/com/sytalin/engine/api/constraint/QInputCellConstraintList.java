// Stand-in for the host engine's constraints of cells: a value must meet each one; only the members the plug-in calls.
package com.sytalin.engine.api.constraint;

import com.sytalin.engine.api.QValue;

import java.util.List;

public class QInputCellConstraintList implements QInputCellConstraint
{
	public static final Factory cFactory = new Factory();
	private final List<QInputCellConstraint> constraints;

	private QInputCellConstraintList(QInputCellConstraint... constraints)
	{
		this.constraints = List.of(constraints);
	}

	@Override
	public boolean accepts(QValue value)
	{
		return constraints.stream().allMatch(constraint -> constraint.accepts(value));
	}

	public static final class Factory
	{
		private Factory()
		{
		}

		public QInputCellConstraintList create(QInputCellConstraint... constraints)
		{
			return new QInputCellConstraintList(constraints);
		}
	}
}

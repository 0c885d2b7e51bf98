// Stand-in for the host's row filter of a projection by an expression: only the members the plug-in calls.
package com.sytalin.core.iapi.view.filter;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QValue;
import com.subx.general.core.api.region.XCoordinate;

/**
 * Keeps a row when the expression is true there. The constraint fixes the axes it does not leave
 * at Integer.MIN_VALUE; axes neither the row nor the constraint fix take their first item.
 */
public class QExpressionFilter
{
	public static final Factory cFactory = new Factory();
	private final XCoordinate constraint;
	private final QExpression expression;

	private QExpressionFilter(XCoordinate constraint, QExpression expression)
	{
		this.constraint = constraint;
		this.expression = expression;
	}

	public QExpression getExpression()
	{
		return expression;
	}

	/**
	 * @param row item indexes, Integer.MIN_VALUE on the axes the row leaves open
	 */
	public boolean accepts(XCoordinate row)
	{
		XCoordinate.Mutable at = row.mutableCopy();
		for (int axis = 0; axis < at.getArity(); axis++)
			if (constraint.getDimensionValue(axis) != Integer.MIN_VALUE)
				at.setDimensionValue(axis, constraint.getDimensionValue(axis));
			else if (at.getDimensionValue(axis) == Integer.MIN_VALUE)
				at.setDimensionValue(axis, 0);
		QValue value = expression.evaluate(at);
		return !value.isError() && value.getBooleanValue();
	}

	public static final class Factory
	{
		private Factory()
		{
		}

		public QExpressionFilter create(XCoordinate constraint, QExpression expression)
		{
			return new QExpressionFilter(constraint, expression);
		}
	}
}

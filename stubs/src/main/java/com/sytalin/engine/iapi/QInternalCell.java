// Stand-in for the host engine's cell: holds a number, string, date, boolean, error or nothing.
package com.sytalin.engine.iapi;

import com.subx.general.core.iapi.math.SubxDateTime;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QValue;

public class QInternalCell implements QCell, QValue
{
	private Object value;

	public QInternalCell()
	{
	}

	public QInternalCell(Object value)
	{
		set(value);
	}

	public QInternalCell set(Object value)
	{
		this.value = value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
		return this;
	}

	public Object getObject()
	{
		return value;
	}

	@Override
	public QValue getValue()
	{
		return this;
	}

	@Override
	public boolean isEmpty()
	{
		return value == null;
	}

	@Override
	public boolean isNumber()
	{
		return value instanceof Double;
	}

	@Override
	public boolean isString()
	{
		return value instanceof String;
	}

	@Override
	public boolean isDate()
	{
		return value instanceof SubxDateTime;
	}

	@Override
	public boolean isError()
	{
		return value instanceof Throwable;
	}

	@Override
	public double getNumberValue()
	{
		return isNumber() ? (Double) value : value instanceof Boolean ? ((Boolean) value ? 1 : 0) : 0;
	}

	@Override
	public SubxDateTime getDateValue()
	{
		return isDate() ? (SubxDateTime) value : null;
	}

	@Override
	public boolean getBooleanValue()
	{
		return value instanceof Boolean ? (Boolean) value : getNumberValue() != 0;
	}

	@Override
	public String getStringRepresentation()
	{
		if (value == null)
			return "";
		if (isNumber() && getNumberValue() == Math.rint(getNumberValue()) && !Double.isInfinite(getNumberValue()))
			return String.valueOf((long) getNumberValue());
		return isError() ? "#ERROR" : value.toString();
	}

	@Override
	public String toString()
	{
		return getStringRepresentation();
	}
}

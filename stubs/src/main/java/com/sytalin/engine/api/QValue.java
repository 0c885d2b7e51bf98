// Stand-in for the host engine's cell value.
package com.sytalin.engine.api;

import com.subx.general.core.iapi.math.SubxDateTime;

public interface QValue
{
	boolean isEmpty();

	boolean isNumber();

	boolean isString();

	boolean isDate();

	boolean isError();

	double getNumberValue();

	SubxDateTime getDateValue();

	boolean getBooleanValue();

	String getStringRepresentation();
}

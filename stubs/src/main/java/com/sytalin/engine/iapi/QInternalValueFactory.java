// Stand-in for the host engine's value parser: only the members the plug-in calls.
package com.sytalin.engine.iapi;

import com.sytalin.engine.api.QValue;

public class QInternalValueFactory
{
	public static final QInternalValueFactory cInstance = new QInternalValueFactory();

	/**
	 * A number when the text reads as one, else the text; empty text gives an empty value.
	 * 
	 * @param format the number format to read with; the stand-in reads plain numbers
	 * @param context where the value is read; unused by the stand-in
	 */
	public QValue createByParsing(String text, Object format, Object context)
	{
		if (text == null || text.isEmpty())
			return new QInternalCell();
		try
		{
			return new QInternalCell(Double.valueOf(text.trim()));
		}
		catch (NumberFormatException e)
		{
			return new QInternalCell(text);
		}
	}
}

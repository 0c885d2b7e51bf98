// Stand-in for the host framework's column data types.
package com.subx.general.data.core.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public enum DataType
{
	String(text -> text), Integer(text -> java.lang.Integer.valueOf(text.trim())), Double(text -> java.lang.Double.valueOf(text.trim())),
	Date(text -> new SimpleDateFormat("yyyy-MM-dd").parse(text.trim())),
	DateTime(text -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()));

	private final Parser parser;

	DataType(Converter converter)
	{
		this.parser = text -> {
			try
			{
				return text == null ? null : converter.convert(text);
			}
			catch (ParseException | RuntimeException e)
			{
				return null;
			}
		};
	}

	public boolean isNumeric()
	{
		return this == Integer || this == Double;
	}

	public Parser getParser()
	{
		return parser;
	}

	public interface Parser
	{
		/**
		 * @return the value, or null when the text can't be parsed
		 */
		Object parse(String text);
	}

	private interface Converter
	{
		Object convert(String text) throws ParseException;
	}
}

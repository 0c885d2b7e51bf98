// Stand-in for the host framework's string helpers.
package com.subx.general.core.iapi.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtilities
{
	private StringUtilities()
	{
	}

	/**
	 * Splits at each occurrence of the delimiter text.
	 */
	public static List<String> parse(String text, String delimiter)
	{
		return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(delimiter), -1)));
	}

	/**
	 * Splits at the separator outside quotes. With splitEverywhere false, separators inside
	 * parentheses or quotes are kept too.
	 */
	public static List<String> parse(String text, char separator, char quote, boolean splitEverywhere)
	{
		List<String> parts = new ArrayList<>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		int depth = 0;
		for (char c : text.toCharArray())
		{
			if (c == quote || c == '\'')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')')
				depth--;
			if (c == separator && !quoted && (splitEverywhere || depth == 0))
			{
				parts.add(part.toString());
				part.setLength(0);
			}
			else
				part.append(c);
		}
		parts.add(part.toString());
		return parts;
	}
}

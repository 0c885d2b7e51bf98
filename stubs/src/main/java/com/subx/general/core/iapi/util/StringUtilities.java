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
	 * Breaks the text into lines of at most width characters at spaces (a longer word keeps a line
	 * of its own), keeping at most maxLines lines; "..." ends text that was cut.
	 */
	public static String wordWrap(String text, int width, int maxLines)
	{
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1))
		{
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" "))
			{
				if (line.length() > 0 && line.length() + 1 + word.length() > width)
				{
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(line.length() > 0 ? " " : "").append(word);
			}
			lines.add(line.toString());
		}
		if (lines.size() > maxLines)
		{
			lines = new ArrayList<>(lines.subList(0, maxLines));
			lines.add("...");
		}
		return String.join("\n", lines);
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

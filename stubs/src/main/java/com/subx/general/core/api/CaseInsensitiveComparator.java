// Stand-in for the host framework's case-insensitive string order: only the members the plug-in calls.
package com.subx.general.core.api;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator<String>
{
	@Override
	public int compare(String a, String b)
	{
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}
}

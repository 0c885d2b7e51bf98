// Stand-in for the host framework's font preferences: only the members the plug-in calls.
package com.subx.general.core.api.preferences;

import java.awt.Font;

public final class FontDefaults
{
	private FontDefaults()
	{
	}

	public static Font getDefaultCodeFont()
	{
		return new Font(Font.MONOSPACED, Font.PLAIN, 12);
	}
}

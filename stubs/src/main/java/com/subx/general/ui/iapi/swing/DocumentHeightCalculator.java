// Stand-in for the host framework's wrapped-text size helper: only the members the plug-in calls.
package com.subx.general.ui.iapi.swing;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextArea;

public final class DocumentHeightCalculator
{
	private DocumentHeightCalculator()
	{
	}

	/**
	 * The size of the text wrapped at words to the given width.
	 */
	public static Dimension calculatePreferredSize(String text, Font font, int width)
	{
		JTextArea area = new JTextArea(text == null ? "" : text); //$NON-NLS-1$
		area.setFont(font);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setSize(width, Short.MAX_VALUE);
		return new Dimension(width, area.getPreferredSize().height);
	}
}

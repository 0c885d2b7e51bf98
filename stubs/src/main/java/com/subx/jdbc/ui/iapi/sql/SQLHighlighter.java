// Stand-in for the host framework's SQL highlighter: marks SQL keywords, only the members the plug-in calls.
package com.subx.jdbc.ui.iapi.sql;

import com.subx.jdbc.core.iapi.SQLUtilities;

import java.awt.Color;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public final class SQLHighlighter
{
	private static final Pattern cWord = Pattern.compile("[A-Za-z_]+"); //$NON-NLS-1$

	private SQLHighlighter()
	{
	}

	/**
	 * Marks the keywords of the text component's SQL again after every edit.
	 */
	public static void setup(JTextComponent text)
	{
		Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(new Color(0xDCE6FA));
		Runnable mark = () -> {
			for (Highlighter.Highlight highlight : text.getHighlighter().getHighlights())
				if (highlight.getPainter() == painter)
					text.getHighlighter().removeHighlight(highlight);
			try
			{
				Matcher matcher = cWord.matcher(text.getDocument().getText(0, text.getDocument().getLength()));
				while (matcher.find())
					if (SQLUtilities.getSQLKeywords().contains(matcher.group().toUpperCase(Locale.ROOT)))
						text.getHighlighter().addHighlight(matcher.start(), matcher.end(), painter);
			}
			catch (BadLocationException e)
			{
				// the text changed meanwhile; the next edit marks again
			}
		};
		text.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				SwingUtilities.invokeLater(mark);
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				SwingUtilities.invokeLater(mark);
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
	}
}

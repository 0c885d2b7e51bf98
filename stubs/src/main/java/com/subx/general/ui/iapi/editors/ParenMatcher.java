// Stand-in for the host framework's bracket matcher: only the members the plug-in calls.
package com.subx.general.ui.iapi.editors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Marks a parenthesis just before the caret and the one that matches it.
 */
public class ParenMatcher implements CaretListener
{
	private final JTextComponent text;
	private final Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(Color.LIGHT_GRAY);
	private final List<Object> marks = new ArrayList<>();

	public ParenMatcher(JTextComponent text)
	{
		this.text = text;
		text.addCaretListener(this);
	}

	@Override
	public void caretUpdate(CaretEvent e)
	{
		for (Object mark : marks)
			text.getHighlighter().removeHighlight(mark);
		marks.clear();
		try
		{
			String s = text.getDocument().getText(0, text.getDocument().getLength());
			int start = e.getDot() - 1;
			if (start < 0 || start >= s.length() || (s.charAt(start) != '(' && s.charAt(start) != ')'))
				return;
			char open = s.charAt(start);
			int step = open == '(' ? 1 : -1;
			int depth = 0;
			for (int i = start; i >= 0 && i < s.length(); i += step)
			{
				if (s.charAt(i) == open)
					depth++;
				else if (s.charAt(i) == '(' || s.charAt(i) == ')')
					depth--;
				if (depth == 0)
				{
					marks.add(text.getHighlighter().addHighlight(start, start + 1, painter));
					marks.add(text.getHighlighter().addHighlight(i, i + 1, painter));
					return;
				}
			}
		}
		catch (BadLocationException ex)
		{
			// the text changed meanwhile; the next caret move marks again
		}
	}
}

// Stand-in for the host's expression editor: a text field that parses what is typed, only the members the plug-in calls.
package com.sytalin.ui.internal.spreadsheet;

import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.internal.general.ModelFrame;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.TextField;

import java.awt.BorderLayout;

/**
 * Each edit writes the text parsed in the matrix, or null when the text is blank.
 */
public class ExpressionPanel extends UpdatablePanel
{
	/**
	 * @param formula whether the text is a formula rather than a plain expression
	 * @param columns the width of the text field in columns
	 */
	public ExpressionPanel(AbstractInspectorAction<QExpression> action, ModelFrame frame, QMatrix matrix, boolean formula, int columns)
	{
		super(new BorderLayout());
		TextField text = new TextField(new ValueAction<>(() -> action.getValue() == null ? null : action.getValue().getText(),
				s -> action.setValue(s == null || s.isBlank() ? null : matrix.parseExpression(s))), true);
		text.setColumns(columns);
		add(text, BorderLayout.CENTER);
	}

	/**
	 * The stand-in's model frame puts no cell names in the text, so there is nothing to track.
	 */
	public void setTrackSelection(boolean track)
	{
	}
}

// Stand-in for part of the host framework's text widgets: ties a text component to its inspector action.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Every edit is written at once; update() shows the value read, unless the text already holds it.
 */
final class TextBinding<T> implements DocumentListener
{
	private final JTextComponent text;
	private final AbstractInspectorAction<T> action;
	private final Supplier<String> shown;
	private final Consumer<String> written;
	private boolean updating;

	TextBinding(JTextComponent text, AbstractInspectorAction<T> action, Supplier<String> shown, Consumer<String> written)
	{
		this.text = text;
		this.action = action;
		this.shown = shown;
		this.written = written;
		text.getDocument().addDocumentListener(this);
	}

	void update()
	{
		action.update();
		text.setEnabled(action.isEnabled());
		String value = shown.get();
		if (!Objects.equals(value == null ? "" : value, text.getText())) //$NON-NLS-1$
		{
			updating = true;
			try
			{
				text.setText(value);
			}
			finally
			{
				updating = false;
			}
		}
	}

	private void write()
	{
		if (updating)
			return;
		written.accept(text.getText());
		SwingUtilities.invokeLater(() -> UpdatablePanel.updateAncestors(text));
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		write();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		write();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		// attribute changes leave the text as it is
	}
}

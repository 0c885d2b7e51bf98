// Stand-in for the host framework's styled text widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import javax.swing.JTextPane;

public class RichTextArea extends JTextPane implements IUpdatable, IWidget<String>
{
	private final TextBinding<String> binding;

	public RichTextArea(AbstractInspectorAction<String> action, boolean editable)
	{
		binding = new TextBinding<>(this, action, action::getValue, action::setValue);
		setEditable(editable);
	}

	@Override
	public void update()
	{
		binding.update();
	}
}

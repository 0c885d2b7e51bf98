// Stand-in for the host framework's text area widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import javax.swing.JTextArea;

public class TextArea extends JTextArea implements IUpdatable, IWidget<String>
{
	private final TextBinding<String> binding;

	/**
	 * A text area without an action: update() leaves it as it is.
	 */
	public TextArea()
	{
		binding = null;
	}

	public TextArea(AbstractInspectorAction<String> action, boolean editable)
	{
		binding = new TextBinding<>(this, action, action::getValue, action::setValue);
		setEditable(editable);
	}

	@Override
	public void update()
	{
		if (binding != null)
			binding.update();
	}
}

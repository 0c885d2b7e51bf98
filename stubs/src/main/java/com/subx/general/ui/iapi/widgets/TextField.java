// Stand-in for the host framework's text field widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;

import javax.swing.JTextField;

public class TextField extends JTextField implements IUpdatable, IWidget<String>
{
	private final TextBinding<String> binding;

	public TextField(AbstractInspectorAction<String> action, boolean editable)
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

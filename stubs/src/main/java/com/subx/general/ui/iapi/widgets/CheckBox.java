// Stand-in for the host framework's check box widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox implements IUpdatable, IWidget<Boolean>
{
	private final AbstractInspectorAction<Boolean> action;

	public CheckBox(AbstractInspectorAction<Boolean> action)
	{
		super(action.getName());
		this.action = action;
		addActionListener(e -> {
			action.setValue(isSelected());
			UpdatablePanel.updateAncestors(this);
		});
	}

	@Override
	public void update()
	{
		action.update();
		setEnabled(action.isEnabled());
		setSelected(Boolean.TRUE.equals(action.getValue()));
		setToolTipText(action.getTooltip());
	}
}

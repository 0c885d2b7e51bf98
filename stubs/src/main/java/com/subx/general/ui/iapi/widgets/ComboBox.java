// Stand-in for the host framework's combo box widget: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.api.widgets.UpdatablePanel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Shows the options and value its action reads; a choice is written to the action.
 */
public class ComboBox<T> extends JComboBox<T> implements IUpdatable, IWidget<T>
{
	private final AbstractInspectorAction<T> action;
	private boolean ensureOptionPresent = true;
	private boolean updating;

	public ComboBox(AbstractInspectorAction<T> action)
	{
		this(action, false);
	}

	@SuppressWarnings("unchecked")
	public ComboBox(AbstractInspectorAction<T> action, boolean editable)
	{
		this.action = action;
		setEditable(editable);
		addActionListener(e -> {
			if (!updating)
			{
				action.setValue((T) getSelectedItem());
				UpdatablePanel.updateAncestors(this);
			}
		});
	}

	/**
	 * @param ensure whether a value missing from the options is added to them
	 */
	public void setEnsureOptionPresent(boolean ensure)
	{
		ensureOptionPresent = ensure;
	}

	@Override
	public void update()
	{
		updating = true;
		try
		{
			action.update();
			setEnabled(action.isEnabled());
			T value = action.getValue();
			Collection<? extends T> options = action.getOptions();
			List<T> items = new ArrayList<>();
			if (options != null)
				items.addAll(options);
			else
				for (int i = 0; i < getItemCount(); i++)
					items.add(getItemAt(i));
			if (ensureOptionPresent && value != null && !items.contains(value))
				items.add(value);
			List<T> shown = new ArrayList<>();
			for (int i = 0; i < getItemCount(); i++)
				shown.add(getItemAt(i));
			if (!shown.equals(items))
			{
				DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
				for (T item : items)
					model.addElement(item);
				setModel(model);
			}
			setSelectedItem(value);
		}
		finally
		{
			updating = false;
		}
	}
}

// Stand-in for the host framework's tool bar button with a pull-down menu: only the members the plug-in calls.
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A click runs the inspector action; a press on the button's right edge, or a popup trigger,
 * shows the pull-down menu.
 */
public class InspectorToolBarPulldownButton extends JButton
{
	protected JPopupMenu popup;
	private AbstractInspectorAction<?> inspectorAction;

	public InspectorToolBarPulldownButton()
	{
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || e.getX() > getWidth() - 12)
					showPopup();
			}
		});
	}

	/**
	 * @param config the button's settings from the tool bar definition
	 */
	public void configure(Map<String, Object> config, IActionContext context)
	{
	}

	public AbstractInspectorAction<?> getInspectorAction()
	{
		return inspectorAction;
	}

	public void setInspectorAction(AbstractInspectorAction<?> action)
	{
		inspectorAction = action;
		setAction(action);
	}

	public void showPopup()
	{
		if (popup != null)
			popup.show(this, 0, getHeight());
	}

	public void wireActions(IActionContext context)
	{
		if (inspectorAction != null)
			inspectorAction.update();
	}

	public void unwireActions()
	{
	}
}

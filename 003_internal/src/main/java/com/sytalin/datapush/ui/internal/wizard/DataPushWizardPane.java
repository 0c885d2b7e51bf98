/*
 * Base for the data push wizard pages. Each page holds the page that follows it, forming a chain
 * that ends at a null next pane. It keeps a list of updatables that are refreshed whenever the
 * page updates. It also offers a read-only help text area sized to the parent width, typed access
 * to the wizard context and its config, and a cap on preferred height.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushConfig;
import com.subx.general.ui.api.actions.IUpdatable;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.wizard.WizardPane;
import com.subx.general.ui.iapi.swing.DocumentHeightCalculator;
import com.subx.general.ui.iapi.widgets.TextArea;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.border.EmptyBorder;

/**
 * Base class for combining common functionality
 */

public abstract class DataPushWizardPane extends WizardPane
{
	/**
	 * Fallback width for laying out help text while the parent has no usable width.
	 */
	protected static int sMagicWidth = 450;
	protected static final String sMigLayoutConstraint = "insets 0 0 5 0";
	protected static final String sHelpAreaConstraint = "wmin 20,growx,growy,wrap";

	protected DataPushWizardPane next;
	/**
	 * Filled by addAction and add(ValidationWidget, ...). Each entry is updated after
	 * super._update in _update.
	 */
	private List<IUpdatable> actions = new ArrayList<>();

	protected DataPushWizardPane(DataPushWizardPane nextPane)
	{
		next = nextPane;
		setBorder(new EmptyBorder(2, 2, 7, 2));
	}

	public WizardPane getNextPane() 
	{
		return next;
	}

	/**
	 * Registers an action so it is updated together with the pane, enabling or disabling it.
	 * @param action Some action used on the pane.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addAction(AbstractSubxAction action)
	{
		((List) actions).add(action);
	}

	// derived classes should ensure calls use addAction (or that they already know what they're doing)
	protected void add(ValidationWidget widget, Object id)
	{
		// Adds the widget to the layout and also registers it, so it is updated whenever the page
		// is.
		super.add(widget,id);
		actions.add(widget);
	}	
	

	@Override
	protected void _update()
	{
		super._update();
		for(IUpdatable action :  actions)
			action.update();
	}

	public TextArea getHelpArea(String text)
	{
		TextArea area = new TextArea()
		{
			private String cacheText = null;
			private int cachedParentWidth = -1;
			@Override
			public Dimension getPreferredSize()
			{
				// The size is recomputed when the text changed, there is no parent, or the parent
				// width differs from the cached width. For example, at a parent width of 600, the
				// second call returns the stored size.
				if (!Objects.equals(getText(), cacheText) || getParent() == null
						|| getParent().getWidth() != cachedParentWidth)
				{
					cacheText = getText();
					// A width of 0 or 1, or no parent, falls back to sMagicWidth, 450.
					if (getParent() != null && getParent().getWidth() > 1)
					{
						cachedParentWidth = getParent().getWidth();
					}
					else
					{
						cachedParentWidth = sMagicWidth;
					}

					Dimension d = DocumentHeightCalculator.calculatePreferredSize(getText(), getFont(),
							cachedParentWidth);
					// Storing the size makes super.getPreferredSize return it on the cached path.
					setPreferredSize(d);
					return d;
				}
				else
				{
					return super.getPreferredSize();
				}
			}
		};
		area.setBorder(BorderFactory.createEmptyBorder());
		// Matching the page background makes the area read as plain text.
		area.setBackground(getBackground());
		area.setWrapStyleWord(true);
		area.setLineWrap(true);
		area.setEditable(false);
		area.setText(text);
		return area;
	}

	@Override
	public DataPushWizlet getWizardContext()
	{
		// The context must be a DataPushWizlet, or this cast throws a ClassCastException.
		return (DataPushWizlet) super.getWizardContext();
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// Caps the height at 400. For example, 650 becomes 400 and 300 stays 300.
		size.height = Math.min(size.height, 400);
		return size;
	}
	
	
	protected QDataPushConfig getConfig()
	{
		// Returns null until a wizard context has been set.
		if(getWizardContext() == null)
			return null;
		else
		    return getWizardContext().getConfig();
	}
}

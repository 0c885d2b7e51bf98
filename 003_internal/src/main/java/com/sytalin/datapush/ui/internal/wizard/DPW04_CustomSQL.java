/*
 * Builds the wizard page for SQL that runs before and after a push, shown as two code editors in a
 * vertical split. Each editor is bound through an inspector action to the pre- or post-SQL of the
 * shared config. DPW05_OptionsPane is the next pane.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.subx.general.core.api.preferences.FontDefaults;
import com.subx.general.core.iapi.util.ObjectUtilities;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.iapi.editors.ParenMatcher;
import com.subx.general.ui.iapi.widgets.RichTextArea;
import com.subx.jdbc.ui.iapi.sql.SQLHighlighter;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import net.miginfocom.swing.MigLayout;

public class DPW04_CustomSQL extends DataPushWizardPane
{

	DPW04_CustomSQL()
	{
		super(new DPW05_OptionsPane());
		setLayout(new MigLayout(sMigLayoutConstraint));

		String helpMessage = Messages.getString("DPW04_CustomSQL_Instructions");
		add(getHelpArea(helpMessage), sHelpAreaConstraint);

		JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		JPanel top = new JPanel(new MigLayout("insets 0", "[fill]", "[]5[fill]"));
		top.add(new JLabel(Messages.getString("DPW04_CustomSQL_PrePushLineLabel")),
				"gapy 5,gapx 2,pushx,growx,wrap");
		AbstractSimpleInspectorAction<String>	action = new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				// An empty Optional is shown as null, which gives an empty editor.
				return getConfig().getPreSql().orElse(null);
			}

			@Override
			public void setValue(String value)
			{
				getConfig().setPreSql(value);
			}
		};

		top.add( new JScrollPane( new SQLTextArea(action) ), "pushx,growx,pushy,growy" );
		splitter.setTopComponent(top);

		JPanel bottom = new JPanel(new MigLayout("insets 0", "[fill]", "[]5[fill]"));
		bottom.add(new JLabel(Messages.getString("DPW04_CustomSQL_PostPushLineLabel")), //$NON-NLS-1$
				"gapy 5,gapx 2,pushx,growx,wrap"); //$NON-NLS-1$
		action = new AbstractSimpleInspectorAction<String>()
		{
			@Override
			public String getValue()
			{
				return getConfig().getPostSql().orElse(null);
			}

			@Override
			public void setValue(String value)
			{
				// Post-push SQL goes through ObjectUtilities.getStringValue before it is stored,
				// while pre-push SQL is stored as given.
				getConfig().setPostSql(ObjectUtilities.getStringValue(value));
			}
		};
        bottom.add( new JScrollPane( new SQLTextArea(action) ), "pushx,growx,pushy,growy" );
		splitter.setBottomComponent(bottom);

		add(splitter, "pushx,growx,pushy,growy");
		// A weight of 0.5 shares extra height evenly between the two editors.
		splitter.setResizeWeight(0.5);

	}

	/**
	 * Editor with the default code font, SQL highlighting and parenthesis matching.
	 */
	private class SQLTextArea extends RichTextArea
	{
		public SQLTextArea( AbstractInspectorAction<String> action)
		{
			super(action, true);
			setFont(FontDefaults.getDefaultCodeFont());
			SQLHighlighter.setup(this);
			new ParenMatcher(this);
		}

		/**
		 * Grows to at least the size of the parent viewport. For example, a preferred size of
		 * 200x80 in a 500x300 viewport becomes 500x300, so the editor always fills the visible
		 * area.
		 */
		@Override
		public Dimension getPreferredSize()
		{
			Dimension d = super.getPreferredSize();
			if (getParent() != null)
			{
				final Dimension p = getParent().getSize();
				d.width = Math.max(d.width, p.width);
				d.height = Math.max(d.height, p.height);
			}
			return d;

		}

		/**
		 * Not tracking the viewport width lets long lines widen the area, and the scroll pane then
		 * scrolls horizontally.
		 */
		@Override
		public boolean getScrollableTracksViewportWidth()
		{
			return false;
		}
	}
}

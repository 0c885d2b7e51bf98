/*
 * Combo box that lists primary-key categories and shows each one as its category name plus its key
 * column or columns, with a label for null (no category).
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.subx.general.ui.api.actions.swing.AbstractInspectorAction;
import com.subx.general.ui.iapi.widgets.AbstractDefaultListCellRenderer;
import com.subx.general.ui.iapi.widgets.ComboBox;

import java.text.MessageFormat;
import java.util.List;

public class PrimaryKeyComboBox extends ComboBox<QPrimaryKeyCategory>
{

	public PrimaryKeyComboBox(AbstractInspectorAction<QPrimaryKeyCategory> action)
	{
		super(action);
		// Presumably lets the current value be one not in the option list, since the flag is
		// switched off.
		setEnsureOptionPresent(false);
		setRenderer(new AbstractDefaultListCellRenderer<QPrimaryKeyCategory>()
		{
			@Override
			protected String getDisplayString(QPrimaryKeyCategory value)
			{
				return getRendererValue(value);
			}
		});
	}

	/**
	 * Two or more key columns are shown in List.toString form, for example "Region from key '[a,
	 * b]'". In MessageFormat, the doubled apostrophes print as single quotes.
	 */
	public static String getRendererValue(QPrimaryKeyCategory value)
	{
		if (value == null)
		{
			return Messages.getString("PrimaryKeyComboBox_UnassignedCategory"); //$NON-NLS-1$
		}
		List<String> primaryKeyColumnNames = value.getPrimaryKeyColumnNames();
		String keyColumnName = primaryKeyColumnNames.size() == 1 ? primaryKeyColumnNames.get(0) : primaryKeyColumnNames.toString();
		return MessageFormat.format("{0} from key ''{1}''", value.getCategory().getName(), keyColumnName); //$NON-NLS-1$
	}
}

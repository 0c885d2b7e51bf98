/*
 * Shows a validation marker in a table cell, reusing one widget for every cell. Each render call
 * stores that row's column object and calls update(). A primary-key column gets a key icon. Any
 * other column takes the widget's normal path, where the source below asks the owning pane's
 * config to validate the column.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QPrimaryKeyColumn;
import com.sytalin.datapush.ui.internal.Images;

import java.awt.Component;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColumnValidationCellRenderer extends ValidationWidget implements TableCellRenderer {

	DataPushWizardPane parent;
	QDataPushColumn column;
	
	@SuppressWarnings("serial")
	public ColumnValidationCellRenderer(DataPushWizardPane parent) {
		super(null);
		this.parent = parent;
		
		// Reports an error only when a column is set and the config returns at least one message.
		// Messages are joined with a space and a newline, so errors "a" and "b" become "a \nb".
		source = new IValidationSource() {

			@Override
			public Validation validate() {
				if (column != null) {
					List<String> errorConditions = ColumnValidationCellRenderer.this.parent.getConfig().validate(column);
					if (errorConditions.size() > 0)
						return new Validation(Validation.Type.Error, errorConditions.stream().collect(Collectors.joining(" \n")));
				}
				return null;
			}
			
		};
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// One instance serves every row, so non-column values must reset the field to null before
		// update() runs.
		if (value instanceof QDataPushColumn)
			this.column = (QDataPushColumn) value;
		else
			this.column = null;
		
		update();
		return this;
	}

	@Override
	public void update() {
		if (column instanceof QPrimaryKeyColumn && ((QPrimaryKeyColumn)column).isKey()) {
			setIcon(Images.instance().getIcon("PrimaryKey_16.png"));
			setToolTipText(null);
			validation = new Validation(Validation.Type.Warning, "Column is primary key");
		} else {
			super.update();
		}
	}
	
	

}

/*
 * A wizard page for the destination schema and table name and for per-column settings: column
 * name, data type and whether the column is included. The column list is loaded from the config on
 * each transition into the page, and the table model reads and edits those column objects
 * directly. Advancing needs a non-empty table name, at least one included column and no validation
 * messages for any column. The page builds the filter page and passes it to its superclass as the
 * next page.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.subx.general.core.iapi.util.ObjectUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.editors.TextCellEditor;
import com.subx.general.ui.iapi.widgets.LabelLine;
import com.subx.general.ui.iapi.widgets.TextField;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class DPW02_ColumnConfigPane extends DataPushWizardPane {
	
	/**
	 * Null until willTransitionTo loads it; while null the table shows no rows and allColumnsValid
	 * returns false.
	 */
	protected List<QDataPushColumn> columns;
	
	TableModel model;
	JTable table;
	
	protected DPW02_ColumnConfigPane() {
		super(new DPW02a_DataPushFilterPane());

		setLayout(new MigLayout("insets 0 0 5 0"));
		
		add(getHelpArea(Messages.getString("DPW02_ColumnConfigPane_Instructions")), "wmin 20,growx,growy,wrap");
		
		add(new LabelLine(Messages.getString("DPW02_ColumnConfigPane_DestinationTableLabel")), "gaptop 10,growx, pushx, wrap");

		JPanel inner = new UpdatablePanel(new MigLayout("insets 0"));
		
		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_SchemaNameLabel")), "pushx 0");
		// The getter turns an absent schema into null and returns null when there is no config;
		// the setter assumes a config is attached.
		inner.add(new TextField(new ValueAction<>(() -> getConfig() != null ? getConfig().getSchema().orElse(null) : null, s -> getConfig().setSchema(s)), true), "growx,pushx 100");
		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_OptionalLabel")), "wrap");

		inner.add(new JLabel(Messages.getString("DPW02_ColumnConfigPane_TableLabel")), "pushx 0");
		inner.add(new TextField(new ValueAction<>(() -> getConfig() != null ? getConfig().getTable() : null, t -> getConfig().setTable(t)), true), "growx,pushx 100");
		String unspecifiedTableName = Messages.getString("DPW02_TableAndCustomFields_4");
		// Shows an error while the table name is null or empty, the same condition that canAdvance
		// checks.
		inner.add(new ValidationWidget(() -> {
			if (getConfig().getTable() == null || getConfig().getTable().length() == 0)
				return new Validation(Validation.Type.Error, unspecifiedTableName);
			else
				return null;
		}), "w 17!,wrap");
		
		add(inner, "gap 10,growx,pushx,wrap");
		
		add(new LabelLine("Columns"), "gaptop 10,growx, pushx, wrap");
		
		model = new TableModel();
		table = new JTable(model);
		
		// Runs while columns is still null, so the table starts with headers and editors but no
		// rows.
		updateModel();
		
		add(new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "gap 10, pushx, growx, pushy, growy, wrap");
	}
	
	@Override
	public void willTransitionTo(boolean next) {
		// Reloads the columns from the config each time the page is entered, then rebuilds the
		// table when the model exists.
		columns = getConfig().getColumnConfigurations();
		if (model != null)
			updateModel();
		super.willTransitionTo(next);
	}
	
	@Override
	protected void _update() {
		super._update();
		// Marks every row changed so the validation icons and checkboxes redraw; with no rows the
		// range is 0 to -1.
		model.fireTableRowsUpdated(0, model.getRowCount() - 1);
	}
	
	/**
	 * The structure change recreates the JTable's columns, so all headers, widths, renderers and
	 * editors are set again here. Column 3 edits the data type through a SwingX combo-box editor
	 * listing every DataType value.
	 */
	private void updateModel() {
		model.update();
		table.getColumnModel().getColumn(0).setHeaderValue(" ");
		table.getColumnModel().getColumn(0).setCellRenderer(new ColumnValidationCellRenderer(this));
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		table.getColumnModel().getColumn(0).setMinWidth(20);
		table.getColumnModel().getColumn(1).setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column1Label"));
		table.getColumnModel().getColumn(2).setCellEditor(new TextCellEditor());
		table.getColumnModel().getColumn(2).setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column2Label"));
		table.getColumnModel().getColumn(3).setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column3Label"));
		JComboBox<DataType> box = new JComboBox<>(DataType.values());
		ComboBoxCellEditor cellEditor = new ComboBoxCellEditor(box);
		// Guard against re-entrant stopCellEditing() calls triggered by the combo box action.
		box.setAction(new AbstractAction() {
			boolean firing = false;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!firing) {
					firing = true;
					// Picking an item commits the edit at once, without waiting for focus to leave
					// the cell.
					cellEditor.stopCellEditing();
					firing = false;
				}
			}
		});
		table.getColumnModel().getColumn(3).setCellEditor(cellEditor);
		table.getColumnModel().getColumn(4).setHeaderValue(Messages.getString("DPW02_ColumnConfigPane_Column4Label"));
		table.getColumnModel().getColumn(4).setMaxWidth(50);
		table.getColumnModel().getColumn(4).setMinWidth(20);
		UIUtilities.setPreferredTableRowHeight(table);
	}
	
	@Override
	public boolean canAdvance() {
		return super.canAdvance() && allColumnsValid() &&
				getConfig().getTable() != null && getConfig().getTable().length() > 0;
	}
	
	/**
	 * Every column is validated, whether included or not, and the first one with messages fails
	 * the check. Example: three valid columns with none included still return false, because
	 * columnCount stays 0.
	 */
	private boolean allColumnsValid() {
		QDataPushConfig config = getConfig();
		if (columns == null)
			return false;
		int columnCount = 0;
		for (QDataPushColumn column : columns) {
			if (column.isIncluded()) columnCount++;
			if (config.validate(column).size() > 0)
				return false;
		}
		return columnCount > 0;
	}
	
	protected boolean isIncluded(QDataPushColumn column) {
		return column.isIncluded();
	}
	
	/**
	 * Changing the include flag refreshes the whole pane, so canAdvance and the icons reflect the
	 * new count.
	 */
	protected void setIncluded(QDataPushColumn column, boolean include) {
		column.setIncluded(include);
		update();
	}
	
	private class TableModel extends AbstractTableModel {
		
		/**
		 * Fixed column positions that getValueAt, isCellEditable and setValueAt share; they must
		 * match the order set up in updateModel.
		 */
		private static final int INCLUDE_COLUMN = 4;
		private static final int DATA_TYPE_COLUMN = 3;
		private static final int COLUMN_NAME_COLUMN = 2;
		private static final int FIELD_NAME_COLUMN = 1;
		private static final int VALIDATION_COLUMN = 0;	

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public int getRowCount() {
			if (columns == null)
				return 0;
			return columns.size();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Reporting Boolean makes the JTable draw and edit the include column as a checkbox.
			if (columnIndex == INCLUDE_COLUMN)
				return Boolean.class;
			return super.getColumnClass(columnIndex);
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			QDataPushColumn column = columns.get(rowIndex);
			if (columnIndex == VALIDATION_COLUMN)
				return column;
			else if (columnIndex == FIELD_NAME_COLUMN)
				return column.getName();
			else if (columnIndex == COLUMN_NAME_COLUMN)
				return column.getColumnName();
			else if (columnIndex == DATA_TYPE_COLUMN)
				return column.getDataType();
			else if (columnIndex == INCLUDE_COLUMN)
				return isIncluded(column);
			return null;
		}

		public void update() {
			fireTableStructureChanged();
		}

		/**
		 * The field name is read-only; column name, data type and include flag can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == VALIDATION_COLUMN)
				return false;
			else if (columnIndex == FIELD_NAME_COLUMN)
				return false;
			else if (columnIndex == COLUMN_NAME_COLUMN)
				return true;
			else if (columnIndex == DATA_TYPE_COLUMN)
				return true;
			else if (columnIndex == INCLUDE_COLUMN)
				return true;
			else
				throw new RuntimeException("Invalid column");
		}

		/**
		 * The include flag goes through setIncluded, and the data-type cell expects a DataType
		 * from the combo editor; any other column index throws.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			QDataPushColumn column = columns.get(rowIndex);
			if (columnIndex == COLUMN_NAME_COLUMN)
				column.setColumnName(ObjectUtilities.getStringValue(value));
			else if (columnIndex == DATA_TYPE_COLUMN)
				column.setDataType((DataType) value);
			else if (columnIndex == INCLUDE_COLUMN)
				setIncluded(column, ObjectUtilities.getBooleanValue(value));
			else
				throw new RuntimeException("Invalid column " + columnIndex);
			DPW02_ColumnConfigPane.this.update();
		}
	}

}

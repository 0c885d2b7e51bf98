/*
 * A wizard page where the user picks a primary-key category and a data-item category from the
 * config's matrix, and edits the config's list of custom fields. Each combo box lists the matrix
 * categories sorted without regard to case. It leaves out the category currently chosen in the
 * other box and puts a "no category" entry first, which maps to null. The custom-field table reads
 * and writes the config by row index, and a selection listener keeps selectedField current for the
 * Remove button. On each transition the page clears any chosen category that the matrix no longer
 * holds, then rebuilds the table columns. The page also builds the column-configuration page and
 * passes it to its superclass.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.CaseInsensitiveComparator;
import com.subx.general.core.api.property.IHasName;
import com.subx.general.core.iapi.util.ObjectUtilities;
import com.subx.general.ui.api.actions.swing.AbstractSimpleAction;
import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.editors.ListCellEditor;
import com.subx.general.ui.iapi.editors.TextCellEditor;
import com.subx.general.ui.iapi.widgets.ComboBox;
import com.subx.general.ui.iapi.widgets.LabelLine;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class DPW01_DataItemCategoryPane extends DataPushWizardPane {
	/**
	 * These first-entry strings stand for a null category in the two combo boxes and are turned
	 * back into null by setValue.
	 */
	protected static final String cNoDataItemCategoryOption = Messages.getString("DPW01_DataItemCategoryPane_NoCategoryOption");
	protected static final String cNoPrimaryKeyCategoryOption = Messages.getString("DPW01_DataItemCategoryPane_NoPrimaryKeyOption");

	/**
	 * Set by the table's selection listener, and null when no valid row is selected; the Remove
	 * button is enabled only when it is non-null.
	 */
	QCustomField selectedField;
	TableModel model;
	JTable table;
	
	public DPW01_DataItemCategoryPane() {
		super(new DPW02_ColumnConfigPane());

		setLayout(new MigLayout("insets 0 0 5 0"));
		
		String message = Messages.getString("DPW01_DataItemCategoryPane_Instructions"); 
		add(getHelpArea(message), "wmin 20,growx,growy,wrap");
		add(new LabelLine(Messages.getString("DPW01_DataItemCategoryPane_PrimaryKeyLabel")), "gaptop 10,growx, pushx, wrap");
		
		add(new JLabel(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabel")), "gap 10, split");
		add(new ComboBox(new AbstractSimpleInspectorAction<String>() {
			
			public Collection<? extends String> getOptions() {
				QMatrix matrix = getMatrix();
				if (matrix == null)
					return Collections.<String> emptyList();
				// Drops the category already used as the data-item category, comparing by
				// identity. Example: categories "b", "A" and "C", with "C" as data-item category,
				// give [none option, "A", "b"].
				List<String> list = matrix.getCategories().stream()
						.filter(cat -> cat != getConfig().getDataItemCategory())
						.map(IHasName.Single::getName)
						.sorted(new CaseInsensitiveComparator())
						.collect(Collectors.toList());
				list.add(0, cNoPrimaryKeyCategoryOption);
				return list;
			}
		
			@Override
			public String getValue() {
				QCategory primaryKeyCategory = getConfig().getPrimaryKeyCategory();
				return primaryKeyCategory != null ? primaryKeyCategory.getName() : cNoPrimaryKeyCategoryOption;
			}

			public boolean getIsEnabled() {
				return getConfig().canSetPrimaryKeyCategory();
			}
			
			@Override
			public void setValue(String value) {
				// If the name lookup throws IllegalArgumentException, a warning is shown and
				// category stays null, so the primary-key category is then cleared.
				QCategory category = null;
				if (value != null && ! value.equals(cNoPrimaryKeyCategoryOption)) {
					try {
						category = DPW01_DataItemCategoryPane.this.getMatrix().getCategoryNamed(value);
					} catch (IllegalArgumentException e) {
						SOptionPane.showMessageDialog(DPW01_DataItemCategoryPane.this, e.getMessage(), Messages.getString("DataPushWizlet_DataItemCategoryError"), JOptionPane.WARNING_MESSAGE);
					}
				}
				getConfig().setPrimaryKeyCategory(category);
			}
			
		}, false), "wrap");

		add(new LabelLine(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabelLine")), "gaptop 10,growx, pushx, wrap");
		
		add(new JLabel(Messages.getString("DPW01_DataItemCategoryPane_DataItemCategoryLabel")), "gap 10, split");
		add(new ComboBox(new AbstractSimpleInspectorAction<String>() {
			@Override
			protected void init() {
				super.init();
			}	
		
			public Collection<? extends String> getOptions() {
				QMatrix matrix = getMatrix();
				if (matrix == null)
					return Collections.<String> emptyList();
				List<String> list = matrix.getCategories().stream()
						.filter(cat -> cat != getConfig().getPrimaryKeyCategory())
						.map(IHasName.Single::getName)
						.sorted(new CaseInsensitiveComparator())
						.collect(Collectors.toList());
				list.add(0, cNoDataItemCategoryOption);
				return list;
			}
		
			@Override
			public String getValue() {
				QCategory dataItemCategory = getConfig().getDataItemCategory();
				return dataItemCategory != null ? dataItemCategory.getName() : cNoDataItemCategoryOption;
			}
			
			@Override
			public void setValue(String value) {
				// Here only setDataItemCategory is inside the try, so a rejection by the config
				// shows the warning and leaves the config's own handling in place.
				QCategory category = null;
				if (value != null && ! value.equals(cNoDataItemCategoryOption))
					category = DPW01_DataItemCategoryPane.this.getMatrix().getCategoryNamed(value);
				try {
					getConfig().setDataItemCategory(category);
				} catch (IllegalArgumentException e) {
					SOptionPane.showMessageDialog(DPW01_DataItemCategoryPane.this, e.getMessage(), Messages.getString("DataPushWizlet_DataItemCategoryError"), JOptionPane.WARNING_MESSAGE);
				}
			}
			
		}, false), "wrap");

		add(new LabelLine(Messages.getString("DPW02_TableAndCustomFields_CustomFieldsLineLabel")), "gaptop 10,growx, pushx, wrap");
		model = new TableModel();
		table = new JTable(model);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Maps the selected row to a custom field by index; no selection (-1) or an index past the
		// field count gives null. The whole pane is then refreshed.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = table.getSelectedRow();
				if (index >= 0 && index < getConfig().getCustomFieldCount())
					selectedField = getConfig().getCustomField(index);
				else
					selectedField = null;
				DPW01_DataItemCategoryPane.this.update();
			}
		});
		JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, "gap 10,growx, growy, pushy ,wrap");
		add(new JButton(new AbstractSimpleAction(Messages.getString("DPW02_TableAndCustomFields_AddFieldButtonLabel")) {
			protected void perform() {
				// Adding a field changes the row count, so the table structure is rebuilt through
				// updateModel rather than just repainted.
				getConfig().addCustomField();
				updateModel();
			}
		}), "gap 10, split");
		add(new JButton(new AbstractSimpleAction(Messages.getString("DPW02_TableAndCustomFields_RemoveFieldButtonLabel")) {
			protected void perform() {
				// Removes the selected field and drops the stale reference before rebuilding the
				// table.
				getConfig().removeCustomField(selectedField);
				selectedField = null;
				updateModel();
			}

			@Override
			protected void updateAction() {
				super.updateAction();
				setEnabled(selectedField != null);
			}
		}), "wrap");
	}
	
	/**
	 * Returns null when no config is attached, which the combo boxes treat as an empty option
	 * list.
	 */
	protected QMatrix getMatrix() {
		return getConfig() == null ? null : getConfig().getMatrix();	
	}
	
	@Override
	public boolean canAdvance() {
		// The page can advance only when a config exists and it reports all custom fields valid.
		return super.canAdvance() && getConfig() != null && getConfig().customFieldsAreValid();
	}
	
	@Override
	protected void _update() {
		super._update();
		// Marks every row as changed so the validation icons redraw; with no rows this fires for
		// the range 0 to -1.
		model.fireTableRowsUpdated(0, model.getRowCount() - 1);
	}
	
	/**
	 * fireTableStructureChanged makes the JTable recreate its columns, so every header, renderer,
	 * width and editor must be set again after each call. Column 0 holds the 20-pixel validation
	 * icon, and column 2 edits the type from all QCustomField.Type values.
	 */
	private void updateModel() {
		model.update();
		table.getColumnModel().getColumn(0).setHeaderValue(" ");
		table.getColumnModel().getColumn(0).setCellRenderer(new ColumnValidationCellRenderer(this));
		table.getColumnModel().getColumn(0).setMaxWidth(20);
		table.getColumnModel().getColumn(0).setMinWidth(20);
		table.getColumnModel().getColumn(1).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldNameTableHeader"));
		table.getColumnModel().getColumn(1).setCellEditor(new TextCellEditor());
		table.getColumnModel().getColumn(2).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldTypeTableHeader"));
		table.getColumnModel().getColumn(2).setCellEditor(new ListCellEditor(Arrays.asList(QCustomField.Type.values())));
		table.getColumnModel().getColumn(3).setHeaderValue(Messages.getString("DPW02_TableAndCustomFields_FieldValueTableHeader"));
		table.getColumnModel().getColumn(3).setCellEditor(new TextCellEditor());
		UIUtilities.setPreferredTableRowHeight(table);
	}
	
	@Override
	public void willTransitionTo(boolean next) {
		validateSelectedCategories();
		updateModel();
		super.willTransitionTo(next);
	}
	
	private void validateSelectedCategories() {
		QCategory pkCat = getConfig().getPrimaryKeyCategory();
		QCategory dataCat = getConfig().getDataItemCategory();
		
		// A category counts as missing only when one is set and the matrix's category collection
		// no longer contains it.
		boolean pkCatMissing = pkCat != null && !getConfig().getMatrix().getCategories().contains(pkCat);
		if (pkCatMissing) getConfig().setPrimaryKeyCategory(null);
		
		boolean dataCatMissing = dataCat != null && !getConfig().getMatrix().getCategories().contains(dataCat);
		if (dataCatMissing) getConfig().setDataItemCategory(null);
		
		// Picks one of three messages: both missing, only the data-item category missing, or only
		// the primary-key category missing. The dialog is posted with invokeLater, so it appears
		// after the current event finishes rather than during the transition.
		if (dataCatMissing || pkCatMissing) {
			String message = null;
			if (dataCatMissing)
				if (pkCatMissing)
					message = Messages.getString("DPW01_DataItemCategoryPane.BothCategoriesMissingMsg");
				else
					message = Messages.getString("DPW01_DataItemCategoryPane.DataCategoryMissingMsg");
			else
				message = Messages.getString("DPW01_DataItemCategoryPane.PrimaryKeyCategoryMissingMsg");
			final String fMessage = message + "\n" + Messages.getString("DPW01_DataItemCategoryPane.MakeNewSelection");
			SwingUtilities.invokeLater(() -> SOptionPane.showMessageDialog(this, fMessage, Messages.getString("DPW01_DataItemCategoryPane.ConfigProblemTitle"), JOptionPane.WARNING_MESSAGE));
		}
	}
	
	/**
	 * Four columns per custom field: the field itself for the validation renderer, then name, type
	 * and value.
	 */
	private class TableModel extends AbstractTableModel {

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public int getRowCount() {
			if (getConfig() == null)
				return 0;
			return getConfig().getCustomFieldCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			QCustomField field = getConfig().getCustomField(rowIndex);
			if (columnIndex == 0)
				return field;
			else if (columnIndex == 1)
				return field.getName();
			else if (columnIndex == 2)
				return field.getType();
			else if (columnIndex == 3) {
				// A value is shown only for Constant and Expression fields; isCellEditable uses
				// the same rule, so other types show an empty, read-only cell.
				if (field.getType() == QCustomField.Type.Constant || field.getType() == QCustomField.Type.Expression)
					return field.getValue();
				else
					return null;
			}
			return null;
		}
		
		public void update() {
			fireTableStructureChanged();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0)
				return false;
			else if (columnIndex == 1)
				return true;
			else if (columnIndex == 2)
				return true;
			else if (columnIndex == 3)
				return getConfig().getCustomField(rowIndex).getType() == QCustomField.Type.Constant || getConfig().getCustomField(rowIndex).getType() == QCustomField.Type.Expression;
			else
				throw new RuntimeException("Invalid column");
		}

		/**
		 * Text is converted with ObjectUtilities before being stored, and the type cell expects a
		 * QCustomField.Type from the list editor. Any other column index throws, and each edit
		 * ends by refreshing the whole pane.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			QCustomField field = getConfig().getCustomField(rowIndex);
			if (columnIndex == 1)
				field.setName(ObjectUtilities.getStringValue(value));
			else if (columnIndex == 2)
				field.setType((QCustomField.Type) value);
			else if (columnIndex == 3)
				field.setValue(ObjectUtilities.getStringValue(value));
			else
				throw new RuntimeException("Invalid column " + columnIndex);
			DPW01_DataItemCategoryPane.this.update();
		}
		
	}
}

/*
 * Wizard page of push options bound to the shared config. It shows overwrite, push-empty-rows and
 * skip-summary checkboxes. It also shows a two-column grid of checkboxes for custom fields,
 * choosing which ones join the where clause. Checkboxes read and write the config through
 * ValueAction getters and setters. The custom-field grid is rebuilt on construction and on each
 * forward entry. _update rewrites the overwrite box's label from how many fields are selected.
 * Switching on an Expression field triggers a trial evaluation that warns when the result is an
 * error or empty.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.iapi.CustomField;
import com.sytalin.engine.api.QValue;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.UpdatablePanel;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.LabelLine;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class DPW02b_PushOptionsPane extends DataPushWizardPane {

	CheckBox overwriteBox;
	/**
	 * Holds only the custom-field checkboxes; rebuild empties and refills it.
	 */
	UpdatablePanel optionsPanel = new UpdatablePanel(new MigLayout());

	DPW02b_PushOptionsPane() {
		super(new DPW03_JDBCSetup());
		setLayout(new MigLayout("insets 0 0 5 0")); //$NON-NLS-1$
		String msg = Messages.getString("DPW02b_PushOptionsPane.Instructions"); //$NON-NLS-1$
		add(getHelpArea(msg), "wmin 20,growx,growy,wrap");//$NON-NLS-1$

		add(new LabelLine(Messages.getString("DPW02b_PushOptionsPane.UpdateOptionsLabel")),//$NON-NLS-1$
				"gapy 10, growx,pushx,wrap 8"); //$NON-NLS-1$

		ValueAction<Boolean> action =
				new ValueAction<Boolean>(
						Messages.getString("DPW02b_PushOptionsPane.OverwriteCheckBox"), //$NON-NLS-1$
						()   -> getConfig().isOverwrite(),
						(v)  -> getConfig().setOverwrite(v))
				.setEnabler(() -> getConfig().canSetOverwrite());

		overwriteBox = new CheckBox(action);

		add(overwriteBox, "growx, growy, wrap"); //$NON-NLS-1$

		add(optionsPanel, "gapx 10, grow, pushx, wrap");

		add(new LabelLine(Messages.getString("DPW02b_PushOptionsPane.DataOptionsLabel")),//$NON-NLS-1$
				"gapy 10, growx,pushx,wrap 8"); //$NON-NLS-1$

		action =
				new ValueAction<Boolean>(
						Messages.getString("DPW02b_PushOptionsPane.PushEmptyRows"),//$NON-NLS-1$
						()   -> getConfig().isPushEmpties(),
						(v)  -> getConfig().setPushEmpties(v))
				.setEnabler(() -> getConfig().canSetPushEmpties());
		add(new CheckBox(action), "wrap"); //$NON-NLS-1$

		action =
				new ValueAction<Boolean>(
						Messages.getString("DPW02b_PushOptionsPane.SkipSummary"),//$NON-NLS-1$
						()   -> getConfig().isSkipSummaryItems(),
						(v)  -> getConfig().setSkipSummaryItems(v));
		add(new CheckBox(action), "wrap"); //$NON-NLS-1$


		// getConfig may still be null here; rebuild then skips the fields and only revalidates.
		rebuild();
	}

	/**
	 * Order is Constant, then Prompt, then Expression fields, and that order fixes the checkbox
	 * layout.
	 */
	private List<QCustomField> getCustomFields() {
		ArrayList<QCustomField> fields = new ArrayList<>();

		fields.addAll(getConfig().getFieldsOfType(QCustomField.Type.Constant));
		fields.addAll(getConfig().getFieldsOfType(QCustomField.Type.Prompt));
		fields.addAll(getConfig().getFieldsOfType(QCustomField.Type.Expression));
		return fields;
	}

	private void rebuild() {

		if (getConfig() != null) {
			optionsPanel.removeAll();
			// Alternates so boxes sit two per row. With fields A, B and C, the row wraps after B,
			// and C starts the second row.
			boolean wrap = false;
			for (QCustomField customField : getCustomFields()) {
				CustomFieldAction action = new CustomFieldAction(customField);
				CheckBox box = new CheckBox(action);
				if (wrap) {
					optionsPanel.add(box, "pushx, growx, wrap");
				}
				else {
					optionsPanel.add(box, "pushx, growx");
				}
				wrap = !wrap;
			}
		}
		this.revalidate();
	}

	/**
	 * Binds one checkbox to a field's where-clause flag, with a tooltip naming the field's column.
	 */
	private class CustomFieldAction extends AbstractSimpleInspectorAction<Boolean> {

		final QCustomField field;

		@SuppressWarnings("synthetic-access")
		CustomFieldAction(QCustomField field) {
			super(field.getName());
			this.field = field;
			String fmt = Messages.getString("DPW02b_PushOptionsPane.RemoveRowsLabel1");
			this.setTooltip(MessageFormat.format(fmt, field.getColumnName()));
		}

		@Override
		public Boolean getValue() {
			return field.isUseInWhereClause();
		}

		@Override
		public void setValue(Boolean value) {
			field.setUseInWhereClause(value);
			// Only switching an Expression-type field on triggers the check; the cast expects the
			// CustomField implementation.
			if (value && field.getType() == QCustomField.Type.Expression)
				validateExpression((CustomField) field);
		}

		@SuppressWarnings("synthetic-access")
		public boolean getIsEnabled() {
			return field.canUseInWhereClause() && getConfig().isOverwrite();
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected void _update() {
		super._update();
		if (getConfig() != null) {
			List<QCustomField> list = getCustomFields().stream()
					.filter(QCustomField::isUseInWhereClause)
					.collect(Collectors.toList());
			String tip;
			if(list.size()==1) {
				tip = MessageFormat.format(Messages.getString("DPW05_Confirm_OverwriteCheckboxLabelWithDetails"),
						getConfig().getTable(),
						list.get(0).getName());
			} else if (list.size()>1) {
				tip = MessageFormat.format(Messages.getString("DPW02b_PushOptionsPane.RemoveRowsLabel2"),
						getConfig().getTable());
			} else {
				tip = MessageFormat.format(Messages.getString("DPW05_Confirm_OverwriteCheckboxLabelForAllData"),
						getConfig().getTable());
			}
			overwriteBox.setText(tip);
		}
	}

	/**
	 * Sets up a runtime for the field against the matrix and evaluates it at a coordinate of the
	 * matrix's arity. setAllDimensions(0) sets every dimension to 0 after the offset. An error
	 * value, then an empty value, picks the warning; otherwise no dialog is shown.
	 */
	protected void validateExpression(CustomField field) {

		XCoordinate.Mutable p = getConfig().getMatrix().getSize().mutableCopy();
		Optional<String> message = Optional.empty();

		CustomField.Runtime runtime = field.setup(getConfig().getMatrix());
		p.offset(-1);
		p.setAllDimensions(0);
		QValue value = (QValue) runtime.getValue(p);

		if (value.isError()) {
			message = Optional.of(Messages.getString("DPW02b_PushOptionsPane.InvalidExpressonMsg"));
		}
		else if (value.isEmpty()) {
			message = Optional.of(Messages.getString("DPW02b_PushOptionsPane.NoEmptyValueMsg"));
		}

		String title =  Messages.getString("DPW02b_PushOptionsPane.ExpressionWarningTitle");
		message.ifPresent(m -> {
			SOptionPane.showMessageDialog(
					DPW02b_PushOptionsPane.this,
					m,
					title,
					JOptionPane.WARNING_MESSAGE);
		});
	}

	@Override
	public void willTransitionTo(boolean next) {
		if (next) {
			rebuild();
		}
		super.willTransitionTo(next);
	}

}

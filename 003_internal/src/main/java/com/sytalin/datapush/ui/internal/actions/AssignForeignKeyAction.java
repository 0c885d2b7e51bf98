/*
 * Lets the user link one selected item to a primary-key category, or to none, as a foreign key.
 * performAction finds the item, shows a PrimaryKeyChooser in a modal dialog and, if the choice
 * changed, runs setForeignKeyAssociation as an async operation. That method updates the item's
 * foreign-key category, replaces the input constraint on the item's slice of the matrix and may
 * rewrite key values as labels. isEnabled and canSetForeignKeyCategory limit the action to a
 * single selected item whose matrices allow the change.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.api.grid.range.QFullProjectionNodeRange;
import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataSinkUtilities;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.IValueSetter;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.constraint.QInputCellConstraintList;
import com.sytalin.engine.api.constraint.QNoConstraint;
import com.sytalin.engine.iapi.QInternalValueFactory;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.core.api.ReturnState;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.ui.api.actions.AbstractContextAction;
import com.subx.general.ui.api.actions.XActionEvent;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.widgets.DialogState;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class AssignForeignKeyAction extends AbstractContextAction
{


	@Override
	public void performAction(IActionContext context, XActionEvent event)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		QFullProjectionNodeRange range = getRange(context);
		// getItem returns null unless the range selects exactly one item, so the action does
		// nothing for wider selections.
		QItem item = range!=null?getItem(range):null;
		if (frame!=null && item!=null)
		{
			QForeignKeyItem foreignKey = item.getInterface(QForeignKeyItem.class);
			// current is null when the item is not a foreign key yet; it is compared with the
			// chosen key below.
			QPrimaryKeyCategory current = foreignKey!=null?foreignKey.getForeignKeyCategory():null;
			SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages.getString("AssignForeignKeyAction_DialogTitle"), true); //$NON-NLS-1$
			PrimaryKeyChooser chooser = new PrimaryKeyChooser(frame.getModel(), item);
			dialog.setContentPane(chooser);
			dialog.pack();
			dialog.centerToOwner();
			dialog.setResizable(false);
			dialog.setVisible(true);
			// Only OK counts; its value may be null, which means removing the association.
			if (dialog.getDialogState().result==ReturnState.State.OK)
			{
				final QPrimaryKeyCategory key = (QPrimaryKeyCategory)dialog.getDialogState().value;
				// An unchanged choice, including null to null, starts no operation.
				if (!Objects.equals(current, key))
				{
					AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("AssignForeignKeyAction_OperationName"), frame, (VoidOperation)()->setForeignKeyAssociation(range.getProjection().getMatrix(), item, key)); //$NON-NLS-1$
				}
			}
		}
	}
	
	
	/**
	 * Calculation is stopped and a batch update is opened around all constraint and value changes,
	 * then both are reversed at the end, in the opposite order.
	 */
	protected void setForeignKeyAssociation(QMatrix matrix, QItem fkItem, QPrimaryKeyCategory primaryKey)
	{
		QForeignKeyItem foreignKey = fkItem.getInterface(QForeignKeyItem.class);
		// An item that is not yet a foreign key is marked with "NONE" first, and the code relies
		// on the interface being present once the property is set.
		if (foreignKey==null)
		{
			fkItem.set(DataTableKeys.cForeignKeyProperty, "NONE"); //$NON-NLS-1$
			foreignKey = fkItem.getInterface(QForeignKeyItem.class);
		}
		QCategory category = fkItem.getCategory();
		matrix.getModel().stopCalculation();
		matrix.beginBatchUpdate(false);
		foreignKey.setForeignKeyCategory(primaryKey);	
		// The full matrix range is narrowed on the item's axis to the item's single index, giving
		// the item's slice across all other axes.
		XRange.Mutable range = matrix.getFullRange();
		range.setRange(matrix.getAxisOf(category), fkItem.getItemIndex(), fkItem.getItemIndex());
		if (primaryKey!=null)
		{	
			QInputCellConstraintList constraint =  DataSinkUtilities.createForeignKeyConstraint(primaryKey.getCategory());
			matrix.setCellValueConstraint( constraint, range);
			if (primaryKey.getPrimaryLabelColumnName()!=null)
			{
				//Need to map values into primary labels
				Map<String, QItem> items = new HashMap<>();
				for(QItem item : primaryKey.getCategory().getItems())
				{
					String key = item.get(DataTableKeys.cPrimaryKeyProperty);
					if (key!=null)
						items.put(key, item);
				}
				matrix.setValues(Collections.singletonList(range), new IValueSetter() {

					@Override
					public void setValues(QContext context)
					{
						// Each non-empty cell whose string matches a key is replaced by parsing
						// the matched item's name. For example, a cell holding 17 becomes that
						// item's name; empty or unmatched cells stay as they are.
						for (XCoordinate coord : range)
						{
							QValue value = matrix.getCell(coord).getValue();
							if (!value.isEmpty())
							{
								String key  = value.getStringRepresentation();
								QItem item = items.get(key);
								if (item!=null)
								{
									QValue newValue = QInternalValueFactory.cInstance.createByParsing(item.getName(), null, null);
									context.setValue(coord, newValue);
								}
							}
						}
					}
				});
			}
		}
		else
		{
			// With no key chosen, the constraint is reset to no constraint and the foreign key
			// property is cleared.
			QInputCellConstraintList constraint =  QInputCellConstraintList.cFactory.create( QNoConstraint.cFactory.create());
			matrix.setCellValueConstraint( constraint, range);
			fkItem.set(DataTableKeys.cForeignKeyProperty, null);
		}
		
		matrix.endBatchUpdate(false);
		matrix.getModel().startCalculation();
	}
	
	protected boolean isEnabled(IActionContext context)
	{
		QModelDocumentFrame frame = QActionUtils.cInstance.getModelFrame(context);
		QFullProjectionNodeRange range = getRange(context);
		QItem item = range!=null?getItem(range):null;
		// The item must already be a foreign key or belong to a data item category.
		if (frame!=null && item!=null &&( item.getInterface(QForeignKeyItem.class)!=null ||  item.getCategory().isDataItemCategory()))
		{
			return canSetForeignKeyCategory(item);
		}
		return false;
	}
	
	protected QFullProjectionNodeRange getRange(IActionContext context)
	{
		return context.getInterface(QFullProjectionNodeRange.class);
	}

	protected QItem getItem(QFullProjectionNodeRange range)
	{
		QItem item = null;
		// Exactly one category may carry a range, and its start and end must be the same QItem
		// node; otherwise the result is null.
		if (range!=null && range.getCategoriesWithRanges().size()==1)
		{
			QNode target = range.getTargetStartNode();
			if (target instanceof QItem && target==range.getTargetEndNode())
			{
				item = (QItem)target;
			}
		}
		return item;
	}
	
	/**
	 * Requires a primary key in some other category, and every matrix of the item's category must
	 * allow setting values and input constraints on the item's slice; if the category has no
	 * matrices, passing the primary-key check is enough.
	 */
	public boolean canSetForeignKeyCategory(QItem item)
	{
		if (item.getCategory()==null)
			return false;
		boolean hasPrimaryKeys = DataSinkUtilities.getPrimaryKeys(item.getCategory().getModel()).stream()
				.filter(pk->pk.getCategory()!=item.getCategory())
				.findAny().isPresent();
		if (!hasPrimaryKeys)
			return false;
		
		for (QMatrix matrix : item.getCategory().getMatrices())
		{
			XRange.Mutable range = matrix.getFullRange();
			range.setRange(matrix.getAxisOf(item.getCategory()), item.getItemIndex(), item.getItemIndex());
			if (!matrix.canSetValues(Collections.singletonList(range)))
				return false;
			if (! QMatrix.cCanSetInputConstraints.checkPermission(matrix, null))
				return false;
		}
		return true;
	}
	
	protected QForeignKeyItem getForeignKey(IActionContext context)
	{
		return context.getInterface(QForeignKeyItem.class);
	}

	
	public boolean runInTransaction()
	{
		return false;
	}
	
	public boolean runSynchronously()
	{
		return true;
	}
	
	static class PrimaryKeyChooser extends DialogContentPane
	{
		QItem item;
		QPrimaryKeyCategory currentValue;
		
		PrimaryKeyChooser(QModel model, QItem item)
		{
		
			this.item = item;
			// Offers only single-column primary keys that are not a primary key in any matrix of
			// the item's category; the null entry inserted first stands for no foreign key.
			List<QPrimaryKeyCategory> primaryKeys= DataSinkUtilities.getPrimaryKeys(model)
					.stream()
					.filter(pk->pk.getPrimaryKeyColumnNames().size()==1 && item.getCategory().getMatrices().stream().noneMatch(pk::isPrimaryKeyIn))
					.collect(Collectors.toCollection(ArrayList::new));
			primaryKeys.add(0, null);
			QForeignKeyItem fkItem = item.getInterface(QForeignKeyItem.class);
			setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
			// The action reads and writes currentValue, which performOKAction later reports.
			ValueAction<QPrimaryKeyCategory> action = new ValueAction<QPrimaryKeyCategory>(()->currentValue, v->currentValue=v)
					.setOptionsGetter(()->primaryKeys);
			PrimaryKeyComboBox comboBox = new PrimaryKeyComboBox(action);			
			// The current foreign key is loaded before update() so that the combo box starts on
			// the existing choice.
			currentValue = fkItem!=null?fkItem.getForeignKeyCategory():null;
			
			add(new JLabel(Messages.getString("AssignForeignKeyAction_Instructions")), "wrap 10"); //$NON-NLS-1$
			add(comboBox, "growx, width 150::450,wrap"); //$NON-NLS-1$
			add(createOKCancelButtons(), "alignx right, aligny bottom, spanx, pushx, growx, pushy 1, gaptop 10");//$NON-NLS-1$
			update();
			if (currentValue!=null)
				comboBox.setSelectedItem(currentValue.getCategory());
		}
		
		public void performOKAction()
		{
			// The chosen category, possibly null, is handed back through the dialog state that
			// performAction reads.
			dialog.setDialogState(new DialogState(ReturnState.State.OK, currentValue));
			dismiss();
		}
	}
	
	
}

/*
 * Adds or removes a primary key on one category of a two-category matrix. perform picks between
 * the two: making a key shows PrimaryKeyBuilderPane and, after OK, runs one of three
 * setupPrimaryKey variants as an async operation; clearing asks for confirmation, then strips the
 * key and the foreign-key references to it. Each key variant writes a per-item key property and
 * then the category-level column, type and optional label properties. Items can also be renamed to
 * their keys, with renames that isLegalName rejects deferred until the other items are done.
 * canMakePrimaryKey and canClearPrimaryKey never both return true for one target, because a key
 * category in the matrix blocks making a new key.
 */
package com.sytalin.datapush.ui.internal.actions;

import com.sytalin.core.api.grid.range.QProjectionCategory;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.api.general.QActionUtils;
import com.subx.general.core.api.ReturnState;
import com.subx.general.core.api.collection.SubxIterator;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.data.core.api.DataType;
import com.subx.general.ui.api.actions.XAction;
import com.subx.general.ui.api.actions.context.IActionContext;
import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.MigLayoutConstants;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.ComboBox;
import com.subx.general.ui.iapi.widgets.RadioButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class MakePrimaryKeyAction extends AbstractDataPushAction
{

	/**
	 * The ways a key can be generated, chosen by a radio button in the builder dialog.
	 */
	public static enum KeyGenOption
	{
		DataItem, 
		String,
		Integer,
		ItemName
	}

	/**
	 * Make is tested before clear, but the two cannot both apply, since canMakePrimaryKey fails
	 * whenever the target is already a key category.
	 */
	@Override
	protected void perform(IActionContext context )
	{
		QProjectionCategory range = getTarget(context);
		if (range != null)
		{
			if (canMakePrimaryKey(range))
			{
				convertToPrimaryKey(QActionUtils.cInstance.getModelFrame(context), range.getProjection().getMatrix(), range.getCategory());
			}
			else if (canClearPrimaryKey(range))
			{
				clearPrimaryKey(QActionUtils.cInstance.getModelFrame(context), range);
			}
		}
	}

	private void clearPrimaryKey(final QModelDocumentFrame modelFrame, QProjectionCategory range)
	{
		QPrimaryKeyCategory primaryKeyCategory = range.getCategory().getInterface(QPrimaryKeyCategory.class);
		if (primaryKeyCategory != null)
		{
			// Nothing is changed unless the user confirms with OK; cancelling or closing the
			// dialog leaves the key in place.
			int option = SOptionPane.showConfirmDialog(modelFrame.getFrame(), Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyWarningMessage"), //$NON-NLS-1$
					Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTitle"), JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
			if (option == JOptionPane.OK_OPTION)
			{
				final QCategory category = primaryKeyCategory.getCategory();
				AsyncUtilities.runOperation(modelFrame.getFrame(), Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTitle"), modelFrame, new VoidOperation() { //$NON-NLS-1$
					@Override
					public void execute()
					{
						DataTableKeys.clearPrimaryKeyProperties(category, true);
						// Foreign keys store the key category's UUID, so the whole model is
						// scanned for data-item categories whose items point here, and those
						// references are nulled so that none is left pointing at the cleared key.
						String uuid = category.getUUID();
						for (QCategory cat : ((QInternalModel)modelFrame.getModel()).getAllCategoriesInModel())
						{
							if (cat.isDataItemCategory())
							{
								for (QItem item : cat.getItems())
								{
									if (uuid.equals(item.get(DataTableKeys.cForeignKeyProperty)))
									{
										item.set(DataTableKeys.cForeignKeyProperty, null);
									}							
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Opens the dialog, and only on an OK result queues the key setup. The setup reads option,
	 * selectedItem and replace from the pane as they stood when the dialog closed.
	 */
	private void convertToPrimaryKey(final QModelDocumentFrame frame, final QMatrix matrix, final QCategory category)
	{
		SubxDialog dialog = new SubxDialog(frame.getFrame(), Messages.getString("MakePrimaryKeyAction_ConvertToPrimaryKeyTitle"), true );		 //$NON-NLS-1$
		final PrimaryKeyBuilderPane contentPane = new PrimaryKeyBuilderPane(matrix, category);
		dialog.setContentPane(contentPane);
		dialog.pack();
		dialog.centerToOwner();
		dialog.pack();
		dialog.setVisible(true);
		if (dialog.getDialogState().result == ReturnState.State.OK)
		{
			// The operation is posted to run after the current event finishes rather than inside
			// the dialog's closing handling.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					AsyncUtilities.runOperation(frame.getFrame(), Messages.getString("MakePrimaryKeyAction_SetPrimaryKeyOperation"), frame, new VoidOperation() { //$NON-NLS-1$
						@Override
						public void execute()
						{
							switch (contentPane.option)
							{
								case DataItem:
									setupPrimaryKeyFromItem(matrix, category, contentPane.selectedItem, contentPane.replace);
									break;
								case Integer:
									setupPrimaryKey(matrix, category, true, contentPane.replace);
									break;
								case String:
									setupPrimaryKey(matrix, category, false, contentPane.replace);
									break;
								case ItemName:
									setupPrimaryKey(matrix, category);
									break;
							}							
						}
					});
				}
			});			
		}			
	}

	/**
	 * Uses each item's minimal name as its key. The key column is named after the category itself,
	 * the type is always String, and items are never renamed.
	 */
	private void setupPrimaryKey(QMatrix matrix, QCategory category)
	{
		for (QItem item : category.getItems())
		{
			item.set(DataTableKeys.cPrimaryKeyProperty, item.getMinimalName(false));
		}
		DataTableKeys.setPrimaryKeyInMatrix(category, matrix, true);
		category.set(DataTableKeys.cPrimaryKeyColumnsProperty, category.getName());
		category.set(DataTableKeys.cPrimaryKeyTypesProperty, DataType.String.name());
	}

	/**
	 * Reads the key for each item from the cell where that item meets selectedItem in the other
	 * category. Numbers are truncated to int text (3.0 gives "3"). A single string value anywhere
	 * makes the key type String; otherwise it is Integer.
	 */
	private void setupPrimaryKeyFromItem(QMatrix matrix, QCategory category, QItem selectedItem, boolean replace)
	{
		// Only the other axis is fixed here; the loop fills in this category's axis for each item.
		XCoordinate.Mutable coord = XCoordinate.cFactory.createMutable(matrix.getArity());
		int axis = matrix.getAxisOf(category);
		int otherAxis = matrix.getAxisOf(selectedItem.getCategory());
		coord.setDimensionValue(otherAxis, selectedItem.getItemIndex());
		boolean dataTypeIsString = false;
		List<Pair<QItem, String>> redos = new ArrayList<>();
		for (QItem item : category.getItems())
		{
			coord.setDimensionValue(axis, item.getItemIndex());
			QValue value = matrix.getCell(coord).getValue();
			if (!dataTypeIsString && value.isString())
			{
				dataTypeIsString = true;
			}
			String key;
			if (value.isNumber())
			{
				key = Integer.toString((int)value.getNumberValue());
			}
			else
			{
				key = value.getStringRepresentation();
			}
			if (replace)
			{
				rename(item, key, redos);
			}
			item.set(DataTableKeys.cPrimaryKeyProperty, key);
		}
		// Names rejected during the loop are forced now, after every legal rename has been
		// applied, working from the last queued to the first.
		if (redos.size() > 0)
		{
			for (int ct=redos.size()-1; ct>=0; ct--)
			{
				Pair<QItem, String> redo = redos.get(ct);
				((QInternalItem)redo.getItem1()).forceName(redo.getItem2());
			}
		}
		category.set(DataTableKeys.cPrimaryKeyColumnsProperty, selectedItem.getName());
		DataTableKeys.setPrimaryKeyInMatrix(category, matrix, true);
		// The label property is kept only when item names are left alone, so the original naming
		// stays recorded.
		if (!replace)
		{
			category.set(DataTableKeys.cPrimaryKeyLabelProperty, category.getName());
		}
		category.set(DataTableKeys.cPrimaryKeyTypesProperty, dataTypeIsString ? DataType.String.name() : DataType.Integer.name());
	}

	/**
	 * Leaves the item alone when it already has the name. Otherwise it renames at once if
	 * isLegalName accepts the name, or queues the pair for the caller to force after its loop.
	 */
	private void rename(QItem item, String name, List<Pair<QItem, String>> redos)
	{
		if (!name.equals(item.getName()))
		{
			if (((QInternalItem)item).isLegalName(name))
			{
				((QInternalItem)item).forceName(name);
			}
			else
			{
				redos.add(new Pair<QItem, String>(item, name));
			}
		}
	}

	/**
	 * Generates keys without reading cells: with integerValues, items get "1", "2", "3" and so on
	 * in item order; otherwise each gets a random UUID string. The key column is always named
	 * "id".
	 */
	private void setupPrimaryKey(QMatrix matrix, QCategory category, boolean integerValues, boolean replace)
	{
		int key = 1;
		List<Pair<QItem, String>> redos = new ArrayList<>();
		for (QItem item : category.getItems())
		{
			String keyString = integerValues ? Integer.toString(key++) : UUID.randomUUID().toString();
			if (replace)
			{				
				rename(item, keyString, redos);
			}
			if (integerValues)
			{
				item.set(DataTableKeys.cPrimaryKeyProperty, keyString);
			}
			else
			{
				item.set(DataTableKeys.cPrimaryKeyProperty, keyString);
			}
		}
		if (redos.size() > 0)
		{
			for (int ct=redos.size()-1; ct>=0; ct--)
			{
				Pair<QItem, String> redo = redos.get(ct);
				((QInternalItem)redo.getItem1()).forceName(redo.getItem2());
			}
		}
		category.set(DataTableKeys.cPrimaryKeyColumnsProperty, "id");	 //$NON-NLS-1$
		DataTableKeys.setPrimaryKeyInMatrix(category, matrix, true);
		category.set(DataTableKeys.cPrimaryKeyTypesProperty, integerValues? DataType.Integer.name() : DataType.String.name());
		if (!replace)
		{
			category.set(DataTableKeys.cPrimaryKeyLabelProperty, category.getName());
		}
	}

	/**
	 * The label follows canClear, but enabling also needs a frame, a target and a category that
	 * accepts child items.
	 */
	@Override
	public void update(XAction action, IActionContext context)
	{
		QProjectionCategory range = getTarget(context);
		boolean canClear = canClearPrimaryKey(range);
		boolean canMake = canMakePrimaryKey(range);
		if (canClear)
		{
			action.setName(Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyLabel")); //$NON-NLS-1$
			action.setTooltip(Messages.getString("MakePrimaryKeyAction_ClearPrimaryKeyTooltip")); //$NON-NLS-1$
		}
		else
		{
			action.setName(Messages.getString("MakePrimaryKeyAction_MakePrimaryKeyLabel")); //$NON-NLS-1$
			action.setTooltip(Messages.getString("MakePrimaryKeyAction_MakePrimaryKeyTooltip")); //$NON-NLS-1$
		}
		if (range == null || QActionUtils.cInstance.getModelFrame(context) == null)
		{
			action.setEnabled(false);
		}
		else
		{
			action.setEnabled((canClear || canMake) && range.getCategory().canAddChildItem()); 
		}
	}


	/**
	 * Get the target category.
	 * @param context Action context.
	 * @return The target category, or null if the context has none.
	 */
	protected QProjectionCategory getTarget( IActionContext context )
	{
		return context.getInterface(QProjectionCategory.class);		
	}


	/**
	 * Requires a non-data-item category with no structure advisor, in a matrix of exactly two
	 * categories, none of which is already a key, plus configure permission on the category.
	 */
	protected boolean canMakePrimaryKey( QProjectionCategory target )
	{		
		if (target != null)
		{
			QMatrix matrix = target.getProjection().getMatrix();
			QCategory category = target.getCategory();
			if (!category.isDataItemCategory() && matrix.getCategories().size() == 2 && category.getCategoryStructureAdvisor() == null)
			{
				for (QCategory cat : matrix.getCategories())
				{
					if (cat.getInterface(QPrimaryKeyCategory.class) != null)
					{
						// A matrix cannot have two primary key categories.
						return false;
					}
				}
				return QMatrix.cCanConfigureCategory.checkPermission(matrix, category);
			}
		}
		return false;
	}


	/**
	 * Keys marked as imported cannot be cleared here, even with configure permission.
	 */
	protected boolean canClearPrimaryKey( QProjectionCategory target )
	{
		if (target != null)
		{
			QPrimaryKeyCategory pkCat = target.getCategory().getInterface(QPrimaryKeyCategory.class);
			if (pkCat != null && !pkCat.isImported())
			{
				return QMatrix.cCanConfigureCategory.checkPermission(target.getProjection().getMatrix(), target.getCategory());
			}
		}
		return false;
	}


	/**
	 * Dialog content that records the chosen option, source item and rename flag in fields read
	 * after OK. valid starts false, and with the default DataItem option it stays false until an
	 * item is picked and passes checkStatus.
	 */
	private static class PrimaryKeyBuilderPane extends DialogContentPane
	{
		KeyGenOption option = KeyGenOption.DataItem;
		QItem selectedItem;
		boolean replace = false;
		boolean valid = false;
		JLabel messageLabel = new JLabel();


		public PrimaryKeyBuilderPane(final QMatrix matrix, final QCategory category)
		{
			this.matrix = matrix;
			this.category = category;
			// With exactly two categories, this finds the single other category, whose items feed
			// the source-item combo box.
			for (QCategory cat : matrix.getCategories())
			{
				if (cat != category)
				{
					otherCategory = cat;
					break;
				}
			}
			setLayout(new MigLayout("insets dialog, gapy 6")); //$NON-NLS-1$
			add(UIUtilities.createNonInteractiveTextArea(Messages.getString("MakePrimaryKeyAction_SelectMethodMessage")),  //$NON-NLS-1$
					"wmin 20,spanx 2,pushx,growx, wrap"); //$NON-NLS-1$

			// Radio-button model: each button is selected when the shared option equals its own,
			// and choosing it switches option and revalidates.
			class OptionAction extends AbstractSimpleInspectorAction<Boolean>
			{
				KeyGenOption myOption;
				OptionAction(String name, KeyGenOption theOption)
				{
					super(name);
					myOption = theOption;
				}
				@Override
				public Boolean getValue()
				{
					return myOption == option;
				}
				@Override
				public void setValue(Boolean value)
				{
					option = myOption;
					checkStatus();
				}
			}
			RadioButton dataItemButton = new RadioButton(new OptionAction(Messages.getString("MakePrimaryKeyAction_DataItemKeys"), KeyGenOption.DataItem)); //$NON-NLS-1$
			RadioButton integerButton = new RadioButton(new OptionAction(Messages.getString("MakePrimaryKeyAction_IntegerKeys"), KeyGenOption.Integer)); //$NON-NLS-1$
			RadioButton stringButton = new RadioButton(new OptionAction(Messages.getString("MakePrimaryKeyAction_StringKeys"), KeyGenOption.String)); //$NON-NLS-1$
			RadioButton itemNameButton = new RadioButton(new OptionAction(Messages.getString("MakePrimaryKeyAction_CategoryName"), KeyGenOption.ItemName)); //$NON-NLS-1$
			add(dataItemButton,"");
			add(new ComboBox<>(new AbstractSimpleInspectorAction<QItem>()
			{
				// The item list is active only while the DataItem option is selected.
				public boolean getIsEnabled()
				{
					return option == KeyGenOption.DataItem;
				}
				public Collection<? extends QItem> getOptions()
				{
					return otherCategory.getItems();
				}

				@Override
				public QItem getValue()
				{
					return selectedItem;
				}
				@Override
				public void setValue(QItem value)
				{
					selectedItem = value;
					checkStatus();
				}
			}), "width 150::,wrap"); //$NON-NLS-1$
			add(integerButton, "wrap"); //$NON-NLS-1$
			add(stringButton, "wrap"); //$NON-NLS-1$
			add(itemNameButton, "wrap");			 //$NON-NLS-1$
			
			messageLabel.setForeground(UIManager.getColor("Label.errorForeground")); //$NON-NLS-1$
			add(messageLabel, "gapy 10, spanx 2,height 20!,pushx, growx, wrap"); //$NON-NLS-1$
		
			add(new CheckBox(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("MakePrimaryKeyAction_ReplaceItemNamesOption")) //$NON-NLS-1$
			{
				@Override
				public Boolean getValue()
				{
					return replace;
				}
				@Override
				public void setValue(Boolean value)
				{
					replace = value;
				}
			}), "wrap"); //$NON-NLS-1$


			add( createOKCancelButtons(), MigLayoutConstants.extendButtonPanelConstraints( "spanx 2" ) ); //$NON-NLS-1$
			update();
		}

		private final QMatrix matrix;
		private final QCategory category;
		private QCategory otherCategory;
		/**
		 * Only DataItem needs checking; generated keys are always valid. The message label shows
		 * the first problem found, or is cleared when message is null.
		 */
		protected void checkStatus()
		{
			String message = null;
			switch(option){
				case DataItem :
				{
					if (selectedItem == null)
					{
						valid = false;
					}
					else
					{
						Set<String> values = new HashSet<>();
						// Narrows the full range to the selected item's slice, so the iterator
						// visits every cell that would become a key.
						XRange.Mutable range = matrix.getFullRange();
						int index = selectedItem.getItemIndex();
						range.setRange(matrix.getAxisOf(otherCategory), index, index);

						for (SubxIterator<XCoordinate> iterator = range.iterator(); iterator.hasNext(); )
						{
							XCoordinate coord = iterator.next();
							QValue value = matrix.getCell(coord).getValue();
							if (value.isEmpty())
							{
								message = Messages.getString("MakePrimaryKeyAction_WarningMessage1"); //$NON-NLS-1$
								break;
							}
							// Rejects fractional numbers, since keys are built by casting to int:
							// 2.5 casts to 2, differs, and fails.
							if (value.isNumber() && value.getNumberValue() != (int)value.getNumberValue())
							{
								message = Messages.getString("MakePrimaryKeyAction_WarningMessage2"); //$NON-NLS-1$
								break;
							}
							String key = value.getStringRepresentation();
							// Duplicates are compared by string form, so the check stops at the
							// first repeated key.
							if (values.contains(key))
							{
								message = Messages.getString("MakePrimaryKeyAction_WarningMessage3"); //$NON-NLS-1$
								break;
							}
							values.add(key);
						}
						valid = message == null;
					}
					break;
				}
				default:
					valid = true;
					break;
			}			
			messageLabel.setText(message);
		}
		

		@Override
		public void performOKAction()
		{
			super.performOKAction();
		}
		
		public boolean canPerformOKAction()
		{
			return valid;
		}
	}
}

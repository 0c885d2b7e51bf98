/*
 * Runs data pushes from the UI on background tasks and reports the outcome in dialogs. push
 * handles one config: it opens a connection, checks the target schema, lets the user accept any
 * schema changes, then pushes, and a callback shows success, failure or error. pushAll hands a
 * list of configs to the document's DataPushManager and lists any problems it returns. Both pass a
 * new Context as the push context, and it prompts for custom field values in a modal table dialog
 * when asked.
 */
package com.sytalin.datapush.ui.internal;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.DataPushManager.PushProblem;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.ui.internal.wizard.SchemaChangeNotifier;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.SubxHandledException;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.ui.iapi.AuthInfoContext;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncCallback;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.widgets.IWidget;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.AbstractWidgetAction;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;
import com.subx.general.ui.iapi.editors.TextCellEditor;
import com.subx.general.ui.iapi.progress.ProgressPanel;
import com.subx.general.ui.iapi.widgets.MigButtonPanel;

import java.awt.Component;
import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public class Pusher
{
	public static void push(final Component parent, QDataPushConfig config)
	{
		// The callback is built first so that its success and exception handlers can be wired into
		// the task below; the success handler picks the success or failure message from the task's
		// Boolean result.
		IAsyncCallback<Boolean> callback = IAsyncCallback.create(
				v->{
					SOptionPane.showMessageDialog(parent, 
							v?Messages.getString("Pusher_Success"):Messages.getString("Pusher_Failed"),//$NON-NLS-1$ //$NON-NLS-2$
							Messages.getString("Pusher_DataPushTitle"), //$NON-NLS-1$
							JOptionPane.INFORMATION_MESSAGE); 
					}, 
				e->{
					// The root cause is taken so that a cancellation wrapped inside other
					// exceptions is still recognised; a cancel is neither logged nor shown to the
					// user.
					Throwable t = ExceptionUtilities.getRootCause(e);
					if (!(t instanceof OperationCanceledException))
					{
						StaticLoggerFactory.getLogger(Pusher.class).error("Error pushing data", t);
						SOptionPane.showMessageDialog(parent, 
								Messages.getString("Pusher_PushingErrorMessageIntro")+t.getMessage(), //$NON-NLS-1$
								Messages.getString("Pusher_PushingErrorDialogTitle"),//$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);
					}
					// After reporting any non-cancel error, the handler always ends by throwing
					// OperationCanceledException.
					throw new OperationCanceledException();
				});
		

		ProgressPanel.run(parent, Messages.getString("Pusher_PushingProgressTitle"), IAsyncTask.create(() ->{ //$NON-NLS-1$
			Context context = new Context(parent);
			// Try-with-resources closes the connection after the push or on any throw; a null
			// connection is allowed by the language, skips all work and leads to the FALSE result.
			try(Connection connex = config.getConnection(context);)
			{
				if (connex!=null)
				{
					if (config.isComplete())
					{
						List<QSchemaChange> changes = config.checkSchema(connex, context);
						// The short-circuit means the notifier is consulted only when there are
						// changes; if it returns false, nothing is pushed and the task returns
						// FALSE.
						if (changes.isEmpty() || SchemaChangeNotifier.handleSchemaChangesInWorkerThread(parent, changes) )
						{
							return config.push(connex, context);
						}
					}
					else
					{
						// An incomplete config throws instead of returning false, so it takes the
						// exception path and shows the error dialog rather than the plain failure
						// message.
						throw new SubxHandledException(Messages.getString("Pusher.ConfigurationProblem")); //$NON-NLS-1$
					}
				}
			}
			// Reached when there is no connection or the user declined the schema changes.
			return Boolean.FALSE;
			},
			callback::success).handle(callback::exception), true, 1000);
	}
	
	/**
	 * Pushes every config through the document's DataPushManager on a background task, then shows
	 * either the problem list or a success message.
	 */
	public static void pushAll(Component comp, QModelDocument document, List<QDataPushConfig> configs, boolean immediate)
	{
		AsyncUtilities.run(comp, Messages.getString("Pusher_ProgressTitle"), new IAsyncTask<Collection<PushProblem>>() { //$NON-NLS-1$

			@Override
			public Collection<PushProblem> run() throws Exception 
			{
				DataPushManager manager = DataPushManager.getDataPushManager(document);
				return manager.pushAll(configs, new Context(comp));
			}
			
			@Override
			public void success(Collection<PushProblem> value)
			{
				// A null result and an empty collection both count as success. With two problems,
				// the details text holds their toString forms, one per line.
				if (value!=null && !value.isEmpty())
				{
					StringBuilder details = new StringBuilder();
					for (PushProblem problem : value)
						details.append(problem.toString()).append("\n"); //$NON-NLS-1$
					SubxOptionPane.showNotifyWithDetailsDialog(comp, Messages.getString("Pusher_ProblemMessage"), //$NON-NLS-1$
							Messages.getString("Pusher_ProblemTitle"),details.toString(), false); //$NON-NLS-1$
				}
				else
				{
					SubxOptionPane.showWrappedMessageDialog(comp, Messages.getString("Pusher_PushAllSuccessMsg"), //$NON-NLS-1$
							Messages.getString("Pusher_PushAllTitle"),JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
				}
				
			}
		}, immediate?-1:500);
	}
	
	/**
	 * Push context that reuses the AuthInfoContext built for the parent component and adds the
	 * custom field prompt; the parent also owns the prompt dialog.
	 */
	private static class Context extends AuthInfoContext implements IDataPushContext
	{
		protected Component parent;
		
		public Context(Component parent)
		{
			super(parent);
			this.parent = parent;
		}
		
		/**
		 * Set by the OK and Cancel buttons and returned by promptForCustomFields once the dialog
		 * has closed.
		 */
		boolean complete = false;
		@Override
		public boolean promptForCustomFields(List<? extends QCustomField> fields)
		{
			// A null or empty list needs no prompt, so the method returns true and the push goes
			// on.
			if (fields!=null && !fields.isEmpty())
			{
				SubxDialog dialog = SubxDialog.createDialog(parent, Messages.getString("Pusher_CustomFieldsPromptDialogTitle"), true); //$NON-NLS-1$
				JPanel panel = new JPanel(new MigLayout("insets dialog"));
				panel.add(new JLabel(Messages.getString("Pusher_CustomFieldsPromptDialogInstructions")), "wrap");//$NON-NLS-1$ //$NON-NLS-2$
				// The model works directly on the fields list: column 0 shows the read-only name
				// and column 1 the editable value.
				JTable table = new JTable(new AbstractTableModel() { 

					@Override
					public int getColumnCount()
					{
						return 2;
					}

					@Override
					public int getRowCount()
					{
						return fields.size();
					}
					
					@Override
					public String getColumnName(int column)
					{
						if (column ==0)
							return Messages.getString("Pusher_CustomFieldPromptDialogFieldNameHeader");//$NON-NLS-1$
						return Messages.getString("Pusher_CustomFieldsPropmpttDialogValueHeader");//$NON-NLS-1$
					}
					
					@Override
					public boolean isCellEditable(int rowIndex, int columnIndex)
					{
						return columnIndex == 1;
					}
					
			
					public void setValueAt(Object aValue, int rowIndex, int columnIndex)
					{
						if (columnIndex ==1)
						{
							// Edits are written to the field as soon as they are committed, before
							// OK or Cancel is chosen.
							fields.get(rowIndex).setValue(aValue.toString());
						}
					}
					
					public Object getValueAt(int rowIndex, int columnIndex)
					{
						QCustomField field = fields.get(rowIndex);
						if (columnIndex ==0)
							return field.getName();
						return field.getValue();
					}
					
				});
				table.getColumnModel().getColumn(1).setCellEditor(new TextCellEditor());
				// The height grows with the row count: 40 plus 20 per field, so 3 fields give h
				// 160, while the width stays at 220.
				panel.add(new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "w 220, h "+(40+fields.size()*20)+", grow, wrap 15");//$NON-NLS-1$//$NON-NLS-2$

				
				// Both buttons dispose the dialog; only OK sets complete to true.
				panel.add(new MigButtonPanel.HorizontalButtonPanel(new AbstractSubxAction[] {new AbstractWidgetAction<Void>() {
					protected void init()
					{
						setName(Messages.getString("Pusher_CancelButton"));//$NON-NLS-1$
					}
		
					@Override
					protected void performAction(IWidget<Void> widget)
					{
						complete = false;
						dialog.dispose();
					}	
				}, new AbstractWidgetAction<Void>() {
					protected void init()
					{
						setName(Messages.getString("Pusher_OKButton"));//$NON-NLS-1$
					}
		
					@Override
					protected void performAction(IWidget<Void> widget)
					{	
						complete = true;
						dialog.dispose();
					}	
				}}, 5, false, "cancel, ok"), "pushx, growx");//$NON-NLS-1$ //$NON-NLS-2$
				dialog.setResizable(false);
				dialog.setContentPane(panel);
				dialog.pack();
				SubxDialog.centerToOwner(dialog);
				// complete is read right after this call; OK makes it true, and Cancel or closing the
				// window leaves it false.
				complete = false;
				UIUtilities.invokeInEventDispatchThread(()->dialog.setVisible(true));
				return complete;
			}
			return true;
		}
		
	}
}

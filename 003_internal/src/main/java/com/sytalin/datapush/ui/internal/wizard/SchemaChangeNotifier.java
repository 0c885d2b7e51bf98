package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datapush.core.api.QSchemaChange;
import com.subx.general.core.api.ReturnState;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.ui.iapi.AuthInfoDialog;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;

import java.awt.Component;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog to notify a user that we need to change the schema of the database.
 * It will also execute the code.
 *
 */
public class SchemaChangeNotifier {
    /**
     * Asks the user to confirm the schema changes and, if confirmed, executes them
     * asynchronously. If there is no SQL to run, only a message dialog is shown.
     *
     * @param c parent component
     */
    public static void handleSchemaChanges(Component c, List<QSchemaChange> changes) {
        // Fills message with the intro and one line per change, and returns all SQL joined
        // together. An empty result means there is nothing to execute.
        StringBuffer message = new StringBuffer();
        StringBuffer sql = createSQL(changes, message);

        if (sql.length() > 0) {
            // Wrapped in PRE so the statements keep their line breaks and spacing when shown as
            // HTML details.
            sql.insert(0, "<PRE>"); //$NON-NLS-1$
            sql.append("</PRE>"); //$NON-NLS-1$
            message.append(Messages.getString("SchemaChangeNotifier_SchemaUpdateQuery")); //$NON-NLS-1$

            ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(c,
                    message.toString(),
                    Messages.getString("SchemaChangeNotifier_SchemaInconsistentDialogTitle"), //$NON-NLS-1$
                    sql.toString(), false);

            // Both Yes and OK count as consent. Any other result drops the changes without a
            // further message.
            if ((result == ReturnState.State.Yes) || (result == ReturnState.State.OK)) {
                final AuthInfoDialog dialog = new AuthInfoDialog(c);

                AsyncUtilities.run(c, Messages.getString("SchemaChangeNotifier_UpdatingSchemaProgressTitle"),  //$NON-NLS-1$
                        VoidAsyncTask.create(() -> {
                            submitSchemaChange(changes, dialog);
                        }, () -> {
                            SOptionPane.showMessageDialog(c, Messages.getString(
                                    "SchemaChangeNotifier_SchemaUpdateSuccessMessage"), //$NON-NLS-1$
                                    Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessTitle"), //$NON-NLS-1$
                                    JOptionPane.INFORMATION_MESSAGE);
                        }).handle(e -> {
                            // The root cause is shown so the user sees the underlying error
                            // message rather than that of a wrapping exception.
                            Throwable t = ExceptionUtilities.getRootCause(e);
                            SOptionPane.showMessageDialog(c, Messages.getString(
                                    "SchemaChangeNotifier_SchemaUpdateErrorIntro") + t.getMessage(), //$NON-NLS-1$
                                    Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorTitle"), //$NON-NLS-1$
                                    JOptionPane.ERROR_MESSAGE);
                        })
                );
            }
        } else {
            // With no SQL there is no confirmation and nothing runs; only the message is shown.
            SOptionPane.showMessageDialog(c, message.toString(), Messages.getString(
                    "SchemaChangeNotifier_MessageTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
    }

    /**
     * Asks the user to confirm the schema changes and, if confirmed, executes them
     * on the calling thread. If there is no SQL to run, only a message dialog is shown.
     * This method DOES NOT USE the AsyncUtilities so is suitable for usage
     * within the DataPush worker threads.
     *
     * @param c parent component
     * @return true if the schema changes occurred
     */
    public static boolean handleSchemaChangesInWorkerThread(Component c, List<QSchemaChange> changes) {
        StringBuffer message = new StringBuffer();
        StringBuffer sql = createSQL(changes, message);

        if (sql.length() > 0) {
            sql.insert(0, "<PRE>"); //$NON-NLS-1$
            sql.append("</PRE>"); //$NON-NLS-1$
            message.append(Messages.getString("SchemaChangeNotifier_SchemaUpdateQuery")); //$NON-NLS-1$

            ReturnState.State result = SubxOptionPane.showConfirmWithDetailsDialog(c,
                    message.toString(),
                    Messages.getString("SchemaChangeNotifier_SchemaInconsistentDialogTitle"), //$NON-NLS-1$
                    sql.toString(), false);

            if ((result == ReturnState.State.Yes) || (result == ReturnState.State.OK)) {
                // Failure is reported and yields false. The try also covers creating the
                // credentials dialog.
                try {
                    final AuthInfoDialog dialog = new AuthInfoDialog(c);
                    submitSchemaChange(changes, dialog);
                } catch (Exception e) {
                    Throwable t = ExceptionUtilities.getRootCause(e);
                    showMessageDialog(c, Messages.getString(
                            "SchemaChangeNotifier_SchemaUpdateErrorIntro") + t.getMessage(), //$NON-NLS-1$
                            Messages.getString("SchemaChangeNotifier_SchemaUpdateErrorTitle"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                
                showMessageDialog(c, Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessMessage"), //$NON-NLS-1$
                        Messages.getString("SchemaChangeNotifier_SchemaUpdateSuccessTitle"), //$NON-NLS-1$
                        JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
        } else {
            showMessageDialog(c, message.toString(), Messages.getString(
                    "SchemaChangeNotifier_MessageTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
        // Also false when the user declines or when there was no SQL.
        return false;
    }

    /**
     * Posts the dialog to the event dispatch thread, so it can be called from a worker thread.
     */
    private static void showMessageDialog(final Component c, final String message, 
            final String title, final int messageType) {
        UIUtilities.invokeInEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                SOptionPane.showMessageDialog(c, message, title, messageType);
            }});
    }

    private static StringBuffer createSQL(List<QSchemaChange> changes,
            StringBuffer message) {
        StringBuffer sql = new StringBuffer();
        // Set once any SQL line contains the exact, case-sensitive text "DROP COLUMN". The warning
        // is then added after the list of changes.
        boolean columnDrop = false;
        
        message.append(Messages.getString("SchemaChangeNotifier_SchemaMismatchIntroText")); //$NON-NLS-1$
        message.append("\n\n"); //$NON-NLS-1$

        for (QSchemaChange change : changes) {
            message.append("    - "); //$NON-NLS-1$
            message.append(change.getMessage());
            message.append("\n"); //$NON-NLS-1$

            for (String line : change.getSqlLines()) {
                if (line.contains("DROP COLUMN")) { //$NON-NLS-1$
                    columnDrop = true;
                }
                sql.append(line);
                // A blank line separates the statements in the details text.
                sql.append("\n\n"); //$NON-NLS-1$
            }
        }
        message.append("\n"); //$NON-NLS-1$
        if (columnDrop) {
            message.append(Messages.getString("SchemaChangeNotifier_ColumnDropWarning")).append('\n').append('\n'); //$NON-NLS-1$
        }
        return sql;
    }

    /**
     * Pushes the SQL to the database
     *
     * @param changes
     */
    protected static void submitSchemaChange(List<QSchemaChange> changes, AuthInfoDialog dialog) throws SQLException {
        // One progress step per change, e.g. 3 changes give a task of 3 steps. Stops at the first
        // change whose executeSql throws, and the later changes are not run; the task ends either
        // way.
        TaskProgress.beginTask(MessageFormat.format(
                Messages.getString("SchemaChangeNotifier_ExecutingSchemaUpdatesMessage"), //$NON-NLS-1$
                changes.size()), changes.size());
        try {
            for (QSchemaChange change : changes) {
                change.executeSql(dialog);
                TaskProgress.increment();
            }
        } finally {
            TaskProgress.endTask();
        }
    }
}

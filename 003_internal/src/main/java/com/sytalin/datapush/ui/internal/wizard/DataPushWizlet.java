/*
 * Sets up and finishes a wizard that configures a data push for a matrix, then commits that
 * configuration and, if the user agrees, runs the push. configureDataPush builds the wizard and
 * hands it this wizlet, built around either a newly created config or a clone of the existing one.
 * finish asks a yes/no question, then runs the commit, and the push when confirmed, as one
 * undoable operation on a background task. A JDBC connection can be attached through
 * setConnection; the wizlet closes the previous one when it is replaced and again on dispose.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.ui.internal.Pusher;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.sytalin.ui.iapi.SytalinWizard;
import com.subx.general.core.api.operation.VoidOperation;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.iapi.wizard.SimpleWizlet;

import java.awt.Window;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class DataPushWizlet extends SimpleWizlet {
    QModelDocument document;
    QDataPushConfig pushConfig;
    Connection connex;
    public static SytalinWizard configureDataPush(QModelDocumentFrame frame, QMatrix matrix) {
        SytalinWizard wizard = new SytalinWizard(frame, Messages.getString(
                "DataPushWizard_DataPushWizardTitle"));

        boolean creating;
        // A null lookup means the matrix has no push yet, so a new config is created; otherwise
        // the wizlet works on a clone rather than the instance getDataPush returned.
        QDataPushConfig config = DataPushManager.getDataPush(matrix);
        if (config == null) {
            config = DataPushManager.createDataPush(matrix);
            creating = true;
        } else {
            config = config.clone();
            creating = false;
        }
        wizard.setInitialWizlet(new DataPushWizlet(wizard, frame.getDocument(), config, creating));
        return wizard;
    }

    private DataPushWizlet(SytalinWizard wizard, QModelDocument document, QDataPushConfig pushConfig, boolean creating) {
        super(wizard, pushConfig);
        this.document = document;
        this.pushConfig = pushConfig;

        // Initialize with the fist pane.
        setInitialPane(new DPW01_DataItemCategoryPane());
        wizard.setResizable(true);
    }

    public QDataPushConfig getState() {
        return pushConfig;
    }

    /**
     * Used by default implementation of #finish. Assumes configuration is UI state.
     */
    protected QDataPushConfig getConfig() {
        return pushConfig;
    }

    public QModelDocument getModelDocument() {
        return document;
    }

    @Override
    public boolean canFinish() {
        // Finishing needs both the base checks and a complete push config, so Finish stays
        // unavailable until isComplete is true.
        return super.canFinish() && pushConfig.isComplete();
    }

    @Override
    public void finish() {
        // Give the user one last chance to back out.
        final int option = SOptionPane.showOptionDialog(((SytalinWizard) getWizard()).getDialog(),
                Messages.getString("DataPushWizlet_InitiatePushQuestion"),
                Messages.getString("DataPushWizlet_InitiatePushTitle"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null, null, null);

        // The base finish runs whatever the answer was, so closing the question dialog with "no"
        // still leads to the commit below.
        super.finish();
        // The owner of the wizard dialog parents the progress display and the push.
        final Window window = ((SytalinWizard) getWizard()).getDialog().getOwner();
        // Wrapping the commit in the undo manager records it under the configure undo name, and
        // the push, when it runs, is part of that same operation.
        AsyncUtilities.run(window, Messages.getString("DataPushWizlet_PushProgressMessage"), (VoidAsyncTask) () ->
            document.getUndoManager().perform(Messages.getString(
                    "DataPushWizard_DataPushConfigureUndoName"), (VoidOperation) () -> {
                pushConfig.commit();
                // The configuration is committed either way; only a "yes" also pushes.
                if (option == JOptionPane.YES_OPTION) {
                    Pusher.push(window, pushConfig);
                }
            }));
    }

    public void setConnection(Connection connex) {
        // Closing first keeps a replaced connection from staying open; passing null simply closes
        // the current one.
        closeConnection();
        this.connex = connex;
    }

    private void closeConnection() {
		// A failed close is ignored, and the field is cleared either way, so later calls do not
		// close it again.
		if (connex != null) {
			try {
				connex.close();
			} catch (SQLException e) {
			}
			connex = null;
		}
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after the base dispose, so an attached connection is released when the wizlet goes
        // away.
        closeConnection();
    }
}

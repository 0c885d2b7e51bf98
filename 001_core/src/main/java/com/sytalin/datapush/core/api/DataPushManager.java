package com.sytalin.datapush.core.api;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.datapush.core.iapi.DataPushLicensee;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QModel;
import com.subx.general.core.api.permission.XPermission;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.data.core.api.ForbiddenUrlException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A manager instance is created for each {@link QModelDocument}.
 * 
 *
 */
public class DataPushManager {

    /**
     * Property under which the manager is stored on the model document.
     */
    private static final XAnonymousProperty<DataPushManager> cManagerProperty = XAnonymousProperty.cFactory.get("data-push-manager", DataPushManager.class, false, false);

    /**
     * Answers if data push is available for the given matrix.
     */
    public static final XPermission<QMatrix, Void> cCanPushData = XPermission.cFactory.create(QMatrix.class, Void.class, "PushData");

    /**
     * Answers if data push configuration is available for the given model document.
     */
    public static final XPermission<QModelDocument, Void> cCanConfigureDataPush = XPermission.cFactory.create(QModelDocument.class, Void.class, "ConfigureDataPush");

    /**
     * Set once by the constructor and never reassigned, so a manager always belongs to a single
     * document.
     */
    QModelDocument document;

    /**
     * The manager for a model.
     */
    public static DataPushManager getDataPushManager(QModel model) {
        // Answers null when the model has no document, so callers must handle a missing manager.
        QModelDocument document = QModelDocumentApplication.cFactory.getInstance().getDocumentForModel(model);
        if (document != null) {
            return getDataPushManager(document);
        }
        return null;
    }

    /**
     * Manager for a model document.
     */
    public static DataPushManager getDataPushManager(QModelDocument document) {
        // The first call creates a manager and stores it on the document, so later calls for the
        // same document return that same instance.
        DataPushManager manager = document.get(cManagerProperty);
        if (manager == null) {
            manager = new DataPushManager(document);
            document.set(cManagerProperty, manager);
        }
        return manager;
    }

    /**
     * @return the data push configuration for the matrix or <code>null</code> if a valid data push configuration doesn't exist for the matrix.
     */
    public static QDataPushConfig getDataPush(QMatrix matrix) {
        // Answers null when the application is not licensed, even if a configuration is stored on
        // the matrix.
        if (matrix == null || !DataPushLicensee.isLicensed()) {
            return null;
        }
        return matrix.get(DataPushConfig.cDataPushProperty);
    }

    /**
     * @return a {@link DataPushConfig} configuration for the matrix
     */
    public static QDataPushConfig createDataPush(QMatrix matrix) {
        // Throws when unlicensed, and builds a new configuration on every call without looking for
        // one already on the matrix.
        DataPushLicensee.assertLicensed();
        return new DataPushConfig(matrix);
    }

    /**
     * Removes any data push configuration for the matrix.
     */
    public static void clear(QMatrix matrix) {
        // Reads the property directly, without the license check, so clearing also works when
        // unlicensed. The matrix must not be null.
        DataPushConfig config = matrix.get(DataPushConfig.cDataPushProperty);
        if (config != null) {
            config.clear();
        }
    }

    public DataPushManager(QModelDocument document) {
        this.document = document;
    }

    /**
     * @return A QDataPushConfig configuration for each matrix that is configured for data push.
     */
    public List<QDataPushConfig> getDataPushes() {
        // Follows the model's matrix order and skips matrices without a configuration. The list is
        // empty when unlicensed.
        List<QDataPushConfig> pushes = new ArrayList<>();
        for (QMatrix mx : this.document.getModel().getMatrices()) {
            QDataPushConfig config = getDataPush(mx);
            if (config != null) {
                pushes.add(config);
            }
        }
        return pushes;
    }

    /**
     * Performs data push for all of the given pushes.
     * 
     * @return a Collection of {@link PushProblem}s for problems that occurred during the push.
     */
    public Collection<PushProblem> pushAll(List<QDataPushConfig> pushes, IDataPushContext context) {
        // Each configuration adds at most one problem, and a failure in one does not stop the
        // others. Exceptions other than the two caught below propagate and end the loop.
        List<PushProblem> problems = new ArrayList<PushProblem>();
        for (QDataPushConfig pushConfig : pushes) {
            // Both precondition checks skip the configuration before any connection is opened.
            if (!pushConfig.canPush()) {
                problems.add(new PushProblem(pushConfig.getMatrix(), Messages.getString("DataPushManager_CannotPushMessage"))); //$NON-NLS-1$
                continue;
            }
            if (!pushConfig.isComplete()) {
                problems.add(new PushProblem(pushConfig.getMatrix(), Messages.getString("DataPushManager.IncompleteConfigurationMsg")));//$NON-NLS-1$
                continue;
            }
            // The connection is opened per configuration and closed after the check and push,
            // including when they throw.
            try (Connection connection = pushConfig.getConnection(context)) {
                // Any reported schema change becomes a single problem naming the table, and no
                // push is attempted.
                if (!pushConfig.checkSchema(connection, context).isEmpty()) {
                    problems.add(new PushProblem(pushConfig.getMatrix(), MessageFormat.format(Messages.getString("DataPushManager_TableStructureIncompatibleWithMatrix"), //$NON-NLS-1$
                            pushConfig.getTable())));
                } else {
                    // False means the push was canceled.
                    boolean success = pushConfig.push(connection, context);
                    if (!success) {
                        problems.add(new PushProblem(pushConfig.getMatrix(), Messages.getString("DataPushManager_CanceledMessage"))); //$NON-NLS-1$
                    }
                }
            } catch (SQLException | ForbiddenUrlException e) {
                problems.add(new PushProblem(pushConfig.getMatrix(), e));
            }
        }
        return problems;
    }

    /**
     * @return the document for this manager
     */
    public QModelDocument getModelDocument() {
        return this.document;
    }

    /**
     * @return the view matrix for the given matrix
     */
    public QModelingMatrixView getMatrixView(QMatrix matrix) {
        return document.getModelingMatrixViewFor(matrix);
    }

    /**
     * @see DataPushManager#pushAll(List, IDataPushContext)
     */
    public static class PushProblem {
        /**
         * Exactly one of message and error is set. The matrix may be null, and toString allows for
         * that.
         */
        final QMatrix matrix;
        final String message;
        final Throwable error;

        public PushProblem(QMatrix matrix, String message) {
            this.message = message;
            this.matrix = matrix;
            this.error = null;
        }

        public PushProblem(QMatrix matrix, Throwable t) {
            this.matrix = matrix;
            this.error = t;
            this.message = null;
        }

        @Override
        public String toString() {
            // The error's message is used when an error is set, otherwise the plain message. A
            // null matrix gives an empty name.
            return MessageFormat.format(Messages.getString("DataPushManager_ProblemMessage"), //$NON-NLS-1$
                    matrix != null ? matrix.getName() : "", //$NON-NLS-1$
                    error != null ? error.getMessage() : message);
        }

    }
}

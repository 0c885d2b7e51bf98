/*
 * Builds the wizard page where the data push's JDBC connection is chosen, edited, tested and
 * checked against the schema. The connection list and the parameter editor both read and write the
 * connection info on the shared QDataPushConfig returned by getConfig. Three buttons (change user,
 * test connection, check schema) are enabled only while that config has a non-empty URL. Each
 * connection test runs getConnection in the background with an AuthInfoDialog for credentials. A
 * connection is stored in the wizard context, and an exception is recorded in errorMessage. Moving
 * forward runs the same test and accepts or vetoes the move from its callback.
 */
package com.sytalin.datapush.ui.internal.wizard;

import com.sytalin.datalink.ui.iapi.source.jdbc.ConnectionConfigurationPane;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.data.core.api.auth.AuthInfo;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.api.auth.IAuthInfoManager;
import com.subx.general.data.core.iapi.jdbc.JDBCConnectionException;
import com.subx.general.data.ui.iapi.AuthInfoDialog;
import com.subx.general.data.ui.iapi.jdbc.JDBCConnectionsPane;
import com.subx.general.data.ui.iapi.jdbc.XJDBCConnectionInformation;
import com.subx.general.ui.api.actions.swing.AbstractSimpleAction;
import com.subx.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncCallback;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.wizard.IWizardContext;
import com.subx.general.ui.api.wizard.XWizard;
import com.subx.general.ui.iapi.dialogs.SubxOptionPane;
import com.subx.general.ui.iapi.widgets.LabelLine;
import com.subx.jdbc.core.api.ConnectionInfo;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

/**
 * Configure the JDBC connection used by the data push, test it and check the schema.
 */
public class DPW03_JDBCSetup extends DataPushWizardPane
        implements XJDBCConnectionInformation
{

    /**
     * Editor for the connection parameters. It gets its model only in setWizardContext, and clear
     * resets its specification.
     */
    private ConnectionConfigurationPane urlConfigurationPane;
    /**
     * Holds the text of the last connection failure, until an attempt succeeds. While it is
     * non-null, canFinish returns false.
     */
    String errorMessage;

    /**
     * Passes DPW04_CustomSQL as the next pane. Components are added top to bottom, and each "wrap"
     * ends a MigLayout row.
     */
    DPW03_JDBCSetup()
    {
        super(new DPW04_CustomSQL());
        setLayout(new MigLayout(sMigLayoutConstraint));
        String helpMessage = Messages.getString("DPW01_JDBCSetup_Instructions");
        add(getHelpArea(helpMessage), sHelpAreaConstraint);
        add(new LabelLine(Messages.getString("DPW03_JDBCSetup_Configuration_Line_Label")),
                "pushx, growx, wrap");
        // The connections pane is given this page as its XJDBCConnectionInformation, so it reads
        // and writes the connection info and name through the forwarding methods below.
        JComponent widget = new JDBCConnectionsPane(this);
        add(widget, "pushx, growx, wrap");
        add(new LabelLine(Messages.getString("DPW03_JDBCSetup_ConnectionParameters")),
                "growx, pushx, wrap");
        // The inspector action goes to the config on every get and set, so edits land directly in
        // the current QDataPushConfig and are not buffered here.
        urlConfigurationPane = new ConnectionConfigurationPane(
                new AbstractSimpleInspectorAction<ConnectionInfo>()
                {
                    @Override
                    public ConnectionInfo getValue()
                    {
                        return getConfig().getConnectionInfo();
                    }

                    @Override
                    public void setValue(ConnectionInfo value)
                    {
                        getConfig().setConnectionInfo(value);
                    }
                });
        add(urlConfigurationPane, "growx, pushy, growy, wrap");
        // Change-user button: runs checkAuthInfo and ignores its boolean result.
        AbstractSimpleAction buttonAction = new AbstractSimpleAction(
                Messages.getString("DPW03_JDBCSetup_ChangeUserLabel"))
        {
            @Override
            protected void perform()
            {
                checkAuthInfo();
            }

            @Override
            protected boolean getIsEnabled()
            {
                return canTestConnection();
            }
        };
        // "split" starts a row that the next two buttons share. The schema-check button closes it
        // with "wrap".
        add(new JButton(buttonAction), "split,alignx right");
        buttonAction = new AbstractSimpleAction(
                Messages.getString("DPW01_JDBCSetup_TestConnectionButtonLabel"))
        {
            @Override
            protected void perform()
            {
                testConnection();
            }

            @Override
            protected boolean getIsEnabled()
            {
                return canTestConnection();
            }
        };
        add(new JButton(buttonAction), "");

        // Schema check: the callback handles the outcome on completion, either a list of changes
        // or an exception.
        buttonAction = new AbstractSimpleAction(
                Messages.getString("DPW05_Confirm_CheckSchemaButtonLabel"))
        {
            @Override
            protected void perform()
            {
                IAsyncCallback<List<QSchemaChange>> callback = IAsyncCallback
                        .create(
                                value ->
                                {
                                    // A null or empty list means no schema differences were found.
                                    // Any changes go to SchemaChangeNotifier for display.
                                    if (value == null || value.size() == 0)
                                    {
                                        SubxOptionPane.showWrappedMessageDialog(
                                                getWizard().getComponent(),
                                                Messages.getString(
                                                        "DPW05_Confirm_SchemaConsistentMessage"), //$NON-NLS-1$
                                                Messages.getString(
                                                        "DPW05_Confirm_SchemaConsistentDialogTitle"), //$NON-NLS-1$						
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                    else
                                    {
                                        SchemaChangeNotifier.handleSchemaChanges(
                                                getWizard().getComponent(), value);
                                    }
                                }
                                ,e ->
                                {
                                    // Uses the root cause so the dialog shows the innermost
                                    // exception's message. The full throwable is logged first,
                                    // then the text is word-wrapped for the dialog.
                                    Throwable t = ExceptionUtilities.getRootCause(e);
                                    StaticLoggerFactory.getLogger(DPW03_JDBCSetup.class).error(t.getMessage(), t);
                                    SOptionPane.showMessageDialog(getWizard().getComponent(),
                                        StringUtilities.wordWrap(
                                                MessageFormat.format(Messages.getString("DPW05_Confirm_ErrorMessageDuringSchemaCheck"),
                                                		t.getLocalizedMessage()),
                                                100, 25),
                                        Messages.getString("DPW05_Confirm_ErrorDuringSchemaCheckTitle"), //$NON-NLS-1$
                                        JOptionPane.ERROR_MESSAGE); 
                                });
                // checkSchema runs as an async task behind a progress title. Its result goes to
                // callback.success and any exception goes to callback.exception.
                AsyncUtilities.run(getWizard().getComponent(),
                    Messages.getString("DPW05_Confirm_CheckingSchemaProgressTitle"),
                    IAsyncTask.create(() -> getConfig().checkSchema(null, new AuthInfoDialog(DPW03_JDBCSetup.this)),
                        callback::success).handle(callback::exception));
            }

            @Override
            protected boolean getIsEnabled()
            {
                return canTestConnection();
            }
        };
        add(new JButton(buttonAction), "wrap");

    }

    /**
     * The model can only be handed to the parameter editor once a context exists, which is why the
     * constructor does not do it. super is called first so getWizardContext returns the new
     * context.
     */
    @Override
    public void setWizardContext(IWizardContext context)
    {
        super.setWizardContext(context);
        urlConfigurationPane.setModel(getWizardContext().getModelDocument().getModel());
    }

    /**
     * Returns true only when the user confirms credentials for a resolvable URL. The stored
     * AuthInfo for that URL pre-fills the dialog, and a null result (cancelled) leaves the stored
     * value untouched.
     */
    protected boolean checkAuthInfo()
    {
        String url = getResolvedURL();
        if (url != null)
        {
            IAuthInfoContext dialog = new AuthInfoDialog(this);
            AuthInfo info = IAuthInfoManager.getInstance().getAuthInfo(url);
            info = dialog.getAuthenticationInfo(url, info);
            if (info != null)
                IAuthInfoManager.getInstance().setAuthInfo(url, info);
            return (info != null);
        }
        else
        {
            // Reached when getResolvedURL returns null because resolving the URL threw.
            SOptionPane.showMessageDialog(this,
                Messages.getString("DPW03_JDBCSetup.InvalidURLMsg"), //$NON-NLS-1$
                Messages.getString("DPW03_JDBCSetup.InvalidURLTitle"), //$NON-NLS-1$
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Interactive test used by the test button. Unlike the forward transition, it reports success
     * in a dialog too.
     */
    public void testConnection()
    {
        testConnection(IAsyncCallback.<Connection>create(
            value ->
            {
                if (value != null)
                {
                    // Storing the connection and clearing errorMessage here is what re-enables
                    // canFinish after an earlier failure.
                    getWizardContext().setConnection(value); // save it for later
                    errorMessage = null;
                    SOptionPane.showMessageDialog(this,
                        Messages.getString("DPW01_JDBCSetup_ConnectionSucceededMessage"), //$NON-NLS-1$
                        Messages.getString("DPW01_JDBCSetup_ConnectionSucceededDialogTitle"), //$NON-NLS-1$
                        JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    // A null connection without an exception leaves errorMessage unchanged and
                    // formats the failure text with its current value.
                    SOptionPane.showMessageDialog(this,
                            MessageFormat.format(
                                    Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
                                    errorMessage),
                            Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        ,e ->
        {
            // Records the failure as "class name : message", for example "java.sql.SQLException :
            // Login failed". Until a later success, this blocks canFinish.
            errorMessage = e.getClass().getName() + " : " + e.getMessage();
            SOptionPane.showMessageDialog(this,
                    MessageFormat.format(
                            Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
                            errorMessage),
                    Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }));
    }

    /**
     * True only with a config and a non-empty URL. For example, a URL of "" gives false, so the
     * three buttons stay disabled.
     */
    public boolean canTestConnection()
    {
        return getConfig() != null && getConfig().getUrl() != null
                && getConfig().getUrl().length() > 0;
    }

    /**
     * Also requires a connection URL before the wizard may move past this page.
     */
    public boolean canAdvance()
    {
        return super.canAdvance() && canTestConnection();
    }
    
    
    public boolean canFinish()
    {
        // While the last connection attempt on this pane failed, finishing is blocked.
        return canAdvance() && getConfig().isComplete() && errorMessage == null;
    }

    /**
     * Going forward, the decision is deferred: the transition is accepted or vetoed from the async
     * callback once the test finishes. A null connection vetoes without a message, and an
     * exception shows the error and then vetoes. Going back skips the test.
     */
    @Override
    public void transition(boolean next, XWizard.Transition transition)
    {
        if (next)
        {
            testConnection(IAsyncCallback.<Connection>create(
               value ->
               {
                    if (value != null)
                    {
                        getWizardContext().setConnection(value); // save it for later
                        errorMessage = null;
                        transition.accept();
                    }
                    else
                    {
                        transition.veto();
                    }
                }
            ,e ->
            {
                errorMessage = e.getClass().getName() + " : " + e.getMessage();
                SOptionPane.showMessageDialog(this,
                       MessageFormat.format(
                               Messages.getString("DPW01_JDBCSetup_ConnectionFailedMessageIntro"), //$NON-NLS-1$
                               errorMessage),
                       Messages.getString("DPW01_JDBCSetup_ConnectionFailedTitle"), //$NON-NLS-1$
                       JOptionPane.ERROR_MESSAGE);
                transition.veto();
            }));
        }
        else
        {
            super.transition(next, transition);
        }
    }

    /**
     * A null callback is replaced by one whose success does nothing. getConnection then runs as an
     * async task with progress text, and an AuthInfoDialog parented to this page asks for
     * credentials.
     */
    protected void testConnection(IAsyncCallback<Connection> callBack)
    {
        if (callBack == null)
        {
            callBack = value -> {};
        }
        AsyncUtilities.run(this, Messages.getString("DPW01_JDBCSetup_ConnectingProgressTitle"), //$NON-NLS-1$
                IAsyncTask.create(() -> getConfig().getConnection(new AuthInfoDialog(this)),
                 callBack::success).handle(callBack::exception));

    }

    /**
     * Uses the same test as canTestConnection: a config is present and its URL is non-empty.
     */
    public boolean hasConnectionInformation()
    {
        return getConfig() != null && getConfig().getUrl() != null
                && getConfig().getUrl().length() > 0;
    }
    

    /**
     * Turns a JDBCConnectionException from resolveUrl into null, which checkAuthInfo reports as an
     * invalid URL.
     */
    private String getResolvedURL()
    {
        try
        {
            return getConfig().resolveUrl();
        }
        catch (JDBCConnectionException e)
        {
        }
        return null;
    }

    /**
     * The XJDBCConnectionInformation accessors from here down forward to the config, so the
     * connections pane and this page share one source of values.
     */
    public ConnectionInfo getSourceConnectionInfo()
    {
        return getConfig().getConnectionInfo();
    }

    public void setSourceConnectionInfo(ConnectionInfo connectionConfig)
    {
        getConfig().setConnectionInfo(connectionConfig);
    }

    public String getConnectionName()
    {
        return getConfig().getConnectionName();
    }

    public void setConnectionName(String name)
    {
        getConfig().setConnectionName(name);
    }

    /**
     * Lets the connections pane ask this page to refresh through update.
     */
    public void doUpdate()
    {
        update();
    }

    /**
     * The null check covers a call before the editor has been created.
     */
    public void clear()
    {
        if (urlConfigurationPane != null)
        {
            urlConfigurationPane.setSpecification(null, null);
        }
    }

    /**
     * The page itself is the component the connections pane works with.
     */
    public JComponent getComponent()
    {
        return this;
    }

}

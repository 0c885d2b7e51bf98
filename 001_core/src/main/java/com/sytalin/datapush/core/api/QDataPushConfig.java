package com.sytalin.datapush.core.api;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.iapi.jdbc.JDBCConnectionException;
import com.subx.jdbc.core.api.ConnectionInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

/**
 * Push settings for one matrix, stored on it under DataPushConfig.cDataPushProperty.
 * DataPushManager.pushAll calls canPush, isComplete, getConnection, checkSchema and then push with
 * that connection, in that order. It closes the connection itself, so push must not rely on
 * keeping it. Any non-empty result from checkSchema stops the push for this configuration.
 */
public interface QDataPushConfig extends IXMLable, SubxPublicCloneable {

    /**
     * Narrowed return type so callers get a QDataPushConfig copy without a cast.
     */
    @Override
    QDataPushConfig clone();

    /**
     * Apply modifications to the backing property.
     */
    void commit();

    /**
     * @param context for user and preferences information
     * @return a new connection for this configuration
     * @throws SQLException
     */
    public Connection getConnection(IAuthInfoContext context) throws SQLException;

    /**
     * @param conn, the result of {@link #getConnection(IAuthInfoContext)}
     * @param context for user and preferences information
     * @return non empty List if there is a problem with the existing data table
     * @throws SQLException
     */
    public List<QSchemaChange> checkSchema(Connection conn, IAuthInfoContext context) throws SQLException;

    /**
     * Checks that the mapping has enough data to push, but does not check the table structure.
     * <p>
     * If this returns true, it should be possible to call {@link #push(IDataPushContext)}, because all required info has been entered. One exception: a popup to request credentials will be
     * required if the currently configured credentials fail.
     */
    boolean canPush();

    /**
     * Push the matrix based on this configuration.
     * 
     * @param context for user and preferences information
     * @return true if the push is completed, false if was canceled.
     * @throws SQLException
     */
    public boolean push(IDataPushContext context) throws SQLException;

    /**
     * Push using the provided connection.
     * 
     * @param conn is the result of {@link #getConnection(IAuthInfoContext)}
     */
    public boolean push(Connection conn, IDataPushContext context) throws SQLException;

    /**
     * @return the compiled URL
     */
    public String resolveUrl() throws JDBCConnectionException;

    /**
     * @return The JDBC URL of the destination database
     */
    public String getUrl();

    /**
     * @param url The JDBC URL of the destination database
     */
    @Deprecated
    public void setUrl(String url);

    /**
     * Connection details for the destination database; see getConnectionName for stored
     * connections.
     */
    public ConnectionInfo getConnectionInfo();

    /**
     * Replaces the connection details used by getConnection and push.
     */
    public void setConnectionInfo(ConnectionInfo connectionInfo);

    /**
     * The name of the connection to this destination matrix. This connection may contain username/password, without those settings the user will be prompted for username/password
     * 
     * @return name of a stored connection, if an existing connection with the given url exists, will update any properties in the instance (since connection instances are not global)
     */
    public String getConnectionName();

    /**
     * The name of the connection to this destination matrix. This connection may contain username/password, without those settings the user will be prompted for username/password
     * 
     * @param connectionName name of a stored connection, if an existing connection with the given url exists, will update any properties in the instance (since connection instances are
     *            not global)
     */
    public void setConnectionName(String connectionName);

    /**
     * @return true if there is SQL executed prior to the push.
     */
    public boolean hasPreSQL();

    /**
     * @return true if there is SQL executed after the push.
     */
    public boolean hasPostSQL();

    /**
     * @return The SQL executed prior to the push.
     */
    public Optional<String> getPreSql();

    /**
     * @param preSql The SQL executed prior to the push. Null or empty string means no SQL will be executed.
     */
    public void setPreSql(String preSql);

    /**
     * @return The SQL executed after the push.
     */
    public Optional<String> getPostSql();

    /**
     * @param postSql The SQL executed after the push. Null or empty string means no SQL will be executed.
     */
    public void setPostSql(String postSql);

    /**
     * @return the number of custom fields configured for this push configuration
     */
    public int getCustomFieldCount();

    /**
     * Adds a new custom field. NOTE: The custom field must be configured and committed for changes in this configuration to be kept.
     * 
     * @see #commit()
     */
    public QCustomField addCustomField();

    /**
     * @return the custom field at the given index
     */
    public QCustomField getCustomField(int index);

    /**
     * Removes the custom field from this configuration.
     */
    public void removeCustomField(QCustomField field);

    /**
     * @return if it is possible to set the overwrite flag
     */
    public boolean canSetOverwrite();

    /**
     * @return If true, the destination table will be overwritten.
     */
    public boolean isOverwrite();

    /**
     * @param overwrite If true, the destination table will be overwritten.
     */
    public void setOverwrite(boolean overwrite);

    /**
     * @return true if the user should be notified when exporting a matrix for data push, false if not
     */
    public boolean isRemindOnSave();

    /**
     * If set to true, the user will be reminded when exporting a matrix with a push configuration.
     * 
     * @param remindOnSave if true, user will be reminded about exporting a matrix with a push configuration.
     */
    public void setRemindOnSave(boolean remindOnSave);

    /**
     * @return true if the user should be notified when closing a matrix for data push, false if not
     */
    public boolean isRemindOnClose();

    /**
     * If set to true, the user will be reminded when closing a matrix with a push configuration.
     * 
     * @param remindOnClose if true, user will be reminded about closing a matrix with a push configuration.
     */
    public void setRemindOnClose(boolean remindOnClose);

    /**
     * @return if true, summary items (sum, accum, diva last, diva average etc.) will be skipped during data push
     */
    public boolean isSkipSummaryItems();

    /**
     * @param skip if true, summary items will be skipped during data push
     */
    public void setSkipSummaryItems(boolean skip);

    /**
     * @return the schema that contains the destination table
     */
    public Optional<String> getSchema();

    /**
     * @param schema the schema that contains the destination table, may be null to indicate the default schema
     */
    public void setSchema(String schema);

    /**
     * Name of the destination table, within the schema from getSchema. DataPushManager puts it in
     * the message reported when checkSchema finds an incompatible structure.
     */
    public String getTable();

    /**
     * Sets the destination table that checkSchema and push work against.
     */
    public void setTable(String table);

    /**
     * True when the push runs in a transaction and is rolled back on error; see
     * setPerformInTransaction.
     */
    public boolean isPerformInTransaction();

    /**
     * Sets the option for performing the push within a transaction.
     * 
     * @param commit true if the push should be performed within a transaction (which means it will be rolled back upon error), false if not
     */
    public void setPerformInTransaction(boolean commit);

    /**
     * @return the file to save log information about the push. Optional<File> is returned because the log file is not required.
     */
    public Optional<File> getLogFile();

    /**
     * Sets the file to use for logging progress and errors during push.
     * 
     * @param logFile file to append log entries to, may be null because the log file is not required.
     */
    public void setLogFile(File logFile);

    /**
     * @return true if new log entries should be appended to an existing file, false if they should overwrite an existing file
     */
    public boolean isAppendLogFile();

    /**
     * @param append if true, new log entries will be appended to an existing file, if false, they will overwrite an existing file
     */
    public void setAppendLogFile(boolean append);

    /**
     * @return true if it is possible to set pushEmpties
     */
    public boolean canSetPushEmpties();

    /**
     * @return If true, empty values will be pushed.
     */
    public boolean isPushEmpties();

    /**
     * @param pushEmpties If true, empty values will be pushed.
     */
    public void setPushEmpties(boolean pushEmpties);

    /**
     * @return the category that must be the data category of this push configuration
     */
    public QCategory getDataItemCategory();

    /**
     * @param category sets the category that must be the data category of this push configuration
     */
    public void setDataItemCategory(QCategory category);

    /**
     * @return if true the primary key category and primary key string can be set
     */
    public boolean canSetPrimaryKeyCategory();

    /**
     * @return the category that must be the primary key category of this push configuration, 'null' means that no primary key is used
     */
    public QCategory getPrimaryKeyCategory();

    /**
     * @param category sets the category that must be the primary key category of this push configuration, 'null' means that no primary key is used.
     */
    public void setPrimaryKeyCategory(QCategory category);

    /**
     * @return the matrix that is configured for data push
     */
    public QMatrix getMatrix();

    /**
     * @return the value column 
     */
    public QDataPushColumn getValueColumn();
    
    /**
     * @return a list of columns to push. Not null.
     */
    public List<QDataPushColumn> getColumnConfigurations();
    
    /**
     * @return true if we have all necessary information
     */
    public boolean isComplete();
    
    /**
     * @return true if the custom fields seems valid
     */
    public boolean customFieldsAreValid();
    
    /**
     * Validates the column are valid.
     * 
     * @param valueColumn the value column configuration, Not null
     */
    public List<String> validate(QDataPushColumn valueColumn);
    
    /**
     * @return a list of custom fields matching the given type
     */
    public List<? extends QCustomField> getFieldsOfType(QCustomField.Type type);
    
    /**
     * @return the last time a push succeeded
     */
    public Timestamp getLastSuccessfulPushTimestamp();

    /**
     * @return expression to filter items during data push
     */
    public QExpression getFilterExpression();
    
    /**
     * Sets expression to filter items during data push.
     * 
     * @param expression filter the items during data push.
     */
    public void setFilterExpression(QExpression expression);
}

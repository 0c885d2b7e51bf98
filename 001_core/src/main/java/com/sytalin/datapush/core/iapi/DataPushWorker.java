/*
 * Copies the cells of a matrix into a relational table over JDBC. checkSchema reads the table's
 * column metadata, proposes create, add-column or alter statements, and also sets the SQL helper
 * and the quoted table name. quotedFullTableName is assigned only there, so push depends on an
 * earlier checkSchema call on the same instance. push turns off autocommit and runs any pre-SQL
 * and an optional delete of old rows. It then runs either a keyed insert-or-update pass or a plain
 * insert pass, followed by any post-SQL and a log-file entry. Each matrix coordinate, with the
 * data-item axis pinned to 0, becomes one row, and getTypedValue and setStatementVariable convert
 * and bind every value.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.datapush.core.internal.OracleSQLHelper;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.api.QParentNode;
import com.sytalin.engine.api.QValue;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.collection.SubxIterator;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.core.iapi.SystemPropertyUtilities;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.core.iapi.privilege.Priv;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.iapi.jdbc.JDBCConnectionException;
import com.subx.general.data.core.iapi.jdbc.JDBCUtilities;
import com.subx.jdbc.core.iapi.meta.Database;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * One worker serves one DataPushConfig. The transient fields are filled during checkSchema and
 * push and are kept for later calls on the same instance.
 */
public class DataPushWorker {

    /**
     * Logger for batch progress, timing, log-file results and log-file errors.
     */
    private static final Logger logger = StaticLoggerFactory.getLogger(DataPushWorker.class);
    /**
     * Column labels read by name from the DatabaseMetaData.getColumns result set in checkSchema.
     */
    private static final String COLUMN_SIZE = "COLUMN_SIZE";
    private static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
    private static final String IS_NULLABLE = "IS_NULLABLE";
    /**
     * Positions in the JDBC getColumns result set, read by index: 5 is the SQL type code, 4 the
     * column name and 2 the table schema.
     */
    private static final int DATA_TYPE = 5;
    private static final int COLUMN_NAME = 4;
    private static final int SCHEMA_NAME = 2;
    private static final String IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
    /**
     * Row count per JDBC batch for deletes, inserts and updates. When work is not kept in one
     * transaction, it is also the commit interval. It is used as a modulus and a divisor, so it
     * must be positive.
     */
    public static final int cBatchSize;

    /**
     * Static, so one setting covers every worker in the JVM. It is read from a system property at
     * class load and can be overridden later through setUseDataPushLog.
     */
    private static boolean sUseDataPushLog = true;

    /**
     * Turns writing of the push log file on or off for all workers, not just this one.
     */
    public static void setUseDataPushLog(boolean useLog) {
        sUseDataPushLog = useLog;
    }

    static {
        // Both settings come from system properties once, when the class loads. The batch size
        // cannot change after that, because the field is final.
        cBatchSize = SystemPropertyUtilities.getIntProperty("sytalin.datapush.batchSize", 10000);
        sUseDataPushLog = SystemPropertyUtilities
            .getBooleanProperty("sytalin.datapush.useDataPushLog", true);
        // Registers OracleSQLHelper under the "jdbc:oracle" prefix before any worker asks
        // SQLHelper.getSQLHelper for a helper.
        SQLHelper.register("jdbc:oracle", OracleSQLHelper.class);
    }

    /**
     * Leaves sqlHelper null. checkSchema later fills it from the connection URL.
     */
    public DataPushWorker(DataPushConfig config) {
        this(config, null);
    }

    /**
     * A helper passed here is replaced as soon as checkSchema runs.
     */
    public DataPushWorker(DataPushConfig config, SQLHelper helper) {
        this.config = config;
        this.sqlHelper = helper;
    }

    final DataPushConfig config;
    /**
     * Schema-qualified, dialect-quoted table name that every generated statement uses. Only
     * checkSchema assigns it.
     */
    private transient String quotedFullTableName;
    /**
     * Created on first use by getForeignKeyHelper and reused for every foreign-key lookup after
     * that.
     */
    private transient ForeignKeyHelper foreignKeyHelper;
    /**
     * Produces every dialect-specific statement (select, insert, update, delete, DDL) and splits
     * pre- and post-SQL text into statements.
     */
    private transient SQLHelper sqlHelper;

    private QInternalMatrix getMatrix() {
        return config.getMatrix();
    }

    private Map<QNode, ColumnConfiguration> getNodeMap() {
        return this.config.nodeMap;
    }

    /**
     * Returns the table changes needed for the included columns, and an empty list when the table
     * already fits. Columns are matched to table columns by exact, case-sensitive name. Each match
     * is removed from requiredColumns, so whatever is left after the scan is missing from the
     * table. Example: with A, B and C included and a table holding A and a wrongly typed C, the
     * result is an alter change for C and an add-column change for B.
     */
    public List<QSchemaChange> checkSchema(Connection connex, IAuthInfoContext context)
                                                                                       throws SQLException {
        List<QSchemaChange> list = new ArrayList<QSchemaChange>();

        List<QDataPushColumn> requiredColumns = new ArrayList<QDataPushColumn>();
        for (QDataPushColumn column : this.config.getColumnConfigurations()) {
            if (column.isIncluded()) {
                requiredColumns.add(column);
            }
        }

        // With no included columns, only the no-columns message is returned, with no SQL, and the
        // connection is never used.
        if (requiredColumns.size() == 0) {
            list.add(new SchemaChange(this.config,
                Messages.getString("DataPushConfig_NoColumnsMessage"), (String) null));
            return list;
        }

        // A connection obtained from the config here is not closed by this method.
        if (connex == null) {
            connex = this.config.getConnection(context);
        }
        // The lambda needs an effectively final variable, and connex may have been reassigned
        // above, so it is copied into con first.
        Connection con = connex;
        Database db = new Database(() -> {
            return con;
        });
        // The helper is chosen from the database and the configured URL, replacing any helper
        // given to the constructor.
        this.sqlHelper = SQLHelper.getSQLHelper(db, this.config.getUrl());

        Optional<String> schema = this.config.getSchema();
        String table = this.config.getTable();
        if (schema.isPresent()) {
            quotedFullTableName = db.getQuotedIdentifier(schema.get())
                                  + "."
                                  + db.getQuotedIdentifier(table);
        }
        else {
            quotedFullTableName = db.getQuotedIdentifier(table);
        }

        DatabaseMetaData meta = connex.getMetaData();
        String catalog = connex.getCatalog();
        // A null column pattern returns every column of the matching table. When no schema is
        // configured, rows may come from any schema.
        ResultSet rs = meta.getColumns(catalog, schema.orElse(null), table, null);

        PrimaryKeyConfiguration primaryKey = this.config.primaryKey;

        boolean foundTable = false;
        // Any row at all means the table exists, which decides between the create-table and
        // add-column branches below.
        while (rs.next()) {
            foundTable = true;

            String dbschema = rs.getString(SCHEMA_NAME);
            // schema is the Optional read before the loop, so with no configured schema this
            // branch runs for every row. Each row's schema then overwrites the config's, and the
            // quoted name stays unqualified while that schema is null.
            if (!schema.isPresent()) {
                this.config.setSchema(dbschema);
                if (this.config.schema == null) {
                    quotedFullTableName = db.getQuotedIdentifier(table);
                }
            }
            else if (!schema.get().equalsIgnoreCase(dbschema)) {
                // A row from a schema other than the configured one (compared ignoring case)
                // throws away the changes gathered so far. Only the multiple-tables message is
                // returned.
                list.clear();
                list.add(new SchemaChange(this.config, MessageFormat.format(Messages
                    .getString("DataPushConfig_MultipleTablesSchemaChangeMessage2"), table),
                    (String) null));
                rs.close();
                return list;
            }

            String name = rs.getString(COLUMN_NAME);

            QDataPushColumn config = null;
            for (QDataPushColumn c : requiredColumns) {
                if (c.getColumnName().equals(name)) {
                    config = c;
                    break;
                }
            }

            if (config != null) {
                // The JDBC type code, size and decimal digits are mapped to a DataType so they can
                // be compared with the configured type.
                int type = rs.getInt(DATA_TYPE);
                int p = rs.getInt(COLUMN_SIZE);
                int s = rs.getInt(DECIMAL_DIGITS);

                String message = null;

                DataType actualType;
                try {
                    actualType = JDBCUtilities.getDataType(type, p, s);
                }
                catch (IllegalArgumentException e) {
                    // A JDBC type that cannot be mapped becomes null. null never equals the
                    // configured type, so that column is reported whenever the helper supports the
                    // configured type.
                    actualType = null;
                }
                // A mismatch is reported only when the helper can express the configured type.
                // Numeric targets get the not-numeric message and all other types get the
                // wrong-type message.
                if (actualType != config.getDataType() && sqlHelper.containsDataType(config.getDataType())) {
                    if (config.getDataType().isNumeric()) {
                        message = MessageFormat.format(Messages
                            .getString("DataPushConfig_ValueColumnNotNumericMessage"), name);
                    }
                    else {
                        message = MessageFormat.format(Messages
                            .getString("DataPushConfig_WrongTypeSchemaCheckMessage"), name);
                    }
                }

                // The flag is only ever cleared here, never set back to true, so a column the
                // database reports as NOT NULL stays non-nullable in the config.
                if ("NO".equals(rs.getString(IS_NULLABLE).toUpperCase())) {
                    config.setIsNullable(false);
                }

                // The cast requires every primary-key column configuration to be a
                // PrimaryKeyColumn. Columns the driver reports as auto-incrementing then get their
                // keys from the database.
                if (primaryKey != null && primaryKey.isPrimaryKeyColumn(config)) {
                    try {
                        if ("YES".equals(rs.getString(IS_AUTOINCREMENT))) {
                            //TODO loop through the other platforms to see if there is anything else to capture here
                            ((PrimaryKeyConfiguration.PrimaryKeyColumn) config)
                                .setKeyGenerationPolicy(
                                    DataPushConfig.KeyGenerationPolicy.DatabaseAutoIncrement);
                        }
                    }
                    catch (SQLException e) {
                        // IS_AUTOINCREMENT is not reported by every driver
                    }
                }

                // Only mismatched columns produce alter statements. A matching column adds nothing
                // to the result.
                if (message != null) {
                    List<String> sql = sqlHelper.generateSchemaChangeColumnSQL(quotedFullTableName,
                        config, primaryKey);
                    list.add(new SchemaChange(this.config, message, sql));
                }

                // Removing the match means any later duplicate metadata row with the same name
                // finds no configuration and is ignored.
                requiredColumns.remove(config);
            }
        }
        rs.close();

        // Table absent: every required column must have a type the helper supports, or an
        // SQLException aborts the whole check. The create statement then covers all included
        // columns, because none were removed.
        if (!foundTable) {
            for (QDataPushColumn col : requiredColumns) {
                if (!sqlHelper.containsDataType(col.getDataType())) {
                    throw new SQLException(MessageFormat.format(Messages
                        .getString("DataPushConfig_DataTypeError"), col.getDataType()));
                }
            }

            String sql = sqlHelper.generateCreateTableSQL(table, quotedFullTableName,
                requiredColumns, primaryKey);
            list.add(new SchemaChange(this.config, MessageFormat.format(Messages
                .getString("DataPushConfig_TableNotFoundSchemaCheckMessage"), table), sql));
        }
        else if (requiredColumns.size() > 0) {
            // Each missing column gets its own SchemaChange holding a single add-column statement,
            // so the changes can be applied one at a time.
            for (QDataPushColumn column : requiredColumns) {
                List<String> sql = new ArrayList<String>();
                sql.add(sqlHelper.generateSchemaChangeAddColumnSQL(quotedFullTableName, column,
                    primaryKey));
                list.add(new SchemaChange(this.config, MessageFormat.format(Messages
                    .getString("DataPushConfig_TableMissingColumnsSchemaCheckMessage"), table,
                    column.getColumnName()), sql));
            }
        }

        return list;
    }

    /**
     * Returns false without touching the database when no column is included or when the
     * custom-field prompt returns false, and true after a successful push. doPrivileged wraps
     * checked exceptions, and the catch below unwraps them: SQLExceptions are rethrown as they
     * are, and anything else becomes a RuntimeException.
     */
    public boolean push(final Connection connection, final IDataPushContext context)
                                                                           throws SQLException {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<Boolean>() {

                @Override
                public Boolean run() throws Exception {
                    // The column list is copied here and handed, as it is, to
                    // generateInsertStatement on the plain insert path.
                    List<QDataPushColumn> configs = new ArrayList<QDataPushColumn>(
                        DataPushWorker.this.config.getColumnConfigurations());

                    QCategory dataItemCategory = DataPushWorker.this.config.getDataItemCategory();

                    int count = 0;
                    for (QDataPushColumn col : configs) {
                        if (col.isIncluded()) {
                            count++;
                        }
                    }
                    if (count > 0) {
                        if (context.promptForCustomFields(DataPushWorker.this.config
                            .getFieldsOfType(QCustomField.Type.Prompt))) {
                            // Estimated row count: the product of the item counts of every
                            // category except the data-item one. Example: categories of 10, 20 and
                            // a 5-item data category give 200. It only drives progress reporting,
                            // and a double keeps large products from overflowing.
                            double totalRows = 1;
                            for (int ct = 0; ct < DataPushWorker.this.getMatrix().getArity(); ct++) {
                                QCategory category = DataPushWorker.this.getMatrix().getCategoryAt(ct);
                                if (category != dataItemCategory) {
                                    totalRows *= category.getItemCount();
                                }
                            }

                            long start = System.currentTimeMillis();
                            // pre&post SQL, create, pop match, remove rows, populate table, logging data push

                            int phases = 5
                                         + (DataPushWorker.this.config.hasPreSQL() ? 1 : 0)
                                         + (DataPushWorker.this.config.hasPostSQL() ? 1 : 0)
                                         + (DataPushWorker.this.config.isOverwrite() ? 1 : 0);
                            // Phase count for the progress bar. Example: pre-SQL and overwrite on,
                            // post-SQL off, gives 5 + 1 + 0 + 1 = 7.
                            TaskProgress.beginTask(Messages.getString("DataPushConfig_TaskName"),
                                phases);
                            // Holds the step in progress, so a failure log entry can say where the
                            // push stopped.
                            String phase = "Before doing anything";
                            int totalRowsInserted = 0;
                            try {
                                // With autocommit off, every commit is explicit. When
                                // performInTransaction is true, the only commit is after post-SQL.
                                // Otherwise each pre- or post-SQL statement, the delete and each
                                // batch is committed as soon as it runs.
                                connection.setAutoCommit(false);

                                // Execute pre-SQL Statements, if enabled
                                if (DataPushWorker.this.config.hasPreSQL()) {
                                    // The pre-SQL text has its expressions resolved, then its
                                    // $name variables replaced by getLines, and is split into
                                    // statements that run in order.
                                    phase = "Executing pre-push SQL";
                                    TaskProgress
                                        .update(Messages
                                            .getString("DataPushConfig_ExecutingPrePushSQLProgressMessage"));
                                    try (Statement statement = connection.createStatement()) {
                                        for (String line : getLines(DataPushWorker.this.config
                                            .resolveExpressions(
                                                DataPushWorker.this.config.getPreSql()
                                                    .get()))) {
                                            statement.execute(line);
                                            if (!config.performInTransaction) {
                                                connection.commit();
                                            }
                                        }
                                    }
                                    TaskProgress.increment();
                                }

                                Database db = new Database(() -> {
                                    return connection;
                                });

                                // Remove old table rows, if overwrite checked
                                if (DataPushWorker.this.config.isOverwrite()) {
                                    // Old rows are deleted before any writing, so rows written in
                                    // this push are never deleted by it.
                                    phase = "Removing old data";
                                    removeRows(connection, db, totalRows);
                                }

                                // Lay out the normalized data, populate the table
                                if (DataPushWorker.this.config.primaryKey != null) {
                                    // A configured primary key switches from blind inserts to one
                                    // row per key item, inserted or updated depending on whether
                                    // the key already exists.
                                    phase = "Updating data";
                                    totalRowsInserted = updateDataWithPrimaryKey(connection, db);
                                }
                                else {
                                    phase = "Inserting data";
                                    TaskProgress
                                        .update(MessageFormat
                                            .format(
                                                Messages.getString("DataPushConfig_PushingMatrixProgressMessage"),
                                                DataPushWorker.this.getMatrix().getName()));
                                    // try-with-resources closes the insert statement once
                                    // insertData has flushed its final batch.
                                    try (PreparedStatement insert = DataPushWorker.this.sqlHelper
                                        .generateInsertStatement(connection,
                                            DataPushWorker.this.quotedFullTableName, configs)) {
                                        totalRowsInserted = insertData(connection, totalRows,
                                            insert);
                                    }
                                }

                                // Execute post-SQL Statements, if enabled
                                if (DataPushWorker.this.config.hasPostSQL()) {
                                    // Post-SQL runs only after all rows are written, and follows
                                    // the same substitution and commit rules as pre-SQL.
                                    TaskProgress
                                        .update(Messages
                                            .getString("DataPushConfig_ExecutingPostSQLProgressMessage"));
                                    try (Statement statement = connection.createStatement()) {
                                        for (String line : getLines(DataPushWorker.this.config
                                            .resolveExpressions(
                                                DataPushWorker.this.config.getPostSql()
                                                    .get()))) {
                                            statement.execute(line);
                                            if (!config.performInTransaction) {
                                                connection.commit();
                                            }
                                        }
                                    }
                                    TaskProgress.increment();
                                }

                                // Write the push log if setting enabled
                                log("SUCCESS", "Completed Successfully", "", totalRowsInserted,
                                    start);

                                // Let's get this before we finish or before we roll back.
                                if(config.performInTransaction){
                                    // In transactional mode, this single commit makes the delete,
                                    // the rows, and pre- and post-SQL visible together.
                                    connection.commit();
                                }

                                // If a primary key has been chosen in the wizard, save the history
                                if (DataPushWorker.this.config.primaryKey != null) {
                                    // Key history is stored only after the commit, so a failed
                                    // push leaves it unchanged.
                                    DataPushWorker.this.config.primaryKey
                                        .store(DataPushWorker.this.getMatrix());
                                }
                                // Set only on the success path, so a failed push leaves the
                                // previous time in place.
                                DataPushWorker.this.config.lastPushTimeMillis = System
                                    .currentTimeMillis();
                            }
                            catch (SQLException e) {
                                // Rollback undoes only work not yet committed. Outside
                                // transactional mode, statements and batches already committed
                                // stay in the table.
                                log("FAILURE", e.getMessage(), phase, totalRowsInserted, start);
                                connection.rollback();
                                throw e;
                            }
                            finally {
                                // Runs on success and failure alike, so the progress task always
                                // ends and the time taken is always logged.
                                TaskProgress.endTask();

                                long end = System.currentTimeMillis();
                                logger.debug("TOOK: {} ms", (end - start));
                            }

                            return true;
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                }
            }).booleanValue();
        }
        catch (PrivilegedActionException e) {
            // Only SQLExceptions keep their type for callers. Any other checked failure from
            // inside the action reaches them wrapped in a RuntimeException.
            if (e.getException() instanceof SQLException) {
                throw (SQLException) e.getException();
            }
            throw new RuntimeException(e.getException());
        }
    }

    /**
     * Qualifier fields are collected in the order Prompt, Constant, Expression, and only those
     * marked for the where clause are kept. The same list produces the delete statement's
     * parameters and, index by index, the runtimes, so the two stay aligned. Any Expression field
     * forces the per-slice path, because its value can change from cell to cell.
     */
    protected void removeRows(Connection connection, Database db, double totalRows)
                                                                                   throws SQLException {
        List<CustomField> overwriteQualifierFields = new ArrayList<CustomField>();

        overwriteQualifierFields.addAll(config.getFieldsOfType(QCustomField.Type.Prompt));
        overwriteQualifierFields.addAll(config.getFieldsOfType(QCustomField.Type.Constant));
        overwriteQualifierFields.addAll(config.getFieldsOfType(QCustomField.Type.Expression));
        overwriteQualifierFields = overwriteQualifierFields
            .stream()
            .filter(CustomField::isUseInWhereClause)
            .collect(Collectors.toList());

        TaskProgress.update(Messages.getString("DataPushConfig_RemovingOldDataProgressMessage"));

        boolean usesExpression = false;
        List<CustomField.Runtime> runtimes = new ArrayList<CustomField.Runtime>();
        for (CustomField fld : overwriteQualifierFields) {
            usesExpression |= fld.getType() == QCustomField.Type.Expression;
            runtimes.add(fld.setup(getMatrix()));
        }

        // With no qualifier fields, the field-based path runs the generated delete without
        // parameters, which the debug message there logs as removing all rows.
        if (usesExpression) {
            removeRowsBasedOnExpressions(connection, totalRows, overwriteQualifierFields, runtimes);
        }
        else {
            removeRowsBasedOnFields(connection, overwriteQualifierFields, runtimes);
        }

        // Runtimes are disposed before the commit and the progress increment.
        runtimes.stream().forEach(CustomField.Runtime::dispose);
        if (!config.performInTransaction) {
            connection.commit();
        }
        TaskProgress.increment();
    }

    /**
     * Without Expression fields, every qualifier value is the same anywhere in the matrix. So each
     * value is read once at the origin coordinate and a single delete runs. nullAllowed is false,
     * so a qualifier with no value throws an SQLException before anything is deleted.
     */
    private void removeRowsBasedOnFields(Connection connection,
        List<CustomField> overwriteQualifierFields, List<CustomField.Runtime> runtimes) throws SQLException {
        try (PreparedStatement statement = sqlHelper.generateDeleteStatement(connection,
            quotedFullTableName, overwriteQualifierFields)) {
            if (!overwriteQualifierFields.isEmpty()) {
                // A copy of the matrix size with every dimension set to 0 is the origin
                // coordinate.
                XCoordinate.Mutable location = getMatrix().getSize().mutableCopy();
                location.setAllDimensions(0);
                int index = 1;
                for (CustomField field : overwriteQualifierFields) {
                    // Parameter indexes start at 1 and the runtimes list at 0, hence index - 1.
                    CustomField.Runtime runtime = runtimes.get(index - 1);
                    setStatementVariable(runtime.getValue(location), field.getDataType(),
                        statement, index++, false);
                }
            }
            statement.execute();
            logger.debug(overwriteQualifierFields.isEmpty() ? "Removing all rows"
                : "Removing rows based on custom fields");
        }
    }

    /**
     * Visits every coordinate, with the data-item axis pinned to 0, that passes the summary and
     * filter checks. It builds one delete per distinct combination of qualifier values. Passing
     * false for pushingData means empty slices are not skipped here. Deletes are batched and sent
     * every cBatchSize entries, with the remainder sent after the loop.
     */
    private void removeRowsBasedOnExpressions(Connection connection, double totalRows,
        List<CustomField> overwriteQualifierFields, List<CustomField.Runtime> runtimes) throws SQLException {
        try (PreparedStatement statement = sqlHelper.generateDeleteStatement(connection,
            quotedFullTableName, overwriteQualifierFields)) {
            int removeCount = 0;
            QCategory dataItemCategory = this.config.getDataItemCategory();

            XRange.Mutable range = getMatrix().getFullRange();
            if (dataItemCategory != null) {
                range.setMax(getMatrix().getAxisOf(dataItemCategory), 0);
            }
            SubxIterator<XCoordinate> iterator = range.iterator();
            XCoordinate.Mutable mutableLocation = XCoordinate.cFactory.createMutable(getMatrix()
                .getArity());

            Set<String> seen = new HashSet<String>();
            int count = 0;
            // The cast applies to totalRows before the division, so this is one five-hundredth of
            // the rows. Example: 100000 rows give 200, and progress is updated every 200th
            // coordinate. Below 500 rows it would be 0, so it is raised to 1 to keep the modulus
            // valid.
            int onePercent = (int) totalRows / 500;
            if (onePercent == 0) {
                onePercent = 1;
            }
            while (iterator.hasNext()) {
                count++;
                if (count % onePercent == 0) {
                    TaskProgress.update(count / totalRows);
                }
                XCoordinate location = iterator.next();
                //We have to do this to use our pathways properly, we can't presume they will make copies...
                mutableLocation.copy(location);
                if (shouldPushSlice(false, mutableLocation, location)) {
                    int end = overwriteQualifierFields.size();
                    // Values are concatenated without a separator to form the key for this
                    // combination. Example: "East" and 7 give "East7". Only the first coordinate
                    // producing a given key adds a delete to the batch.
                    StringBuilder b = new StringBuilder();
                    for (int index = 0; index < end; ++index) {
                        CustomField.Runtime runtime = runtimes.get(index);
                        Object value = runtime.getValue(location);
                        b.append(value);
                    }
                    if (!seen.contains(b.toString())) {
                        seen.add(b.toString());
                        for (int index = 0; index < end; ++index) {
                            CustomField.Runtime runtime = runtimes.get(index);
                            CustomField field = overwriteQualifierFields.get(index);
                            Object value = runtime.getValue(location);
                            // nullAllowed is false, so any qualifier without a value at this
                            // coordinate throws an SQLException and the deletes already sent stay
                            // in the pending transaction.
                            setStatementVariable(value, field.getDataType(), statement, index + 1,
                                false);
                        }
                        statement.addBatch();
                        removeCount++;
                        if (removeCount >= cBatchSize) {
                            logger.debug("Removing in batch");
                            statement.executeBatch();
                            removeCount = 0;
                        }
                    }
                }
            }
            if (removeCount > 0) {
                logger.debug("Removing in batch of {}", removeCount);
                statement.executeBatch();
            }
        }
    }

    /**
     * Writes at most one row per item of the primary-key category. Existing keys are read from the
     * table first. For each key item, the range is narrowed to that item, and the first slice
     * passing shouldPushSlice becomes an insert or, if the key already exists, an update. Returns
     * the total count of rows written.
     */
    protected int updateDataWithPrimaryKey(Connection connection, Database db) throws SQLException {
        PrimaryKeyConfiguration primaryKey = this.config.primaryKey;

        // Maps each key column name to the set of values already in the table, for primeKeyValues
        // to check against.
        Map<String, Set<Object>> existingKeys = getExistingKeys(connection, db);
        //TODO consider filtering out slices we aren't bothering with, such as summary rows if that is something set in the frame
        QCategory primaryKeyCategory = primaryKey.getCategory();
        // Drives progress only. It is the item count of the key category, not the matrix size.
        double totalRows = primaryKeyCategory.getItemCount();

        int offset = 1;
        // Only included custom fields get a runtime. A missing entry later means that field adds
        // no parameter.
        Map<QDataPushColumn, CustomField.Runtime> runtimes = new HashMap<QDataPushColumn, CustomField.Runtime>();
        for (CustomField field : this.config.customFields) {
            if (field.isIncluded()) {
                runtimes.put(field, field.setup(getMatrix()));
            }
        }

        // Auto-increment key columns are removed from this list so the generated insert and update
        // statements leave them out.
        List<QDataPushColumn> columns = this.config.getColumnConfigurations();
        //Go through and set value
        for (PrimaryKeyConfiguration.PrimaryKeyColumn col : primaryKey.getKeyColumns()) {
            // Every key column gets a generation policy except auto-increment ones. A single key
            // column with no label column uses the item name. Otherwise Integer columns get
            // generated integers and all other types get generated strings. Example: two key
            // columns, one Integer and one String, get GenerateInteger and GenerateString.
            if (col.getKeyGenerationPolicy() == DataPushConfig.KeyGenerationPolicy.DatabaseAutoIncrement) {
                columns.remove(col);
                continue;
            }
            if (primaryKey.getKeyLabelColumn() == null
                && primaryKey.getKeyColumns().size() == 1) {
                col.setKeyGenerationPolicy(DataPushConfig.KeyGenerationPolicy.ItemName);
                continue;
            }
            else if (col.getDataType() == DataType.Integer) {
                col.setKeyGenerationPolicy(DataPushConfig.KeyGenerationPolicy.GenerateInteger);
            }
            else {
                col.setKeyGenerationPolicy(DataPushConfig.KeyGenerationPolicy.GenerateString);
            }
        }

        // Lay out the normalized data, populate the table
        // TODO - clean up error handling
        try (PreparedStatement insertStatement = sqlHelper.generateInsertStatement(connection,
            quotedFullTableName, columns); PreparedStatement updateStatement = sqlHelper
                .generateUpdateStatement(connection, quotedFullTableName, columns, primaryKey);) {
            // insertCount and updateCount count pending batch entries and are reset at each flush.
            // totalRowsWritten keeps growing and is the return value.
            int insertCount = 0;
            int updateCount = 0;
            int totalRowsWritten = 0;
            int onePercent = (int) totalRows / 500;
            if (onePercent == 0) {
                onePercent = 1;
            }

            int arity = getMatrix().getArity();

            // One scratch cell is the target of every getCell call, so it is refilled on each
            // read.
            QInternalCell scratch = (QInternalCell) QCell.cFactory.create();

            // Dotted item paths are cached per item for the whole pass, so each path is built only
            // once.
            Map<QItem, Object> cache = new HashMap<QItem, Object>();
            XCoordinate.Mutable mutableLocation = XCoordinate.cFactory.createMutable(arity);
            XRange.Mutable range = getMatrix().getFullRange();

            QCategory dataItemCategory = this.config.getDataItemCategory();
            int dataCategoryIndex = -1;
            if (dataItemCategory != null) {
                dataCategoryIndex = getMatrix().getAxisOf(dataItemCategory);
                // Pinning the data-item axis to 0 turns each coordinate into one row. Data items
                // become columns, read below by moving along that axis.
                range.setMax(dataCategoryIndex, 0);
            }
            //loop through the primary key category components
            int pkCatIndex = getMatrix().getAxisOf(primaryKeyCategory);
            // The key axis is narrowed to one item per outer pass, so the iterator walks only the
            // other axes for that key.
            for (int itemIndex = 0; itemIndex < primaryKeyCategory.getItemCount(); itemIndex++) {
                QItem pkItem = primaryKeyCategory.getItemAt(itemIndex);

                range.setRange(pkCatIndex, itemIndex, itemIndex);

                //prime the key set, indicating if we're inserting or updating.
                //the name is only used if there is a label column so the
                // value is ignored at this point
                //NB: if the pkItem is not found, the key has been deleted and we insert anew
                boolean existing = primaryKey.primeKeyValues(existingKeys, pkItem);
                // The two statements have different parameter layouts, and the code below fills
                // whichever one this key item needs.
                PreparedStatement statement = existing ? updateStatement : insertStatement;
                SubxIterator<XCoordinate> iterator = range.iterator();
                boolean wroteData = false;
                // The loop stops at the first slice that passes, so other slices for the same key
                // item are never written.
                while (iterator.hasNext() && !wroteData) {
                    XCoordinate location = iterator.next();
                    //We have to do this to use our pathways properly, we can't presume
                    //they will make copies...
                    //TODO look at caching the mutable coordinate on the config so we're not making it
                    //on every push
                    mutableLocation.copy(location);
                    if (shouldPushSlice(true, mutableLocation, location)) {
                        wroteData = true;

                        // Parameter order must match the generated statements. Key and other
                        // primary-key columns come first, with key columns left out on updates.
                        // Then come custom fields, category path columns and data values, and for
                        // updates the key values of the where clause last.
                        offset = 1;
                        for (QDataPushColumn column : primaryKey.getColumns()) {
                            if (column.isIncluded()) {
                                //if we're handling an update and the column is a primary key column
                                // then we want to handle it down below to put the primary key value
                                // where clause.
                                if (!existing || !primaryKey.isPrimaryKeyColumn(column)) {
                                    //Auto-increment primary keys are handled by the database
                                    if (((PrimaryKeyConfiguration.PrimaryKeyColumn) column)
                                        .getKeyGenerationPolicy() == DataPushConfig.KeyGenerationPolicy.DatabaseAutoIncrement) {
                                        continue;
                                    }
                                    // nullAllowed is false, so a key column without a value throws
                                    // an SQLException and ends the push.
                                    setStatementVariable(primaryKey.getValue(column, pkItem),
                                        column.getDataType(), statement, offset, false);
                                    offset++;
                                }
                            }
                        }

                        //Included custom fields, in their order
                        for (CustomField field : this.config.customFields) {
                            // Fields without a runtime were excluded above and take no parameter
                            // slot.
                            CustomField.Runtime runtime = runtimes.get(field);
                            if (runtime != null) {
                                setStatementVariable(runtime.getValue(location),
                                    field.getDataType(), statement, offset, true);
                                offset++;
                            }
                        }

                        for (int ct = 0; ct < arity; ct++) {
                            QCategory category = getMatrix().getCategories().get(ct);
                            // Columns for the data-item and key categories are written elsewhere,
                            // so only the other categories add path columns.
                            if (category != dataItemCategory && category != primaryKeyCategory) {
                                ColumnConfiguration config = getNodeMap()
                                    .get(category);
                                if (config.isIncluded()) {
                                    QItem item = category.getItemAt(location.getDimensionValue(ct));
                                    Object name = cache.get(item);
                                    // The path is built by prepending parent names until the
                                    // category itself is reached. Example: item Q1 under node 2020
                                    // in category Time gives "2020.Q1".
                                    if (name == null) {
                                        StringBuffer nameBuffer = new StringBuffer();
                                        nameBuffer.append(item.getName());
                                        QParentNode node = item.getParent();
                                        while (node != category)
                                        {
                                            nameBuffer.insert(0, '.');
                                            nameBuffer.insert(0, node.getName());
                                            node = node.getParent();
                                        }
                                        name = nameBuffer.toString();
                                        cache.put(item, name);
                                    }

                                    setStatementVariable(name, config.getDataType(), statement,
                                        offset++, true);
                                }
                            }
                        }

                        //TODO: refactor from here to the analogous code in insertData
                        // so we can share the common code, but still handle the offset part correctly.
                        // (though that could be managed via passing in the offset)

                        //TODO: consider a case of no data items where the categories on the row and column axes
                        // have the same number of items, is this solvable?

                        if (dataItemCategory == null) {
                            // Without a data-item category, the single value column takes the cell
                            // at this exact coordinate.
                            if (this.config.getValueColumn().isIncluded()) {
                                QInternalCell value = getMatrix().getCell(location, scratch);
                                setStatementVariable(value, this.config.getValueColumn()
                                    .getDataType(), statement, offset++, true);
                            }
                        }
                        else {
                            // Each included data item moves mutableLocation along the data-item
                            // axis to that item's index and reads the cell there. Items with a
                            // foreign key write the helper's key value instead of the cell.
                            for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++) {
                                QItem item = dataItemCategory.getItemAt(ct);
                                ColumnConfiguration columnConfiguration = getNodeMap()
                                    .get(item);
                                if (columnConfiguration.isIncluded()) {
                                    mutableLocation.setDimensionValue(dataCategoryIndex,
                                        item.getItemIndex());
                                    QInternalCell value = getMatrix().getCell(mutableLocation,
                                        scratch);
                                    QForeignKeyItem fk = columnConfiguration.getForeignKeyItem();
                                    if (fk != null) {
                                        String keyValue = getForeignKeyHelper().getKeyValue(fk,
                                            value);
                                        setStatementVariable(keyValue,
                                            columnConfiguration.getDataType(), statement, offset++,
                                            true);
                                    }
                                    else {
                                        setStatementVariable(value,
                                            columnConfiguration.getDataType(), statement, offset++,
                                            true);
                                    }
                                }
                            }
                        }

                        //Primary key values for the where clause of the update
                        if (existing) {
                            // Key values go last, to fill the update's where clause.
                            for (PrimaryKeyConfiguration.PrimaryKeyColumn column : primaryKey
                                .getKeyColumns()) {
                                if (column.isIncluded() && primaryKey.isPrimaryKeyColumn(column)) {
                                    setStatementVariable(primaryKey.getValue(column, pkItem), column
                                        .getDataType(), statement, offset, false);
                                    offset++;
                                }
                            }
                        }

                        //Update counts accordingly and keep tabs
                        if (existing) {
                            // Counted per statement, so only statements with pending entries are
                            // executed at a flush.
                            updateCount++;
                        }
                        else {
                            insertCount++;
                        }
                        totalRowsWritten++;
                        statement.addBatch();

                        // Once the pending count reaches 100 times onePercent, each row increments
                        // the phase. Otherwise progress is reported every onePercent rows.
                        // Example: 1000 key items give onePercent 2, and every second row reports
                        // totalRowsWritten / 200.
                        if ((insertCount + updateCount) / onePercent > 99) {
                            TaskProgress.increment();
                        }
                        else if (totalRowsWritten % onePercent == 0) {
                            //We can make this more language compliant by changing the progress bars to be more dynamic
                            // like as in figuring out how many lines of progress message text and appending more
                            // of perhaps a period followed by translated abbreviations of a Thousand and million, etc.
                            TaskProgress.update((double) totalRowsWritten / (totalRows / 5.0));
                        }

                        // Inserts and updates share one cBatchSize budget. Example: with 10000,
                        // 6000 pending inserts and 4000 pending updates flush both statements
                        // together, then both counters reset.
                        if (((insertCount + updateCount) % cBatchSize) == 0) {
                            logger.debug("Posting batch #{}", (insertCount + updateCount)
                                                                                  / cBatchSize);
                            if (insertCount > 0) {
                                insertStatement.executeBatch();
                            }
                            if (updateCount > 0) {
                                updateStatement.executeBatch();
                            }
                            insertCount = 0;
                            updateCount = 0;
                            if (!this.config.isPerformInTransaction()) {
                                connection.commit();
                            }
                        }
                    }
                }
            }
            // Runtimes are disposed before the final flush, since every value is already bound.
            for (CustomField.Runtime runtime : runtimes.values()) {
                runtime.dispose();
            }

            if (insertCount > 0) {
                insertStatement.executeBatch();
            }
            if (updateCount > 0) {
                updateStatement.executeBatch();
            }
            // A final commit happens only when something was still pending and no outer
            // transaction is doing the commit.
            if (insertCount + updateCount > 0 && !this.config.isPerformInTransaction()) {
                connection.commit();
            }

            return totalRowsWritten;
        }
    }

    /**
     * Walks every coordinate, with the data-item axis pinned to 0, and adds one insert row per
     * slice that passes shouldPushSlice. Parameters are bound in order: custom fields, then the
     * category path of every non-data axis, then data values. That order must match the column
     * order of the insert statement. Rows are sent every cBatchSize, and the remainder after the
     * loop.
     */
    private int insertData(Connection connection, double totalRows,
            PreparedStatement insert) throws SQLException {
        QCategory dataItemCategory = this.config.getDataItemCategory();

        int offset = 1;
        List<CustomField> customFields = this.config.customFields;
        // The two lists run in parallel. Custom fields take parameters 1..n, so offset - 1 picks
        // the matching field's data type.
        List<CustomField.Runtime> runtimes = new ArrayList<CustomField.Runtime>(
            customFields.size());
        List<CustomField> includedFields = new ArrayList<CustomField>(customFields.size());
        for (CustomField field : customFields) {
            if (field.isIncluded()) {
                runtimes.add(field.setup(getMatrix()));
                includedFields.add(field);
            }
        }

        // Empty slices are skipped only when some data column is included. With only category
        // columns included, every slice is written.
        boolean pushingData = false;
        if (dataItemCategory != null) {
            for (QItem item : dataItemCategory.getItems()) {
                ColumnConfiguration col = getNodeMap().get(item);
                if (col.isIncluded()) {
                    pushingData = true;
                    break;
                }
            }
        }
        else {
            pushingData = this.config.getValueColumn().isIncluded();
        }

        // count includes skipped coordinates too, since it is incremented after the check, and it
        // only drives progress.
        int count = 0;
        int totalRowsWritten = 0;
        int onePercent = (int) totalRows / 500;
        if (onePercent == 0) {
            onePercent = 1;
        }
        int arity = getMatrix().getArity();

        QInternalCell scratch = (QInternalCell) QCell.cFactory.create();

        Map<QItem, Object> cache = new HashMap<QItem, Object>();
        XRange.Mutable range = getMatrix().getFullRange();

        if (dataItemCategory != null) {
            range.setMax(getMatrix().getAxisOf(dataItemCategory), 0);
        }

        SubxIterator<XCoordinate> iterator = range.iterator();
        XCoordinate.Mutable mutableLocation = XCoordinate.cFactory.createMutable(getMatrix()
            .getArity());

        while (iterator.hasNext()) {
            XCoordinate location = iterator.next();
            //We have to do this to use our pathways properly, we can't presume
            //they will make copies...
            mutableLocation.copy(location);
            // Each row resets the parameter index to 1, because the same statement is bound again
            // for every row.
            if (shouldPushSlice(pushingData, mutableLocation, location)) {
                offset = 1;
                for (CustomField.Runtime runtime : runtimes) {
                    setStatementVariable(runtime.getValue(location),
                        includedFields.get(offset - 1).getDataType(), insert, offset, true);
                    offset++;
                }
                for (int ct = 0; ct < arity; ct++) {
                    QCategory category = getMatrix().getCategories().get(ct);
                    if (category != dataItemCategory) {
                        ColumnConfiguration config = getNodeMap().get(category);
                        if (config.isIncluded()) {
                            QItem item = category.getItemAt(location.getDimensionValue(ct));
                            Object name = cache.get(item);
                            if (name == null) {
                                StringBuffer nameBuffer = new StringBuffer();
                                nameBuffer.append(item.getName());
                                QParentNode node = item.getParent();
                                while (node != category)
                                {
                                    nameBuffer.insert(0, '.');
                                    nameBuffer.insert(0, node.getName());
                                    node = node.getParent();
                                }
                                name = nameBuffer.toString();
                                cache.put(item, name);
                            }

                            // Uses the same dotted path naming as the keyed pass, with the cache
                            // shared across all rows of this call.
                            setStatementVariable(name, config.getDataType(), insert, offset++, true);
                        }
                    }
                }

                //TODO put this on the primary key path if possible just to maintain a single code path.
                if (dataItemCategory == null) {
                    if (this.config.getValueColumn().isIncluded()) {
                        QInternalCell value = getMatrix().getCell(location, scratch);
                        setStatementVariable(value, this.config.getValueColumn().getDataType(),
                            insert, offset++, true);
                    }
                }
                else {
                    // Writing into mutableLocation is safe because it is refreshed from location
                    // before every slice.
                    int axis = getMatrix().getAxisOf(dataItemCategory);
                    for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++) {
                        QItem item = dataItemCategory.getItemAt(ct);
                        ColumnConfiguration columnConfiguration = getNodeMap()
                            .get(item);
                        if (columnConfiguration.isIncluded()) {
                            mutableLocation.setDimensionValue(axis, item.getItemIndex());
                            QInternalCell value = getMatrix().getCell(mutableLocation, scratch);
                            QForeignKeyItem fk = columnConfiguration.getForeignKeyItem();
                            if (fk == null) {
                                setStatementVariable(value, columnConfiguration.getDataType(),
                                    insert, offset++, true);
                            }
                            else {
                                setStatementVariable(getForeignKeyHelper().getKeyValue(fk, value),
                                    columnConfiguration.getDataType(), insert, offset++, true);
                            }
                        }
                    }
                }

                totalRowsWritten++;
                insert.addBatch();

                // After 100 times onePercent coordinates since the last reset, the phase is
                // incremented and count starts again.
                if (count / onePercent > 99) {
                    TaskProgress.increment();
                    count = 0;
                }
                else if (count % onePercent == 0) {
                    //We can make this more language compliant by changing the progress bars to be more dynamic
                    // like as in figuring out how many lines of progress message text and appending more
                    // of perhaps a period followed by translated abbreviations of a Thousand and million, etc.
                    TaskProgress.update(count / (totalRows / 5.0));
                }

                // Example: 25000 rows with cBatchSize 10000 send batches at 10000 and 20000, and
                // the last 5000 go in the flush after the loop.
                if ((totalRowsWritten % cBatchSize) == 0) {
                    logger.debug("Posting batch #{}", totalRowsWritten / cBatchSize);
                    insert.executeBatch();
                    if (!this.config.isPerformInTransaction()) {
                        connection.commit();
                    }
                }
            }
            count++;
        }

        for (CustomField.Runtime runtime : runtimes) {
            runtime.dispose();
        }

        // With zero rows written, 0 % cBatchSize is 0, so no empty batch is executed and no commit
        // happens.
        if ((totalRowsWritten % cBatchSize) != 0) {
            insert.executeBatch();
            if (!this.config.isPerformInTransaction()) {
                connection.commit();
            }
        }

        return totalRowsWritten;
    }

    /**
     * Applies three checks in order, each only if the one before passed. Summary items are skipped
     * when configured, the filter expression must evaluate true at the coordinate, and empty
     * slices are skipped when pushingData is set and empties are not pushed. The emptiness check
     * changes the data-item axis of mutableLocation, so callers refresh it from location before
     * each call.
     */
    protected boolean shouldPushSlice(boolean pushingData,
        XCoordinate.Mutable mutableLocation, XCoordinate location) {
        boolean shouldPushSlice = true;

        // The true from the line above is always overwritten here.
        shouldPushSlice = !config.isSkipSummaryItems() || !isSummary(location);

        QExpression filter = config.getFilterExpression();
        if( shouldPushSlice && filter != null) {
            shouldPushSlice = filter.evaluate(location).getBooleanValue();
        }

        if (shouldPushSlice) {
            //No point in checking if the slices are empty if there is no data.
            // Bigger issue at play is what happens if everything is of one type?
            // There is no data item category then and we would push no rows when a
            // user may still want to push the columns.
            // Otherwise if data columns are subdivided by certain aspects then this should be fine as long as
            // the push is done right the first time since it should only ever really matter in cases of adds/deletes
            shouldPushSlice = !pushingData || config.isPushEmpties() || !isEmptySlice(mutableLocation);
        }

        return shouldPushSlice;
    }

    /**
     * A slice is empty when no included data column has a value after typed conversion. Example:
     * with Sales and Cost included, the slice is empty only if both cells convert to null, such as
     * non-numeric values in Double columns. Without a data-item category, only the single value
     * column is checked.
     */
    private boolean isEmptySlice(XCoordinate.Mutable slice) {
        //TODO: Investigate if we can do a better job with this?

        //if there is no data item category then for our push purposes we would not consider this axis at all.
        //If there is no data item category, then there is only one value column at the point and we need to check the mutable slice
        // to see if it contains data and that it is not just an index holder
        QCategory dataItemCategory = this.config.getDataItemCategory();
        if (dataItemCategory == null) {
            DataType type = this.config.getValueColumn().getDataType();
            return getTypedValue(getMatrix().getCell(slice).getValue(), type) == null;
        }

        int axis = getMatrix().getAxisOf(dataItemCategory);
        for (int ct = 0; ct < dataItemCategory.getItemCount(); ct++) {
            QItem item = dataItemCategory.getItemAt(ct);
            ColumnConfiguration columnConfiguration = getNodeMap().get(item);
            if (columnConfiguration.isIncluded()) {
                // Changes the caller's coordinate along the data-item axis and leaves it at the
                // last item checked.
                slice.setDimensionValue(axis, item.getItemIndex());
                DataType type = columnConfiguration.getDataType();
                if (getTypedValue(getMatrix().getCell(slice).getValue(), type) != null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True when any non-data axis of the coordinate points at a summary item. The data-item axis
     * is ignored.
     */
    private boolean isSummary(XCoordinate location) {
        for (int axis = 0; axis < location.getArity(); axis++) {
            QInternalCategory category = getMatrix().getCategoryAt(axis);
            if (category != this.config.getDataItemCategory()) {
                int index = location.getDimensionValue(axis);
                if (category.getItemAt(index).isSummaryItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    private ForeignKeyHelper getForeignKeyHelper() {
        if (this.foreignKeyHelper == null) {
            this.foreignKeyHelper = new ForeignKeyHelper();
        }
        return this.foreignKeyHelper;
    }

    /**
     * Converts a raw or matrix value to the Java type the binder casts to, and returns null for
     * "no value". Integer and Double take Numbers directly and number-valued QValues, and parse
     * anything else through the type's parser. A non-number QValue yields null. The result must be
     * an Integer, Double, java.sql.Date or Timestamp, or for strings any object, because
     * setStatementVariable casts it. Any other DataType falls through to null.
     */
    private Object getTypedValue(Object value, DataType type) {
        Object typedValue = null;
        switch (type) {
            case Integer: {
                if (value instanceof Number) {
                    typedValue = ((Number) value).intValue();
                }
                else if (value instanceof QValue) {
                    QValue val = (QValue) value;
                    if (val.isNumber()) {
                        // A numeric QValue is narrowed with an int cast.
                        typedValue = (int) val.getNumberValue();
                    }
                }
                else if (value != null) {
                    typedValue = type.getParser().parse(value.toString());
                }
                break;
            }
            case Double: {
                if (value instanceof Number) {
                    typedValue = ((Number) value).doubleValue();
                }
                else if (value instanceof QValue) {
                    QValue val = (QValue) value;
                    if (val.isNumber()) {
                        typedValue = val.getNumberValue();
                    }
                }
                else if (value != null) {
                    typedValue = type.getParser().parse(value.toString());
                }
                break;
            }
            case Date:
            case DateTime: {
                Date date = null;
                if (value instanceof Date) {
                    date = (Date) value;
                }
                else if (value instanceof QValue) {
                    QValue val = (QValue) value;
                    if (val.isDate()) {
                        // Date QValues are read in the JVM default time zone, so the stored
                        // instant depends on where the push runs.
                        date = val.getDateValue().getDate(TimeZone.getDefault()).getTime();
                    }
                    else if (val.isNumber()) {
                        // A numeric QValue is treated as a date number and converted to epoch
                        // milliseconds.
                        date = new Date(SubxDateTime.convertSytalinDateToMillis(val
                            .getNumberValue()));
                    }
                }
                else if (value != null) {
                    date = (Date) type.getParser().parse(value.toString());
                }

                if (date != null) {
                    // Date columns get a java.sql.Date and DateTime columns a Timestamp, both
                    // built from the same millisecond value.
                    if (type == DataType.Date) {
                        typedValue = new java.sql.Date(date.getTime());
                    }
                    else {
                        typedValue = new Timestamp(date.getTime());
                    }
                }
                break;
            }
            case String: {
                if (value instanceof QValue) {
                    QValue val = (QValue) value;
                    // An empty QValue becomes null, so it binds as SQL NULL rather than as a
                    // string.
                    if (!val.isEmpty()) {
                        typedValue = val.getStringRepresentation();
                    }
                }
                else if (value != null) {
                    typedValue = value.toString();
                }
                break;
            }
        }
        return typedValue;
    }

    /**
     * Binds one parameter at the given 1-based index. A null result becomes setNull with the SQL
     * type matching the column's DataType. When nullAllowed is false, a null throws an
     * SQLException instead. Key columns and delete qualifiers use that to stop a row with no
     * value. A DataType outside the five handled cases binds nothing.
     */
    private void setStatementVariable(Object value, DataType type, PreparedStatement statement,
            int column, boolean nullAllowed) throws SQLException {
        Object typedValue = getTypedValue(value, type);

        // Halt processing if a NULL value is specified where empty values are not allowed
        // TODO - is there a descriptive resource we can use instead of
        // ErrorMessage?
        if (typedValue == null && !nullAllowed) {
            throw new SQLException(Messages.getString("DataPushConfig_ErrorMessage")); //$NON-NLS-1$
        }

        switch (type) {
            case Integer: {
                if (typedValue != null) {
                    statement.setInt(column, (Integer) typedValue);
                }
                else {
                    statement.setNull(column, Types.INTEGER);
                }
                break;
            }
            case Double: {
                if (typedValue != null) {
                    statement.setDouble(column, (Double) typedValue);
                }
                else {
                    statement.setNull(column, Types.DOUBLE);
                }
                break;
            }
            case Date: {
                if (typedValue != null) {
                    statement.setDate(column, (java.sql.Date) typedValue);
                }
                else {
                    statement.setNull(column, Types.DATE);
                }
                break;
            }
            case DateTime: {
                if (typedValue != null) {
                    statement.setTimestamp(column, (Timestamp) typedValue);
                }
                else {
                    statement.setNull(column, Types.TIMESTAMP);
                }
                break;
            }
            case String: {
                if (typedValue != null) {
                    statement.setString(column, typedValue.toString());
                }
                else {
                    statement.setNull(column, Types.VARCHAR);
                }
                break;
            }
        }
    }

    /**
     * Loads every key value already in the table into one set per key column. Any NULL key aborts
     * with an SQLException naming the table. ct indexes both the result set and
     * primaryKey.getColumns(), so the first entries of getColumns must line up with
     * getKeyColumnNames.
     */
    private Map<String, Set<Object>> getExistingKeys(Connection connection, Database db)
                                                                                        throws SQLException {
        List<String> columnNames = config.primaryKey.getKeyColumnNames();
        Map<String, Set<Object>> sets = new HashMap<String, Set<Object>>();
        try (PreparedStatement stmt = sqlHelper.generateSelectStatement(connection,
            quotedFullTableName, columnNames, null); ResultSet results = stmt.executeQuery()) {
            for (String name : columnNames) {
                sets.put(name, new HashSet<Object>());
            }

            while (results.next()) {
                for (int ct = 0; ct < columnNames.size(); ct++) {
                    Object val = results.getObject(ct + 1);
                    if (val == null) {
                        throw new SQLException(Messages.getString("DataPushConfig_NullKeyError")
                                               + config.getTable());
                    }
                    //Normalize the data types so that Longs do not match Integers or Doubles when they shouldn't
                    if (val instanceof Number) {
                        DataType dataType = config.primaryKey.getColumns().get(ct).getDataType();
                        if (dataType == DataType.Integer) {
                            val = ((Number) val).intValue();
                        }
                        else if (dataType == DataType.Double) {
                            val = ((Number) val).doubleValue();
                        }
                    }
                    sets.get(columnNames.get(ct)).add(val);
                }
            }
        }
        return sets;
    }

    /**
      * To extend the configuration pre/post SQL entry process with substitutions.
      *
      * @param sql the string that contains the variables being handled
      * @return the list of SQL statement lines
      */
    protected List<String> getLines(String sql) {
        // Each $name is replaced by the value of the Constant or Prompt custom field whose column
        // name equals it exactly. Unmatched names become NULL. Example: "WHERE id = $ID" with a
        // Constant ID of 42 becomes "WHERE id = 42". Values are inserted as they are, without
        // quoting.
        StringBuffer buffer = new StringBuffer();

        // TODO - this matcher needs to find custom field names
        Matcher matcher = cVariablePattern.matcher(sql);
        while (matcher.find()) {
            String variable = matcher.group(1);
            String value = "NULL";
            for (CustomField field : config.customFields) {
                if (variable.equals(field.getColumnName())
                    && (field.getType() == QCustomField.Type.Constant || field.getType() == QCustomField.Type.Prompt)) {
                    value = field.getValue();
                    break;
                }
            }
            // quoteReplacement keeps any $ or backslash in the value from being read as a group
            // reference or escape.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);

        // The helper splits the substituted text into the separate statements that push executes
        // one by one.
        return sqlHelper.splitSQLStatements(buffer.toString());
    }

    /**
     * Writes only when the config has a log file and the global flag is on. An unwritable or
     * missing parent directory logs an error instead, and with the flag off nothing happens at
     * all.
     */
    private void log(String status, String message, String phase, int totalRows, long start) {
        config.logFile.ifPresent(logFile -> {
            File parentFile = logFile.getParentFile();
            if(sUseDataPushLog && parentFile != null && parentFile.isDirectory() && parentFile.canWrite()) {
                log(logFile, status, message, phase, totalRows, start);
            }
            else if (sUseDataPushLog) {
                logger.error(MessageFormat.format(
                    Messages.getString("DataPushConfig.MissingLogFile"), logFile.getAbsolutePath()));
            }
        });

    }

    /**
     * Appends to or overwrites the file, depending on the config, with labelled lines and a
     * separator at the end. Duration is written in seconds: 2500 ms gives "2.5". An IOException is
     * logged and swallowed, so a failed log write never changes the push result.
     */
    private void log(File logFile, String status, String message, String phase, int totalRows,
            long start) {
        long duration = System.currentTimeMillis() - start;
        try {
            try (PrintWriter writer = new PrintWriter(
                new FileWriter(logFile, config.isAppendLogFile()))) {
                writer.write(Messages.getString("DataPushConfig_LogStatusLabel")); //$NON-NLS-1$
                writer.write(status);
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogDataLabel")); //$NON-NLS-1$
                writer.write(new Date().toString());
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogMessageLabel")); //$NON-NLS-1$
                writer.write(message);
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogFileLabel")); //$NON-NLS-1$
                if (config.getMatrix().getModel().getFile() == null) {
                    writer.write(Messages.getString("DataPushConfig_LogFileUnsavedValue")); //$NON-NLS-1$
                }
                else {
                    writer.write(config.getMatrix().getModel().getFile().getAbsolutePath());
                }
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogMatricesPushedLabel")); //$NON-NLS-1$
                writer.write(config.getMatrix().getName());
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogRowsInsertedLabel")); //$NON-NLS-1$
                writer.write(String.valueOf(totalRows));
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogPushDurationLabel")); //$NON-NLS-1$
                writer.write(String.valueOf(duration / 1000.0));
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogConnectionURLLabel")); //$NON-NLS-1$
                // Falls back to the raw configured URL when resolving it fails, so the entry is
                // still written.
                try {
                    writer.write(config.resolveUrl());
                }
                catch (JDBCConnectionException e) {
                    writer.write(config.getUrl());
                }
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogDestinationtableLabel")); //$NON-NLS-1$
                writer.write(config.table);
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogUserNameLabel")); //$NON-NLS-1$
                // user.name is read through a privileged action, so the read is not blocked by the
                // caller's permissions.
                writer.write(AccessController
                    .doPrivileged(Priv.getSystemProperty("user.name")));
                writer.println();
                writer.write(Messages.getString("DataPushConfig_LogStaticCustomFieldsLabel")); //$NON-NLS-1$
                writer.println();
                // Only Constant and Prompt field values are listed. Expression fields vary by cell
                // and are left out.
                for (CustomField field : config.getFieldsOfType(QCustomField.Type.Constant)) {
                    writer.write("    ");
                    writer.write(field.getName());
                    writer.write(": ");
                    writer.write(String.valueOf(field.getValue()));
                    writer.println();
                }
                for (CustomField field : config.getFieldsOfType(QCustomField.Type.Prompt)) {
                    writer.write("    ");
                    writer.write(field.getName());
                    writer.write(": ");
                    writer.write(String.valueOf(field.getValue()));
                    writer.println();
                }
                writer.println("===============================================================");
            }
            logger.info("DataPush log file written to {}", logFile.getAbsolutePath());
        }
        catch (IOException e) {
            logger.error(Messages.getString("DataPushConfig_LogSavingErrorMessage"), e);
        }
    }

    // Matches $variable references in pre/post SQL
    private static final Pattern cVariablePattern = Pattern.compile("\\$([A-Za-z0-9_]+)");
}

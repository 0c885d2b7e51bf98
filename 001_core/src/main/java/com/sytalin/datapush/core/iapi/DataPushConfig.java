/*
 * Holds the settings for pushing one matrix's cells into a database table: connection, table and
 * schema, SQL to run before and after, custom fields, flags, primary key and filter expression.
 * Column settings live on the matrix's categories and items under a property keyed by the matrix
 * UUID. ensureColumns rebuilds a transient list and node map from them whenever the model's
 * structure version changes, and commit writes that list back onto the nodes. push checks the
 * filter, hands the connection to a DataPushWorker and posts an audit entry on success. The
 * settings are saved to and loaded from XML through tag objects, and didReadXML moves column
 * settings stored under older properties onto the current one.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.core.api.grid.QFullProjection;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.core.iapi.document.ExpressionString;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.source.jdbc.ConnectionUtilities;
import com.sytalin.datapush.core.api.DataPushGrants;
import com.sytalin.datapush.core.api.DataPushManager;
import com.sytalin.datapush.core.api.IDataPushContext;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QDataPushConfig;
import com.sytalin.datapush.core.api.QSchemaChange;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QCell;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.numberformat.IHasDateTimeFormat;
import com.subx.general.core.api.numberformat.INumberFormat;
import com.subx.general.core.api.numberformat.XStandardNumberFormat;
import com.subx.general.core.api.plugin.IPluginReferencable;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.region.XRange;
import com.subx.general.core.api.xml.IXMLCompletionListener;
import com.subx.general.core.api.xml.IXMLReadNotify;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLContext;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.collection.CollectionUtilities;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.core.iapi.role.CurrentSession;
import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLObjectArrayTag;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.api.jdbc.IConnectionConfigurationManager;
import com.subx.general.data.core.api.jdbc.NamedConnection;
import com.subx.general.data.core.iapi.jdbc.JDBCConnectionException;
import com.subx.general.data.core.iapi.jdbc.JDBCUtilities;
import com.subx.jdbc.core.api.ConnectionInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DataPushConfig implements QDataPushConfig, IPluginReferencable, IXMLReadNotify
{
	public enum KeyGenerationPolicy
		{DatabaseAutoIncrement, GenerateInteger, GenerateString, ItemName}

	/**
	 * Not keyed by matrix, so every configuration sees the same value. It is read only by the
	 * migration in didReadXML and is cleared once the XML read completes.
	 */
	public static XAnonymousProperty<ColumnConfiguration> cLegacyColumnConfigurationProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.column-config", ColumnConfiguration.class); //$NON-NLS-1$

	/**
	 * Column name used for the single value column that stands in for all cells when the matrix
	 * has no data item category.
	 */
	private static final String cValueColumnDefaultName = "VALUE"; //$NON-NLS-1$

	public static final IFactory<DataPushConfig> cFactory = GenericFactory.create("com.sytalin.datapush.core.DataPushConfiguration", DataPushConfig.class); //$NON-NLS-1$
	/**
	 * Attaches this configuration to its matrix. commit sets it and clear removes it, and commit
	 * checks whether it was absent to detect the first commit.
	 */
	public static final XAnonymousProperty<DataPushConfig> cDataPushProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.DataPushConfiguration", DataPushConfig.class, true, false); //$NON-NLS-1$

	protected ConnectionInfo connectionInfo;
	protected String connectionName;
	protected Optional<String> preSql = Optional.empty();
	protected Optional<String> postSql = Optional.empty();
	protected String table;
	protected Optional<String> schema = Optional.empty();
	protected List<CustomField> customFields = new ArrayList<CustomField>();

	protected boolean overwrite;
	protected boolean remindOnSave;
	protected boolean remindOnClose;
	protected boolean pushEmpties;
	protected boolean skipSummaryItems = false;
	protected boolean performInTransaction = false;
	protected boolean appendLogFile = true;
	/**
	 * -1 means never pushed. Any value that is not above zero makes getLastSuccessfulPushTimestamp
	 * return null.
	 */
	protected long lastPushTimeMillis = -1;
	protected Optional<File> logFile = Optional.empty();
	/**
	 * Used only when dataItemCategory is null. It is created lazily, by ensureColumns with an
	 * inferred type or by getValueColumn as a String.
	 */
	protected ColumnConfiguration valueColumn = null;
	protected QInternalMatrix matrix;
	protected QInternalCategory dataItemCategory;
	/**
	 * While this is set, its columns come first in getColumnConfigurations, and overwrite and
	 * pushEmpties cannot be changed.
	 */
	protected PrimaryKeyConfiguration primaryKey;
	protected QExpression filterExpression = null;

	/**
	 * Filled by ensureColumns and read by commit to write each node's configuration back.
	 * columnConfigs being null marks the cache as stale, and lastStructureVersion detects model
	 * changes.
	 */
	protected transient Map<QNode, ColumnConfiguration> nodeMap = new HashMap<QNode, ColumnConfiguration>();
	private transient List<QDataPushColumn> columnConfigs = null;
	protected transient int lastStructureVersion = -1;
	/**
	 * The worker keeps a reference to this configuration, which is why clone gives the copy a
	 * worker of its own.
	 */
	private transient DataPushWorker worker = new DataPushWorker(this);

	/**
	 * The key includes the matrix UUID, so categories and items shared by several matrices hold
	 * separate column settings for each one. It must be rebuilt whenever matrix changes.
	 */
	private transient XAnonymousProperty<ColumnConfiguration> columnConfigurationProperty;

	public DataPushConfig()
	{
		this(null);
	}

	/**
	 * The property is created before the category scan because setDataItemCategory and
	 * setPrimaryKeyCategory call ensureColumns, which reads nodes through it. If several
	 * categories qualify, the last one scanned wins.
	 */
	public DataPushConfig(QMatrix matrix)
	{
		this.matrix = (QInternalMatrix) matrix;
		if(matrix != null)
		{
			createColumnConfigurationProperty();
			for(QCategory category: matrix.getCategories())
				if(category.isDataItemCategory())
					setDataItemCategory(category);
				else
				{
					QPrimaryKeyCategory cat = category.getInterface(QPrimaryKeyCategory.class);
					if(cat != null && cat.isPrimaryKeyIn(matrix))
						setPrimaryKeyCategory(category);
				}
		}
	}

	private void createColumnConfigurationProperty()
	{
		columnConfigurationProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.ColumnConfig." + matrix.getUUID(), ColumnConfiguration.class, true, false); //$NON-NLS-1$
	}

	private ColumnConfiguration getColumnConfiguration(QNode node)
	{
		return node.get(columnConfigurationProperty);
	}

	/**
	 * Rebuilds only when the cache is null or the model's structure version has moved. Each
	 * category except the primary key and data item categories becomes a String column unless a
	 * stored configuration exists. Each data item becomes a column with an inferred type, and only
	 * new item columns take defaultInclude. Without a data item category, the single value column
	 * is used instead.
	 */
	private void ensureColumns(boolean defaultInclude)
	{
		if(columnConfigs == null||lastStructureVersion != matrix.getModel().getStructureVersion())
		{
			nodeMap.clear();
			DataPushManager dataPushManager = DataPushManager.getDataPushManager(matrix.getModel());
			// Either the manager or the view may be absent. In that case projection stays null,
			// and type inference ignores cell number formats.
			QModelingMatrixView view = dataPushManager == null ? null : dataPushManager.getMatrixView(matrix);
			QFullProjection projection = view == null ? null : view.getProjection();
			columnConfigs = new ArrayList<QDataPushColumn>();
			for(QCategory category: matrix.getCategories())
				if(primaryKey == null || category != primaryKey.getCategory())
				{
					if(category != dataItemCategory)
					{
						ColumnConfiguration column = getColumnConfiguration(category);
						if(column == null)
						{
							column = new ColumnConfiguration(category, DataType.String);
						}
						else if(column.node == null)
							column.node = category;
						columnConfigs.add(column);
						nodeMap.put(category, column);
					}
				}
			if(dataItemCategory != null)
			{
				for(QItem item: dataItemCategory.getItems())
				{
					ColumnConfiguration c = getColumnConfiguration(item);
					if(c == null)
					{
						c = new ColumnConfiguration(item, inferDataType(item, projection));
						c.setIncluded(defaultInclude);
					}
					else if(c.node == null)
						c.node = item;
					columnConfigs.add(c);
					nodeMap.put(item, c);
				}
			}
			else
			{
				if (valueColumn == null)
				{
					valueColumn = new ColumnConfiguration(cValueColumnDefaultName, inferDataType(null, projection));	
				}
				columnConfigs.add(valueColumn);
			}
			// Recording the version lets later calls reuse the list until the model structure
			// changes or a setter clears columnConfigs.
			lastStructureVersion = matrix.getModel().getStructureVersion();
		}
	}

	/**
	 * Scans every cell of the matrix, or only the slice at the item's index when an item is given.
	 * Any string cell forces String and stops the scan. A date value applies only while the type
	 * is still String. A number formatted as a date-time gives Date or DateTime and skips the
	 * numeric check. Other numbers give Integer when whole and Double otherwise, and Double is
	 * never downgraded. Example: 3, 4.5, 7 gives Integer, then Double, then stays Double. Empty
	 * cells change nothing, so an all-empty range stays String.
	 */
	private DataType inferDataType(QItem item, QFullProjection projection)
	{
		XRange.Mutable range = matrix.getFullRange();
		if(item != null)
			range.setRange(matrix.getAxisOf(item.getCategory()), item.getItemIndex(), item.getItemIndex());
		DataType type = DataType.String;
		for(Iterator<XCoordinate> iterator = range.iterator();iterator.hasNext();)
		{
			XCoordinate coord = iterator.next();
			QCell cell = matrix.getCell(coord);
			if(cell.getValue().isString())
			{
				type = DataType.String;
				break;
			}
			else if(cell.getValue().isDate() && type == DataType.String)
				type = cell.getValue().getDateValue().isDateOnly() ? DataType.Date : DataType.DateTime;
			else if(cell.getValue().isNumber())
			{
				if(projection != null)
				{
					INumberFormat.Single format = projection.getCellFormat(cell).getNumberFormat();
					if(format instanceof XStandardNumberFormat)
					{
						XStandardNumberFormat nf = (XStandardNumberFormat) format;
						if(nf.isDateTime() )
						{
							IHasDateTimeFormat.Single dtf = (IHasDateTimeFormat.Single) AdaptableUtilities.getInterface(nf, IHasDateTimeFormat.Single.class);
							// Without a time part in the format, the column is treated as a plain
							// date.
							type = dtf.getTimeString() == null ? DataType.Date : DataType.DateTime;
							continue;
						}
					}
				}
				if(type != DataType.Double)
				{
					double d = cell.getValue().getNumberValue();
					// Values outside int range, such as 3e10, compare unequal after the cast and
					// are typed Double.
					if(d == (int) d)
						type = DataType.Integer;
					else
						type = DataType.Double;
				}
			}
		}
		return type;
	}

	/**
	 * Writes straight to the node. ensureColumns picks it up only when it next rebuilds.
	 */
	public void setColumnConfiguration(QNode node, ColumnConfiguration configuration)
	{
		node.set(columnConfigurationProperty, configuration);
	}

	@Override
	public void commit()
	{
		ensureColumns(false); // make sure all items are added
		// Must be read before the next line attaches this configuration, otherwise a first commit
		// would never be detected.
		boolean isNew = matrix.get(cDataPushProperty) == null;
		matrix.set(cDataPushProperty, this);
		for(QInternalCategory category: matrix.getCategories())
		{
			if(category == dataItemCategory)
			{
				// A data item category carries no category-level column, because each of its items
				// is a column.
				category.set(columnConfigurationProperty, null);
				category.setAsDataItemCategory(true);
				for(QItem item: category.getItems())
				{
					ColumnConfiguration config = nodeMap.get(item);
					item.set(columnConfigurationProperty, config);
				}

			}
			else
			{
				ColumnConfiguration value = nodeMap.get(category);
				category.set(columnConfigurationProperty, value);
				// Item-level settings left over from when this category was the data item category
				// are removed.
				for(QItem item: category.getItems())
					if(item.get(columnConfigurationProperty) != null)
						item.set(columnConfigurationProperty, null);
			}
		}
		if(primaryKey != null)
			primaryKey.store(matrix);
		columnConfigs = null;
		// The push grant is ensured only on the first commit for this matrix.
		if(isNew)
			CurrentSession.ensureGranted(DataPushGrants.cDataPushPush, matrix.getModel(), matrix);
	}

	@Override
	public Connection getConnection(IAuthInfoContext context) throws SQLException
	{
		String url = resolveUrl();
		if(connectionInfo == null)
			connectionInfo = new ConnectionInfo(url);
		Connection connex =  JDBCUtilities.getConnection(url, connectionInfo.getDriver(), context);
		try
		{
			if (connex != null)
				connex.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);	
		}
		catch(SQLException ignored)
		{
			// ignored
		}
		
		return connex;
	}

	@Override
	public boolean canPush()
	{
		return DataPushManager.cCanPushData.checkPermission(matrix, null);
	}

	@Override
	public List<QSchemaChange> checkSchema(Connection connex, IAuthInfoContext context) throws SQLException
	{
		return worker.checkSchema(connex, context);
	}

	@Override
	public boolean hasPreSQL()
	{
		return preSql.isPresent();
	}

	@Override
	public boolean hasPostSQL()
	{
		return postSql.isPresent();
	}

	@Override
	public boolean push(IDataPushContext context) throws SQLException
	{
		try(Connection connection = getConnection(context))
		{
			return push(connection, context);		
		}
	
	}

	@Override
	public boolean push(Connection connection, IDataPushContext context) throws SQLException
	{
		boolean pushSuccessful = false;
		try
		{
			if(filterExpression != null)
			{
				filterExpression.reparse();
				if(!filterExpression.isActive())
					throw new SQLException(MessageFormat.format(Messages.getString("DataPushConfig.InvalidFilterMsg"), filterExpression.getError())); //$NON-NLS-1$
			}
			pushSuccessful = worker.push(connection, context);
			return pushSuccessful;
		}
		catch(SQLException | RuntimeException e)
		{
			throw e;
		}
		finally
		{
			if(pushSuccessful && matrix.getModel().getAuditTrail().isAuditing())
				matrix.getModel().getAuditTrail().postEvent(MessageFormat.format(Messages.getString("DataPushConfig_DataPushAuditEntry"), matrix.getName())); //$NON-NLS-1$
			columnConfigs = null;
			if(filterExpression != null)
				filterExpression.release();
		}
	}

	@Override
	public Timestamp getLastSuccessfulPushTimestamp()
	{
		if (lastPushTimeMillis > 0)
			return new Timestamp(lastPushTimeMillis);
		else
			return null;
	}

	// XML stuff
	private static XMLTag cURLTag = new XMLStringTag("url", false).deprecate(); //$NON-NLS-1$
	/**
	 * The deprecated url tag above has no getter branch. setXMLTagValue turns it into a
	 * ConnectionInfo.
	 */
	private static XMLTag cConnectionInfoTag = XMLTagFactory.createObjectTag("connection-info", ConnectionInfo.class, false);  //$NON-NLS-1$
	private static XMLTag cConnectionNameTag = new XMLStringTag("connection-name", false); //$NON-NLS-1$
	private static XMLTag cMatrixTag = XMLObjectTag.createGlobalObjectTag("matrix", QMatrix.cFactory);	//$NON-NLS-1$
	private static XMLTag cSchemaTag = new XMLStringTag("schema", false); //$NON-NLS-1$
	private static XMLTag cTableTag = new XMLStringTag("table", false); //$NON-NLS-1$
	private static XMLTag cPreSqlTag = new XMLStringTag("pre-sql", false); //$NON-NLS-1$
	private static XMLTag cPostSqlTag = new XMLStringTag("post-sql", false); //$NON-NLS-1$
	private static XMLTag cCustomFieldsTag = XMLObjectArrayTag.createObjectArrayTag("custom-fields", CustomField.class, "field", false); //$NON-NLS-1$ $NON-NLS-2$
	private static XMLTag cOverwriteTag = new XMLBooleanTag("overwrite", false); //$NON-NLS-1$
	private static XMLTag cRemindOnSaveTag = new XMLBooleanTag("remind-on-save", false); //$NON-NLS-1$
	private static XMLTag cRemindOnCloseTag = new XMLBooleanTag("remind-on-close", false); //$NON-NLS-1$
	private static XMLTag cPerformInTransactionTag = new XMLBooleanTag("transaction", false); //$NON-NLS-1$
	private static XMLTag cSkipSummaryTag = new XMLBooleanTag("skip-summaries", false); //$NON-NLS-1$
	private static XMLTag cLogFileAppendTag = new XMLBooleanTag("append-log", true); //$NON-NLS-1$
	private static XMLTag cFileTag = new XMLStringTag("log-file"); //$NON-NLS-1$
	private static XMLTag cValueColumnTag = XMLObjectTag.createObjectTag("value-column", ColumnConfiguration.cFactory); //$NON-NLS-1$
	private static XMLTag cDataItemCategoryTag = XMLObjectTag.createGlobalObjectTag("data-item-category", QInternalCategory.cFactory); //$NON-NLS-1$
	private static XMLTag cPrimaryKeyConfigurationTag = XMLObjectTag.createObjectTag("primary-key-config",PrimaryKeyConfiguration.cFactory); //$NON-NLS-1$
	private static XMLTag cPushEmptyCellsTag = new XMLBooleanTag("push-empty-cells", false); //$NON-NLS-1$
	private static XMLTag cLastPushTag = XMLTagFactory.createLongTag("last-push"); //$NON-NLS-1$
	private static XMLTag cFilterExpressionTag = XMLObjectTag.createObjectTag("filter-expression", QExpression.cFactory); //$NON-NLS-1$

	/**
	 * Each tag listed here must have a branch in setXMLTagValue. Any tag without one raises
	 * InvalidTagException.
	 */
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(cURLTag);
		list.add(cConnectionInfoTag);
		list.add(cConnectionNameTag);
		list.add(cSchemaTag);
		list.add(cTableTag);
		list.add(cPreSqlTag);
		list.add(cPostSqlTag);
		list.add(cCustomFieldsTag);
		list.add(cOverwriteTag);
		list.add(cRemindOnSaveTag);
		list.add(cRemindOnCloseTag);
		list.add(cPerformInTransactionTag);
		list.add(cSkipSummaryTag);
		list.add(cLogFileAppendTag);
		list.add(cFileTag);
		list.add(cValueColumnTag);
		list.add(cPushEmptyCellsTag);
		list.add(cMatrixTag);
		list.add(cDataItemCategoryTag);
		list.add(cPrimaryKeyConfigurationTag);
		list.add(cLastPushTag);
		list.add(cFilterExpressionTag);
		return list;
	}

	public void willReadXML()
	{
		// no op
	}

	/**
	 * Empty Optional fields are returned as null. Any tag without a branch, including the
	 * deprecated url tag, raises InvalidTagException.
	 */
	public Object getXMLTagValue(XMLTag tag)
	{
		if(tag == cConnectionInfoTag)
			return connectionInfo;
		if(tag == cConnectionNameTag)
			return connectionName;
		if(tag == cSchemaTag)
			return schema.orElse(null);
		if(tag == cTableTag)
			return table;
		if(tag == cPreSqlTag)
			return preSql.orElse(null);
		if(tag == cPostSqlTag)
			return postSql.orElse(null);
		if(tag == cCustomFieldsTag)
			return customFields;
		if(tag == cOverwriteTag)
			return overwrite;
		if(tag == cRemindOnSaveTag)
			return remindOnSave;
		if(tag == cRemindOnCloseTag)
			return remindOnClose;
		if(tag == cFileTag)
			return logFile.orElse(null);
		if(tag == cLogFileAppendTag)
			return appendLogFile;
		if(tag == cPerformInTransactionTag)
			return performInTransaction;
		if(tag == cSkipSummaryTag)
			return skipSummaryItems;
		if(tag == cValueColumnTag)
			return valueColumn;
		if(tag == cPushEmptyCellsTag)
			return pushEmpties;
		if(tag == cMatrixTag)
			return matrix;
		if(tag == cDataItemCategoryTag)
			return dataItemCategory;
		if(tag == cPrimaryKeyConfigurationTag)
			return primaryKey;
		if(tag == cLastPushTag)
			return lastPushTimeMillis;
		if(tag == cFilterExpressionTag)
			return filterExpression;
		throw new InvalidTagException(this, tag);
	}

	/**
	 * The schema and SQL branches bypass the setters, so an empty string read from XML is kept as
	 * a present value rather than being emptied.
	 */
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if(tag == cURLTag)
			connectionInfo = new ConnectionInfo((String) value);
		else if(tag == cConnectionInfoTag)
			connectionInfo = (ConnectionInfo) value;
		else if(tag == cConnectionNameTag)
			setConnectionName((String) value);
		else if(tag == cSchemaTag)
			schema = Optional.ofNullable((String) value);
		else if(tag == cTableTag)
			table = (String) value;
		else if(tag == cPreSqlTag)
			preSql = Optional.ofNullable((String) value);
		else if(tag == cPostSqlTag)
			postSql = Optional.ofNullable((String) value);
		else if(tag == cCustomFieldsTag)
		{
			// The cast is unchecked. Each field's back reference is reset so that it points at
			// this configuration.
			customFields = (List<CustomField>) value;
			for(CustomField field: customFields)
				field.setConfig(this);
		}
		else if(tag == cOverwriteTag)
			overwrite = (Boolean) value;
		else if(tag == cRemindOnSaveTag)
			remindOnSave = (Boolean) value;
		else if(tag == cRemindOnCloseTag)
			remindOnClose = (Boolean) value;
		else if(tag == cFileTag)
		{
			String filename = (String) value;
			// A null or empty filename leaves logFile as it was.
			if(filename != null && filename.length() > 0)
				logFile = Optional.of(new File(filename));
		}
		else if(tag == cLogFileAppendTag)
			appendLogFile = (Boolean) value;
		else if(tag == cPerformInTransactionTag)
			performInTransaction = (Boolean) value;
		else if(tag == cSkipSummaryTag)
			skipSummaryItems = (Boolean) value;
		else if(tag == cValueColumnTag)
			valueColumn = (ColumnConfiguration) value;
		else if(tag == cPushEmptyCellsTag)
			pushEmpties = (Boolean) value;
		else if(tag == cMatrixTag)
		{
			matrix = (QInternalMatrix) value;
			// The property is rebuilt because its key depends on the new matrix's UUID.
			createColumnConfigurationProperty();
		}
		else if(tag == cDataItemCategoryTag)
			dataItemCategory = (QInternalCategory) value;
		else if(tag == cPrimaryKeyConfigurationTag)
			primaryKey = (PrimaryKeyConfiguration) value;
		else if(tag == cLastPushTag)
			lastPushTimeMillis = (Long) value;
		else if(tag == cFilterExpressionTag)
			setFilterExpression((QExpression) value);
		else
			throw new InvalidTagException(this, tag);
	}

	@Override
	public String resolveUrl() throws JDBCConnectionException
	{
		resolveConnectionName();
		if(connectionInfo != null)
			return ConnectionUtilities.resolveConnection(connectionInfo, matrix);
		return null;
	}

	protected String resolveExpressions(String value)
	{
		return ExpressionString.resolveExpressions(value, matrix, matrix.getEnvironment());
	}

	@Override
	public String getUrl()
	{
		return connectionInfo != null ? connectionInfo.getUrl() : null;
	}

	@Override
	public void setUrl(String url)
	{
		setConnectionInfo(new ConnectionInfo(url));
	}

	@Override
	public ConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	@Override
	public void setConnectionInfo(ConnectionInfo connectionInfo)
	{
		// A genuinely different connection drops connectionName, so a later resolve cannot
		// overwrite this info with the named one. Setting an equal value keeps the name.
		if(!Objects.equals(this.connectionInfo, connectionInfo))
		{
			this.connectionInfo = connectionInfo;
			connectionName = null;
		}
	}

	@Override
	public String getConnectionName()
	{
		return connectionName;
	}

	@Override
	public void setConnectionName(String name)
	{
		connectionName = name;
		try
		{
			resolveConnectionName();
		}
		catch(JDBCConnectionException e)
		{
			// deferred until push
		}
	}

	/**
	 * Does nothing when no name is set. A registered name replaces connectionInfo with its URL and
	 * version. An unregistered name throws unless the manager allows falling back, in which case
	 * the current connectionInfo is kept.
	 */
	private void resolveConnectionName() throws JDBCConnectionException
	{
		if(connectionName != null)
		{
			IConnectionConfigurationManager manager = IConnectionConfigurationManager.cRegistry.getManager();
			NamedConnection info = manager.getConfiguration(connectionName);
			if(info != null)
			{
				connectionInfo = new ConnectionInfo(info.getURL(), info.getVersion());
				QInternalModel model = getMatrix() == null ? null : getMatrix().getModel();
				ConnectionUtilities.resolveConnection(connectionInfo, model );
			}
			else
			{
				if(!manager.shouldFallBacktoLastURL())
					throw new JDBCConnectionException(MessageFormat.format(Messages.getString("DataPushConfig.NamedConnectionMissing"), connectionName)); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Optional<String> getPreSql()
	{
		return preSql;
	}

	@Override
	public void setPreSql(String preSql)
	{
		// An empty string is stored as absent, so hasPreSQL reports false for it.
		if (preSql == null || preSql.length() == 0)
			this.preSql = Optional.empty();
		else
			this.preSql = Optional.of(preSql);
	}

	@Override
	public Optional<String> getPostSql()
	{
		return postSql;
	}

	@Override
	public void setPostSql(String postSql)
	{
		if (postSql == null || postSql.length() == 0)
			this.postSql = Optional.empty();
		else
			this.postSql = Optional.of(postSql);
	}

	@Override
	public int getCustomFieldCount()
	{
		if(customFields == null)
			return 0;
		return customFields.size();
	}

	@Override
	public QCustomField addCustomField()
	{
		// The list is created lazily because XML may have set it to null.
		if(customFields == null)
			customFields = new ArrayList<CustomField>();
		CustomField field = new CustomField(this);
		customFields.add(field);
		return field;
	}

	@Override
	public CustomField getCustomField(int index)
	{
		if(customFields == null)
			throw new IndexOutOfBoundsException("Invalid index: " + index); //$NON-NLS-1$
		return customFields.get(index);
	}

	@Override
	public void removeCustomField(QCustomField field)
	{
		if(customFields != null)
			customFields.remove(field);
	}

	/**
	 * Copies the list so that later changes to the caller's list do not affect this configuration,
	 * and points each field back at this configuration.
	 */
	public void setCustomFields(List<CustomField> fields)
	{
		customFields = new ArrayList<CustomField>(fields);
		for(CustomField field: customFields)
			field.setConfig(this);
	}

	/**
	 * Sets only the first field whose name matches exactly. When no field matches, nothing
	 * changes.
	 */
	public void setCustomFieldValue(String key, String value)
	{
		for(CustomField field: customFields)
			if(field.getName().equals(key))
			{
				field.setValue(value);
				break;
			}
	}

	@Override
	public boolean customFieldsAreValid()
	{
		if(customFields != null)
			for(CustomField field: customFields)
				if (field.getValidityMessages(matrix).size() > 0)
					return false;
		return true;
	}

	@Override
	public boolean canSetOverwrite()
	{
		return primaryKey == null;
	}

	@Override
	public boolean isOverwrite()
	{
		return overwrite;
	}

	@Override
	public void setOverwrite(boolean overwrite)
	{
		if(canSetOverwrite())
			this.overwrite = overwrite;
	}

	@Override
	public boolean isRemindOnSave()
	{
		return remindOnSave;
	}

	@Override
	public void setRemindOnSave(boolean remindOnSave)
	{
		this.remindOnSave = remindOnSave;
	}

	@Override
	public boolean isRemindOnClose()
	{
		return remindOnClose;
	}

	@Override
	public void setRemindOnClose(boolean remindOnClose)
	{
		this.remindOnClose = remindOnClose;
	}

	@Override
	public boolean isSkipSummaryItems()
	{
		return skipSummaryItems;
	}

	@Override
	public void setSkipSummaryItems(boolean skipSummaryItems)
	{
		this.skipSummaryItems = skipSummaryItems;
	}

	@Override
	public DataPushConfig clone()
	{
		try
		{
			DataPushConfig clone = (DataPushConfig) super.clone();
			if(customFields != null)
			{
				clone.customFields = CollectionUtilities.deepClone(customFields);
				for(CustomField field: clone.customFields)
					field.setConfig(clone);
			}
			if (valueColumn != null)
				clone.valueColumn = valueColumn.clone();
			if(primaryKey != null)
				clone.primaryKey = primaryKey.clone();
			clone.columnConfigs = null;
			clone.nodeMap = new HashMap<QNode, ColumnConfiguration>();
			if(filterExpression != null)
				clone.filterExpression = filterExpression.duplicate();
			// the clone gets its own worker instead of sharing the original's
			clone.worker = new DataPushWorker(clone);
			return clone;
		}
		catch(CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getTable()
	{
		return table;
	}

	@Override
	public void setTable(String table)
	{
		this.table = table;
	}

	@Override
	public Optional<String> getSchema()
	{
		return schema;
	}

	@Override
	public void setSchema(String schema)
	{
		if(schema == null || schema.length() == 0)
			this.schema = Optional.empty();
		else
			this.schema = Optional.of(schema);
	}

	@Override
	public List<CustomField> getFieldsOfType(QCustomField.Type type)
	{
		List<CustomField> list = new ArrayList<CustomField>();
		if(customFields != null)
			for(CustomField field: customFields)
				if(field.getType() == type)
					list.add(field);
		return list;
	}

	@Override
	public Optional<File> getLogFile()
	{
		return logFile;
	}

	@Override
	public void setLogFile(File logFile)
	{
		this.logFile = Optional.ofNullable(logFile);
	}

	@Override
	public boolean isPerformInTransaction()
	{
		return performInTransaction;
	}

	@Override
	public void setPerformInTransaction(boolean performInTransaction)
	{
		this.performInTransaction = performInTransaction;
	}

	@Override
	public boolean isAppendLogFile()
	{
		return appendLogFile;
	}

	@Override
	public void setAppendLogFile(boolean appendLogFile)
	{
		this.appendLogFile = appendLogFile;
	}

	public void setValueColumnName(String valueColumnName)
	{
		getValueColumn().setColumnName(valueColumnName);
	}

	@Override
	public boolean canSetPushEmpties()
	{
		return primaryKey == null;
	}

	@Override
	public boolean isPushEmpties()
	{
		return pushEmpties;
	}

	@Override
	public void setPushEmpties(boolean pushEmpties)
	{
		if(canSetPushEmpties())
			this.pushEmpties = pushEmpties;
	}

	@Override
	public QCategory getDataItemCategory()
	{
		return dataItemCategory;
	}

	@Override
	public void setDataItemCategory(QCategory dataItemCategory)
	{
		if(dataItemCategory != null && primaryKey != null && dataItemCategory == primaryKey.getCategory())
			throw new IllegalArgumentException(Messages.getString("DataPushConfig_DataItemCategoryError")); //$NON-NLS-1$
		if(dataItemCategory != this.dataItemCategory)
		{
			columnConfigs = null;
			this.dataItemCategory = (QInternalCategory) dataItemCategory;
			if(this.dataItemCategory != null)
				ensureColumns(true);
		}
	}

	@Override
	public boolean canSetPrimaryKeyCategory()
	{
		return primaryKey == null || primaryKey.getPrimaryKeyCategory() == null;
	}

	@Override
	public QCategory getPrimaryKeyCategory()
	{
		return primaryKey != null ? primaryKey.getCategory() : null;
	}

	@Override
	public void setPrimaryKeyCategory(QCategory category)
	{
		if(category != null && category == dataItemCategory)
			throw new IllegalArgumentException(Messages.getString("DataPushConfig_PrimaryKeyError")); //$NON-NLS-1$
		if(category == null)
			primaryKey = null;
		else
		{
			primaryKey = new PrimaryKeyConfiguration(category);
			overwrite = false;
			pushEmpties = false;
		}
		columnConfigs = null;
		ensureColumns(true);
	}

	@Override
	public QInternalMatrix getMatrix()
	{
		return matrix;
	}

	@Override
	public ColumnConfiguration getValueColumn()
	{
		if(valueColumn == null)
			valueColumn = new ColumnConfiguration(cValueColumnDefaultName, DataType.String);
		return valueColumn;
	}

	@Override
	public QExpression getFilterExpression()
	{
		return filterExpression;
	}

	@Override
	public void setFilterExpression(QExpression filter)
	{
		filterExpression = filter;
	}

	@Override
	public List<QDataPushColumn> getColumnConfigurations()
	{
		ensureColumns(false);
		Stream<QDataPushColumn> stream = Stream.concat(customFields.stream(), columnConfigs.stream());
		if (primaryKey != null)
			stream = Stream.concat(primaryKey.getColumns().stream(), stream);
		return stream.collect(Collectors.toList());
	}

	@Override
	public boolean isComplete()
	{
		if(table == null || connectionInfo == null || table.length() == 0 || connectionInfo.getUrl().length() == 0)
			return false;
		for(QDataPushColumn col: getColumnConfigurations())
			if(validate(col).size() > 0)
				return false;
		if(getFilterExpression() != null && getFilterExpression().getError() != null)
			return false;
		return true;
	}
	
	@Override
	public List<String> validate(QDataPushColumn column)
	{
		List<String> list = column.getValidityMessages(matrix);
		String lowername = column.getColumnName().toLowerCase();
		for(QDataPushColumn field: getColumnConfigurations())
			if(field == column)
				continue;
			else if(column.isIncluded() && field.isIncluded() && Objects.equals(field.getColumnName().toLowerCase(), lowername))
			{
				list.add(MessageFormat.format(Messages.getString("DataPushConfig_DuplicateColumnMessage"), lowername)); //$NON-NLS-1$
				break;
			}
		return list;
	}

	/**
	 * Detaches this configuration from the matrix and removes column settings from every category.
	 * Item-level settings are removed only under the current data item category.
	 */
	public void clear()
	{
		matrix.set(cDataPushProperty, null);
		for(QCategory category: matrix.getCategories())
		{
			category.set(columnConfigurationProperty, null);
			if(category == getDataItemCategory())
				for(QItem item: category.getItems())
					if(item.get(columnConfigurationProperty) != null)
						item.set(columnConfigurationProperty, null);
		}
	}

	public void didReadXML()
	{
		// Runs only for documents whose tag version is 3700 or below.
		if(XMLContext.getCurrentContext().getTagVersion() <= 3700)
		{
			// Older files stored the column configurations under the legacy or copyable
			// properties; migrate them to the per-matrix property and drop the old entries
			// once the read completes.
			for(QCategory category: matrix.getCategories())
				cleanUpColumnConfigurations(category);
			// Clearing is deferred because the legacy property is not keyed by matrix, so another
			// configuration read from the same document may still copy from it during the read.
			XMLContext.getCurrentContext().addCompletionListener(new IXMLCompletionListener() {
				@Override
				public void readDidComplete(Object rootObject)
				{
					for(QCategory category: matrix.getCategories())
						clearOldColumnConfiguration(category);
				}
			});
		}
	}

	/**
	 * A legacy value wins and is cloned, so each matrix gets its own copy. Otherwise a value under
	 * the copyable variant of this matrix's key is moved onto the current property and removed at
	 * once. Walks the whole node tree below the category.
	 */
	private void cleanUpColumnConfigurations(QNode node)
	{
		ColumnConfiguration config = node.get(cLegacyColumnConfigurationProperty);
		if(config != null)
		{
			config = config.clone();
			node.set(columnConfigurationProperty, config);
		}
		else
		{
			XAnonymousProperty<ColumnConfiguration> copyableProperty = XAnonymousProperty.cFactory.get("com.sytalin.datapush.ColumnConfig." + matrix.getUUID(), ColumnConfiguration.class, true, true); //$NON-NLS-1$
			config = node.get(copyableProperty);
			if(config != null)
			{
				config = config.clone();
				node.set(copyableProperty, null);
				node.set(columnConfigurationProperty, config);
			}
		}
		for(QNode child: node.getChildren())
			cleanUpColumnConfigurations(child);
	}

	/**
	 * Removes the shared legacy value from the node and all of its descendants.
	 */
	private void clearOldColumnConfiguration(QNode node)
	{
		if(node.get(cLegacyColumnConfigurationProperty) != null)
			node.set(cLegacyColumnConfigurationProperty, null);
		for(QNode child: node.getChildren())
			clearOldColumnConfiguration(child);
	}

}

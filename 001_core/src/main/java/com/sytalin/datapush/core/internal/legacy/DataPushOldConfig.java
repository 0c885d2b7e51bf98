/*
 * Reads the old document-wide data-push settings from XML and, once the whole document has been
 * read, turns them into one DataPushConfig per matrix marked for push. willReadXML queues the
 * conversion, setXMLTagValue fills the fields and normalises column names through
 * sqlColumnNameify, and didReadXML takes the model from the XML context. The conversion copies the
 * shared settings into each new config, splits the table into schema and table, and maps the
 * legacy category columns. It then clears every legacy property from the matrices and the model.
 */
package com.sytalin.datapush.core.internal.legacy;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.datapush.core.iapi.ColumnConfiguration;
import com.sytalin.datapush.core.iapi.CustomField;
import com.sytalin.datapush.core.iapi.DataPushConfig;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.plugin.IPluginReferencable;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.core.api.xml.IXMLReadNotify;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLContext;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLObjectArrayTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;
import com.subx.jdbc.core.iapi.SQLUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DataPushOldConfig implements IXMLable, IXMLReadNotify, IPluginReferencable
{

	public static final IFactory<DataPushOldConfig> cFactory = GenericFactory.create(
			"com.sytalin.datapush.core.DataPushConfig", //$NON-NLS-1$
			DataPushOldConfig.class);

	/**
	 * Property under which the old config sits on the model; convertToNew sets it to null when
	 * done.
	 */
	public static final XAnonymousProperty<DataPushOldConfig> cDataPushTag = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.DataPush",
			DataPushOldConfig.class, true, false);
	/**
	 * Per-category legacy column name; convertToNew turns each non-null value into a column
	 * configuration.
	 */
	public static final XAnonymousProperty<String> cDataPushColumnName = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.CategoryRendezvous",
			String.class, true, false);

	public DataPushOldConfig()
	{
		this(null);
	}

	private DataPushOldConfig(QModelDocument inModel)
	{
		// With a null model nothing is set; the model then comes from didReadXML.
		if (inModel != null)
			setModel(inModel);
	}


	protected QModelDocument model;

	protected String url;
	protected String preSql;
	protected String postSql;
	protected String table;
	protected List<CustomField> customFields = new ArrayList<CustomField>();
	protected boolean overwrite;
	protected boolean remindOnSave;
	protected boolean remindOnClose;
	protected boolean pushEmpties;
	/**
	 * Defaults apply when a tag is absent: dirty starts true, log appending is on, and the value
	 * column is named VALUE.
	 */
	protected boolean dirty = true;
	protected boolean performInTransaction = false;
	protected boolean appendLogFile = true;
	protected String valueColumnName = "VALUE";
	protected boolean valueColumnNumeric;

	protected File logFile;


	private void setModel(QModelDocument inModel)
	{
		model = inModel;
	}

	public List<DataPushMatrixConfig> getMatrixConfigurations()
	{
		final List<DataPushMatrixConfig> theContent = new ArrayList<DataPushMatrixConfig>();

		// Needs the model, so it only works after didReadXML. Each matrix yields one entry, either
		// its stored config or a new one with push off.
		for (QMatrix matrix : model.getModel().getMatrices())
		{
			theContent.add(DataPushMatrixConfig.getMatrixConfig(matrix, false));
		}
		return theContent;
	}


	private static XMLTag cURLTag = new XMLStringTag("url", false); //$NON-NLS-1$
	private static XMLTag cTableTag = new XMLStringTag("table", false); //$NON-NLS-1$
	private static XMLTag cPreSqlTag = new XMLStringTag("pre-sql", false); //$NON-NLS-1$
	private static XMLTag cPostSqlTag = new XMLStringTag("post-sql", false); //$NON-NLS-1$
	private static XMLTag cCustomFieldsTag = XMLObjectArrayTag.createObjectArrayTag("custom-fields", CustomField.class, //$NON-NLS-1$
			"field", false); //$NON-NLS-1$
	private static XMLTag cOverwriteTag = new XMLBooleanTag("overwrite", false); //$NON-NLS-1$
	private static XMLTag cRemindOnSaveTag = new XMLBooleanTag("remind-on-save", false); //$NON-NLS-1$
	private static XMLTag cRemindOnCloseTag = new XMLBooleanTag("remind-on-close", false); //$NON-NLS-1$
	private static XMLTag cDirtyTag = new XMLBooleanTag("dirty", false); //$NON-NLS-1$
	private static XMLTag cPerformInTransactionTag = new XMLBooleanTag("transaction", false);
	private static XMLTag cLogFileAppendTag = new XMLBooleanTag("append-log", true);
	private static XMLTag cFileTag = new XMLStringTag("log-file"); //$NON-NLS-1$
	private static XMLTag cValueColumnNameTag = new XMLStringTag("value-column-name", true);
	private static XMLTag cValueColumnNumericTag = new XMLBooleanTag("value-column-numeric", false);
	private static XMLTag cPushEmptyCellsTag = new XMLBooleanTag("push-empty-cells", false);


	/**
	 * Each tag listed here needs a branch in both accessors below, which otherwise throw
	 * InvalidTagException.
	 */
	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(cURLTag);
		list.add(cTableTag);
		list.add(cPreSqlTag);
		list.add(cPostSqlTag);
		list.add(cCustomFieldsTag);
		list.add(cOverwriteTag);
		list.add(cRemindOnSaveTag);
		list.add(cRemindOnCloseTag);
		list.add(cDirtyTag);
		list.add(cPerformInTransactionTag);
		list.add(cLogFileAppendTag);
		list.add(cFileTag);
		list.add(cValueColumnNameTag);
		list.add(cValueColumnNumericTag);
		list.add(cPushEmptyCellsTag);
		return list;
	}

	public Object getXMLTagValue(XMLTag inTag)
	{
		if (inTag == cURLTag)
			return url;
		if (inTag == cTableTag)
			return table;
		if (inTag == cPreSqlTag)
			return preSql;
		if (inTag == cPostSqlTag)
			return postSql;
		if (inTag == cCustomFieldsTag)
			return customFields;
		if (inTag == cOverwriteTag)
			return overwrite;
		if (inTag == cRemindOnSaveTag)
			return remindOnSave;
		if (inTag == cRemindOnCloseTag)
			return remindOnClose;
		if (inTag== cDirtyTag)
			return dirty;
		if (inTag == cFileTag)
			return logFile;
		if (inTag == cLogFileAppendTag)
			return appendLogFile;
		if (inTag == cPerformInTransactionTag)
			return performInTransaction;
		if (inTag == cValueColumnNameTag)
			return valueColumnName;
		if (inTag == cValueColumnNumericTag)
			return valueColumnNumeric;
		if (inTag == cPushEmptyCellsTag)
			return pushEmpties;
		throw new InvalidTagException(this, inTag);
	}

	public void setXMLTagValue(XMLTag inTag, Object inValue)
	{
		if (inTag == cURLTag)
			url = (String) inValue;
		else if (inTag == cTableTag)
			table = (String) inValue;
		else if (inTag == cPreSqlTag)
			preSql = (String) inValue;
		else if (inTag == cPostSqlTag)
			postSql = (String) inValue;
		else if (inTag == cCustomFieldsTag)
		{
			customFields = (List<CustomField>) inValue;
			for (CustomField field : customFields)
			{
				// Names are renamed in place so they match the normalised keys used for custom
				// field values in convertToNew.
				field.setName(sqlColumnNameify(field.getName()));
			}
		}
		else if (inTag == cOverwriteTag)
			overwrite = (Boolean) inValue;
		else if (inTag == cRemindOnSaveTag)
			remindOnSave = (Boolean) inValue;
		else if (inTag == cRemindOnCloseTag)
			remindOnClose = (Boolean) inValue;
		else if (inTag == cDirtyTag)
			dirty = (Boolean) inValue;
		else if (inTag == cFileTag)
		{
			String theValue = (String) inValue;
			// A null or empty path leaves logFile unchanged.
			if (theValue != null && theValue.length() > 0)
			{
				logFile = new File(theValue);
			}
		}
		else if (inTag == cLogFileAppendTag)
			appendLogFile= (Boolean) inValue;
		else if (inTag == cPerformInTransactionTag)
			performInTransaction = (Boolean) inValue;
		else if (inTag == cValueColumnNameTag)
			valueColumnName = sqlColumnNameify((String) inValue);
		else if (inTag == cValueColumnNumericTag)
			valueColumnNumeric = (Boolean) inValue;
		else if (inTag == cPushEmptyCellsTag)
			pushEmpties = (Boolean) inValue;
		else
			throw new InvalidTagException(this, inTag);
	}

	public void didReadXML()
	{
		// Looks the model up on the current XML context under the reading-model key; convertToNew
		// depends on it.
		setModel((QModelDocument) XMLContext.getCurrentContext().peek(
				"com.subx.document.DocumentModel.ReadingModel"));
	}


	public void willReadXML()
	{
		// Legacy settings are migrated once the whole document has been read
		XMLContext.getCurrentContext().addCompletionListener(inContext -> convertToNew());
	}

	private void convertToNew()
	{

		// Only matrices whose legacy config has push set get a new config. The clearing loop below
		// still runs over every matrix.
		for(DataPushMatrixConfig config : getMatrixConfigurations())
		{
			QMatrix matrix = config.getMatrix();
			if (config.isPush())
			{
				DataPushConfig newConfig = new DataPushConfig(matrix);
				// The document-wide settings are copied into every pushed matrix's config, so all
				// such matrices start with the same log, SQL and reminder settings.
				newConfig.setAppendLogFile(isAppendLogFile());
				newConfig.setLogFile(getLogFile());
				newConfig.setOverwrite(isOverwrite());
				newConfig.setPerformInTransaction(isPerformInTransaction());
				newConfig.setPushEmpties(isPushEmpties());
				newConfig.setPostSql(getPostSql());
				newConfig.setPreSql(getPreSql());
				newConfig.setRemindOnClose(isRemindOnClose());
				newConfig.setRemindOnSave(isRemindOnSave());
				// The old table setting may be qualified as "schema.table"
				String schemaTable = getTable();
				// Splits at the first dot. "SALES.FACTS" gives schema SALES and table FACTS, and
				// "A.B.C" gives schema A and table "B.C". Without a dot, or without a table, the
				// schema stays unset.
				int dotIndex = schemaTable == null ? -1 : schemaTable.indexOf('.');
				if (dotIndex >= 0)
				{
					newConfig.setSchema(schemaTable.substring(0, dotIndex));
					newConfig.setTable(schemaTable.substring(dotIndex + 1));
				}
				else
				{
					newConfig.setTable(schemaTable);
				}
				newConfig.setUrl(getUrl());
				// Each new config gets its own clones of the fields, so editing a field for one
				// matrix does not change another's.
				newConfig.setCustomFields(customFields.stream().map(CustomField::clone).collect(Collectors.toList()));
				if (config.customFieldValues != null)
				{
					for (String field : config.customFieldValues.keySet())
					{
						// Keys are normalised like the field names, so "region code" becomes
						// REGION_CODE. If two keys normalise to the same name, the later one in
						// map iteration order wins.
						newConfig.setCustomFieldValue(sqlColumnNameify(field), config.customFieldValues.get(field));
					}
				}
				newConfig.setValueColumnName(getValueColumnName());
				// A numeric legacy value column becomes Double; otherwise it becomes String.
				newConfig.getValueColumn().setDataType(valueColumnNumeric? DataType.Double : DataType.String);
				for (QCategory category : matrix.getCategories())
				{
					String columnName = category.get(cDataPushColumnName);
					if (columnName != null)
					{
						// Legacy category columns always become String columns, named by the
						// stored value.
						newConfig.setColumnConfiguration(category, new ColumnConfiguration(columnName, DataType.String, category));
					}
				}
				newConfig.commit();
			}
		}
		// Runs for pushed and unpushed matrices alike, and the model-level config goes last, so no
		// legacy property remains after conversion.
		for (QMatrix matrix : model.getModel().getMatrices())
		{
			DataPushMatrixConfig.clear(matrix);
		}
		model.set(cDataPushTag, null);
	}

	public String getUrl()
	{
		return url;
	}

	public String getPreSql()
	{
		return preSql;
	}

	public String getPostSql()
	{
		return postSql;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public boolean isRemindOnSave()
	{
		return remindOnSave;
	}

	public boolean isRemindOnClose()
	{
		return remindOnClose;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public QModelDocument getModel()
	{
		return model;
	}

	public String getTable()
	{
		return table;
	}

	public List<CustomField> getFieldsOfType(QCustomField.Type type)
	{
		// Always returns a new list, empty when nothing matches, so callers can change it without
		// touching customFields.
		List<CustomField> theCustomFields = new ArrayList<CustomField>();
		if (customFields != null)
		{
			for (CustomField customField : customFields)
			{
				if (customField.getType() == type)
				{
					theCustomFields.add(customField);
				}
			}
		}
		return theCustomFields;
	}

	public File getLogFile()
	{
		return logFile;
	}

	public boolean isPerformInTransaction()
	{
		return performInTransaction;
	}

	public boolean isAppendLogFile()
	{
		return appendLogFile;
	}

	public String getValueColumnName()
	{
		return valueColumnName;
	}

	public boolean isValueColumnNumeric()
	{
		return valueColumnNumeric;
	}

	public boolean isPushEmpties()
	{
		return pushEmpties;
	}

	/**
	 * Matches anything other than upper-case ASCII letters, digits and underscore; it is applied
	 * after upper-casing.
	 */
	private static final Pattern cNonSqlPattern = Pattern.compile("[^A-Z0-9_]");

	/**
	 * Examples: "order date" gives ORDER_DATE, "1a" gives N_1A, "x" gives X_COLUMN, and "select"
	 * gives Q_SELECT if SELECT is in the keyword set.
	 */
	public static String sqlColumnNameify(String inName)
	{
		StringBuffer theBuffer = new StringBuffer();
		// toUpperCase uses the default locale, and letters outside A to Z, such as accented ones,
		// become underscores.
		Matcher matcher = cNonSqlPattern.matcher(inName.toUpperCase());
		while (matcher.find())
		{
			matcher.appendReplacement(theBuffer, "_");
		}
		matcher.appendTail(theBuffer);
		// After replacement, a first character that is not a letter can only be a digit or an
		// underscore, so "_id" becomes N__ID.
		if (theBuffer.length() > 0 && !Character.isLetter(theBuffer.charAt(0)))
		{
			theBuffer.insert(0, "N_");
		}
		// The keyword check sees the name after any N_ prefix.
		if (SQLUtilities.getSQLKeywords().contains(theBuffer.toString()))
		{
			theBuffer.insert(0, "Q_");
		}
		// The length check comes last, so "1" becomes N_1, which has three characters and is left
		// as is.
		if (theBuffer.length() < 3)
		{
			theBuffer.append("_COLUMN");
		}
		return theBuffer.toString();
	}

}

/*
 * Holds the legacy per-matrix push settings: the push flag, the matrix, and custom field values
 * keyed by field name. An instance is stored on its matrix as an anonymous property and is read
 * from and written to XML through the three tags it lists. DataPushOldConfig reads it through
 * getMatrixConfig while converting old documents, then removes it with clear.
 */
package com.sytalin.datapush.core.internal.legacy;

import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.plugin.IPluginReferencable;
import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.collection.CollectionUtilities;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLMapTag;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.core.iapi.xml.XMLStringTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPushMatrixConfig implements IXMLable, SubxPublicCloneable, IPluginReferencable
{
	public DataPushMatrixConfig()
	{
		// Leaves the matrix unset and push false; when reading XML, both come from the tags
		// afterwards.
		this(null, false);
	}

	private DataPushMatrixConfig(QMatrix inMatrix, boolean inDefaultPush)
	{
		matrix = inMatrix;
		push = inDefaultPush;
	}
	
	public static final IFactory<DataPushMatrixConfig> cFactory = GenericFactory.create("com.sytalin.datapush.core.DataPushMatrixConfig", //$NON-NLS-1$
			DataPushMatrixConfig.class);

	protected boolean push = false;
	protected QMatrix matrix;
	/**
	 * Null until a value is first set or a map is read from XML; getCustomFieldValue treats null
	 * as having no values.
	 */
	protected Map<String, String> customFieldValues;

	static final XAnonymousProperty<DataPushMatrixConfig> cDataPushTag = XAnonymousProperty.cFactory.get("com.sytalin.datapush.core.DataPush", DataPushMatrixConfig.class, true, false);



	public static void clear(QMatrix matrix)
	{
		// Clears the matrix config and also each category's legacy column name, which
		// DataPushOldConfig owns.
		matrix.set(cDataPushTag, null);
		for (QCategory category : matrix.getCategories())
		{
			category.set(DataPushOldConfig.cDataPushColumnName, null);
		}
	}

	public static DataPushMatrixConfig getMatrixConfig(QMatrix matrix, boolean inDefaultPush)
	{
		DataPushMatrixConfig theConfig = matrix.get(cDataPushTag);
		// A matrix with no stored config gets a new instance that is not attached to the matrix,
		// so changes to it are not kept there. DataPushOldConfig passes false, so such matrices
		// are not pushed.
		if (theConfig == null)
		{
			theConfig = new DataPushMatrixConfig(matrix, inDefaultPush);
		}
		return theConfig;
	}


	public boolean isPush()
	{
		return push;
	}

	public void setPush(boolean inPush)
	{
		push = inPush;
	}

	public QMatrix getMatrix()
	{
		return matrix;
	}

	public String getCustomFieldValue(String inCustomField)
	{
		if (customFieldValues == null)
			return null;
		return customFieldValues.get(inCustomField);
	}

	public void setCustomFieldValue(String inCustomField, String inValue)
	{
		if (customFieldValues == null)
			customFieldValues= new HashMap<String, String>();
		customFieldValues.put(inCustomField, inValue);
	}

	/**
	 * The tags are compared by identity in the accessors below, so getXMLTags must return these
	 * same objects.
	 */
	private static XMLTag cMatrix = XMLObjectTag.createGlobalObjectTag("matrix", QMatrix.cFactory); //$NON-NLS-1$
	private static XMLTag cPush = new XMLBooleanTag("push"); //$NON-NLS-1$
	private static XMLTag cCustomFieldValues = new XMLMapTag("custom-field-values", //$NON-NLS-1$
			new XMLStringTag("field", true), //$NON-NLS-1$
			new XMLStringTag("value", true), //$NON-NLS-1$
			CollectionUtilities.getClassForHashMap(String.class, String.class));


	public List<XMLTag> getXMLTags()
	{
		List<XMLTag> list = new ArrayList<XMLTag>();
		list.add(cMatrix);
		list.add(cPush);
		list.add(cCustomFieldValues);
		return list;
	}

	public Object getXMLTagValue(XMLTag inTag)
	{
		if (inTag == cMatrix)
			return matrix;
		if (inTag == cPush)
			return push;
		if (inTag == cCustomFieldValues)
			return customFieldValues;
		throw new InvalidTagException(this, inTag);
	}

	public void setXMLTagValue(XMLTag inTag, Object inValue)
	{
		if (inTag == cMatrix)
			matrix = (QMatrix) inValue;
		else if (inTag == cPush)
			push = (Boolean) inValue;
		else if (inTag == cCustomFieldValues)
			customFieldValues = (Map<String, String>) inValue;
		else
			throw new InvalidTagException(this, inTag);
	}

	@Override
	public DataPushMatrixConfig clone()
	{
		try
		{
			// Object.clone copies fields shallowly, so the clone shares the matrix. Only the map
			// is copied, so setting values on one copy leaves the other unchanged.
			final DataPushMatrixConfig theClone = (DataPushMatrixConfig) super.clone();
			if (customFieldValues != null)
			{
				theClone.customFieldValues = new HashMap<String, String>(customFieldValues);
			}
			return theClone;
		}
		catch (CloneNotSupportedException inE)
		{
			throw new RuntimeException(inE);
		}
	}
}

/*
 * Holds the settings shared by every data-push column: the database column name, data type,
 * inclusion and nullability, with their basic validation and XML persistence. Subclasses add their
 * own naming, nodes and tags, calling up to these methods and extending the lists they return.
 * Only the column name, data type and included flag have XML tags, so nullability is not written
 * or read here.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.engine.api.QMatrix;
import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLEnumTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractDataPushColumn extends AbstractXMLable implements QDataPushColumn {

    protected String columnName = ""; //$NON-NLS-1$
    protected DataType dataType;
    protected boolean included = true;
    protected boolean nullable = true;

    public AbstractDataPushColumn() {
        // A column created without arguments starts with an empty name and the String data type,
        // so it fails validation until a name is set.
        this("", DataType.String); //$NON-NLS-1$
    }

    public AbstractDataPushColumn(String columnName, DataType dataType) {
        this.columnName = columnName;
        this.dataType = dataType;
    }

    @Override
    public AbstractDataPushColumn clone() {
        // The copy comes from the superclass clone, and subclasses cast it to their own type; a
        // CloneNotSupportedException is wrapped in a RuntimeException so callers handle no checked
        // exception.
        try {
            return (AbstractDataPushColumn) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public boolean isIncluded() {
        return included;
    }

    @Override
    public void setIncluded(boolean included) {
        this.included = included;
    }

    @Override
    public void setIsNullable(boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public boolean isNullable() {
        return nullable;
    }

    @Override
    public void setColumnName(String name) {
        // A null name is stored as an empty string, so after this setter getColumnName does not
        // return null.
        if (name == null) {
            columnName = ""; //$NON-NLS-1$
        } else {
            columnName = name;
        }
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public List<String> getValidityMessages(QMatrix matrix) {
        List<String> list = new ArrayList<String>();
        // Both null and empty names are checked because setXMLTagValue assigns the name without
        // the null conversion. Each missing setting adds one message, and an empty list means
        // valid.
        if (columnName == null || columnName.length() == 0) {
            list.add(Messages.getString("ColumnConfiguration_NameNotSet")); //$NON-NLS-1$
        }
        if (dataType == null) {
            list.add(Messages.getString("ColumnConfiguration_NoDataType")); //$NON-NLS-1$
        }
        return list;
    }

    static final XMLTag sColumnNameTag = new XMLStringTag("column-name"); //$NON-NLS-1$
    static final XMLTag sDataTypeTag = XMLEnumTag.create("data-type", DataType.class); //$NON-NLS-1$
    static final XMLTag sIncludedTag = new XMLBooleanTag("included", true); //$NON-NLS-1$

    @Override
    public List<XMLTag> getXMLTags() {
        // Appends to the superclass's list so inherited tags are kept.
        List<XMLTag> tags = super.getXMLTags();
        tags.add(sColumnNameTag);
        tags.add(sDataTypeTag);
        tags.add(sIncludedTag);
        return tags;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) throws InvalidTagException {
        // Tags are matched by identity against the static instances, so only these exact tag
        // objects are handled here and anything else goes to the superclass.
        if (tag == sColumnNameTag) {
            return columnName;
        } else if (tag == sDataTypeTag) {
            return dataType;
        } else if (tag == sIncludedTag) {
            return included;
        }
        return super.getXMLTagValue(tag);
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) throws InvalidTagException {
        if (tag == sColumnNameTag) {
            columnName = (String) value;
        } else if (tag == sDataTypeTag) {
            dataType = (DataType) value;
        } else if (tag == sIncludedTag) {
            included = (Boolean) value;
        } else {
            super.setXMLTagValue(tag, value);
        }

    }

}

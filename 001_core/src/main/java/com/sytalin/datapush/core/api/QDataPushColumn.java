package com.sytalin.datapush.core.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.data.core.api.DataType;

import java.util.List;
import java.util.Optional;

/**
 * The settings for a single column of data push.
 * 
 */
public interface QDataPushColumn extends SubxPublicCloneable {

    /**
     * Returns the readable name of the column.
     */
    String getName();

    /**
     * @return The data type of the column
     */
    DataType getDataType();

    /**
     * Sets the data type of the column
     */
    void setDataType(DataType dataType);

    /**
     * Returns the name to be used to identify the column in the database
     */
    String getColumnName();

    /**
     * Sets the column name to be used to identify the column in the database
     */
    void setColumnName(String name);

    /**
     * Returns the list of messages stating why this column configuration is not valid. If valid, an empty list is returned.
     */
    List<String> getValidityMessages(QMatrix matrix);

    /**
     * Returns the true if this column will be included in the push, false if it will be omitted.
     */
    boolean isIncluded();

    /**
     * Sets the column for inclusion.
     */
    void setIncluded(boolean included);

    /**
     * @return if this column can be null
     */
    boolean isNullable();

    /**
     * Sets if this column can be null
     */
    void setIsNullable(boolean nullable);

    /**
     * ColumnConfiguration always answers false. CustomField answers false only for the MatrixName
     * type, and setUseInWhereClause cannot turn where-clause use on when this is false.
     */
    boolean canUseInWhereClause();

    /**
     * @return a copy of this column
     */
    @Override
    public QDataPushColumn clone();

    /**
     * @return the node this column represent when pushing data from a matrix, if any
     */
    public Optional<QNode> getNode();
}

/*
 * Describes a column that is either bound to a matrix node or given only a name, adding node-aware
 * naming, foreign key lookup and a check that the node's category is still part of the matrix.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.data.core.api.DataType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

/**
 * Settings and validation for a single column of data push.
 * 
 */
public class ColumnConfiguration extends AbstractDataPushColumn {

    public static final IFactory<ColumnConfiguration> cFactory = GenericFactory.create(ColumnConfiguration.class);

    QNode node;
    QForeignKeyItem fk;

    /**
     * No args constructor for use by cFactory
     */
    public ColumnConfiguration() {
        super();
    }

    public ColumnConfiguration(String name, DataType dataType) {
        this(name, dataType, null);
    }

    /**
     * @param dataType The data type for this column
     */
    public ColumnConfiguration(QNode node, DataType dataType) {
        // Dots in the node's minimal name become underscores for the database column, e.g. a
        // minimal name "A.B" gives column "A_B", while getName still shows "A.B".
        this(node.getMinimalName(false).replace('.', '_'), dataType, node);
    }

    public ColumnConfiguration(String name, DataType dataType, QNode node) {
        super(name, dataType);
        this.node = node;
        // The foreign key item is looked up once here and stays null when there is no node.
        this.fk = node != null ? node.getInterface(QForeignKeyItem.class) : null;
    }

    @Override
    public String getName() {
        return node != null ? node.getMinimalName(false) : columnName;
    }
    
    @Override
    public boolean canUseInWhereClause() {
        // Node columns are never offered for the where clause.
        return false;
    }

    @Override
    public ColumnConfiguration clone() {
        return (ColumnConfiguration) super.clone();
    }

    public QForeignKeyItem getForeignKeyItem() {
        return fk;
    }

    @Override
    public Optional<QNode> getNode() {
        return Optional.ofNullable(node);
    }
    
    @Override
    public List<String> getValidityMessages(QMatrix matrix) {
        List<String> messages = super.getValidityMessages(matrix);
        if (node != null) {
            // A node whose category is no longer among the matrix's categories adds one message;
            // the matrix must be non-null whenever a node is set.
            if (!matrix.getCategories().contains(node.getCategory())) {
                messages.add(MessageFormat.format(Messages.getString("ColumnConfiguration.MissingColumnMsg"), node.getName()));
            }
        }
        return messages;
    }

}

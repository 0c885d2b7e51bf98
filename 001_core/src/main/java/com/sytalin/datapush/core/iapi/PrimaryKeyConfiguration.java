/*
 * Describes the primary key of a category for a data push and produces key values for each item.
 * The key columns come from the category's primary-key adapter when it has one; otherwise there is
 * a single String key column named after the category. primeKeyValues must run for an item before
 * getValue reads that item's key values, because getValue indexes the list that primeKeyValues
 * fills. Keys generated for new items are queued and then written onto the items by store. The
 * category and columns persist through XML tags, and clone gives the copy its own columns.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QPrimaryKeyColumn;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.adaptable.AdaptableUtilities;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.InvalidTagException;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.api.xml.XMLTagFactory;
import com.subx.general.core.iapi.collection.CollectionUtilities;
import com.subx.general.core.iapi.factory.GenericFactory;
import com.subx.general.core.iapi.util.ObjectUtilities;
import com.subx.general.core.iapi.util.StringUtilities;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PrimaryKeyConfiguration extends AbstractXMLable
    implements SubxPublicCloneable
{
    /**
     * Creates instances with the no-argument constructor, which leaves the category unset and the
     * column list empty.
     */
    public static final IFactory<PrimaryKeyConfiguration> cFactory = new GenericFactory<PrimaryKeyConfiguration>( PrimaryKeyConfiguration.class ) {
        @Override
        public PrimaryKeyConfiguration create()
        {
            return new PrimaryKeyConfiguration();
        }
    };
    
    private QCategory category;    
    /**
     * Transient, so it is not restored with the other fields; getPrimaryKeyCategory resolves it
     * again from the category on demand.
     */
    private transient QPrimaryKeyCategory pkCategory;
    /**
     * Ordered like the adapter's key names and types; keyValues uses the same indexes.
     */
    private List<PrimaryKeyColumn> keyColumns = new ArrayList<>();
    /**
     * Set only when the adapter names a label column; it is never a key, and clone casts it to
     * PrimaryKeyColumn.
     */
    private QDataPushColumn labelColumn;
    /**
     * Items given a generated key by primeKeyValues, with their joined key string, waiting for
     * store to stamp them.
     */
    private Map<QItem, String> newItemToKeys = new HashMap<>();
    /**
     * Key values of the item last passed to primeKeyValues, one per key column in keyColumns
     * order; null until that first call.
     */
    private transient List<Object> keyValues;

    public PrimaryKeyConfiguration() {
        
    }
    
    /**
     * Resolves the adapter eagerly so that createColumns can read the key layout from it.
     */
    public PrimaryKeyConfiguration( QCategory category ) {
        this.category = category;
        pkCategory = (QPrimaryKeyCategory)AdaptableUtilities.getInterface( 
            category,
            QPrimaryKeyCategory.class 
            );
        createColumns();
    }

    /**
     * Rebuilds the key columns from scratch; the adapter's name and type lists are read in
     * parallel, so the type list must be at least as long as the name list.
     */
    protected void createColumns() {
        keyColumns = new ArrayList<>();
        QPrimaryKeyCategory pkCategory = getPrimaryKeyCategory();
        if( pkCategory != null ) {
            List<String> primaryKeyColumnNames = pkCategory.getPrimaryKeyColumnNames();
            String primaryLabelColumnName = pkCategory.getPrimaryLabelColumnName();
            List<DataType> types = pkCategory.getPrimaryKeyDataTypes();
            // For example, names [id, region] with types [Integer, String] give two key columns,
            // id as Integer and region as String.
            for( int ct = 0; ct < primaryKeyColumnNames.size(); ct++ ) {
                String primaryKeyColumnName = primaryKeyColumnNames.get(ct);
                DataType type = types.get(ct);
                keyColumns.add(new PrimaryKeyColumn( primaryKeyColumnName, true, type ));
            }
            if (primaryLabelColumnName != null) {
                labelColumn = new PrimaryKeyColumn( primaryLabelColumnName, false, DataType.String );
            }
        } else {
            // With no adapter, the category's own name becomes the single key column, typed as
            // String.
            keyColumns.add(new PrimaryKeyColumn( category.getName(), true, DataType.String ));
        }
    }
    
    public boolean hasSingleKeyColumn() {
        return keyColumns.size() == 1;
    }
    
    public List<PrimaryKeyColumn> getKeyColumns()
    {
        return keyColumns;
    }
    
    /**
     * Builds a fresh list each call, with the key columns first and the label column, if any,
     * last.
     */
    public List<? extends QDataPushColumn> getColumns() {
        List<QDataPushColumn> list = new ArrayList<>();
        list.addAll( keyColumns );
        if( labelColumn != null ) {
            list.add( labelColumn );
        }
        return list;
    }
    
    public boolean isPrimaryKeyColumn( QDataPushColumn column ) {
        return keyColumns.contains(column);
    }
    
    public QDataPushColumn getKeyLabelColumn() {
        return labelColumn;
    }
    
    public List<String> getKeyColumnNames() {
        return keyColumns.stream().map(QDataPushColumn::getColumnName).collect(Collectors.toList());
    }
    
    public QCategory getCategory() {
        return category;
    }
    
    /**
     * Resolved lazily because the no-argument constructor and XML loading never set this field.
     */
    public QPrimaryKeyCategory getPrimaryKeyCategory() {
        if( pkCategory == null ) {
            pkCategory = (QPrimaryKeyCategory)AdaptableUtilities.getInterface( 
                category,
                QPrimaryKeyCategory.class 
            );
        }
        return pkCategory;
    }
    
    /**
     * Without an adapter, first records the key layout on the category as comma-joined properties,
     * for example the column name and "String". Clearing the queue afterwards keeps a later store
     * from re-stamping items that are already written.
     */
    public void store( QMatrix homeMatrix ) {
        if( getPrimaryKeyCategory() == null ) {
            category.set(DataTableKeys.cPrimaryKeyColumnsProperty, keyColumns.stream().map(QDataPushColumn::getColumnName).collect(Collectors.joining(",")));
            category.set(DataTableKeys.cPrimaryKeyTypesProperty,   keyColumns.stream().map(QDataPushColumn::getDataType).map(Enum::name).collect(Collectors.joining(",")));
        }
        DataTableKeys.setPrimaryKeyInMatrix(category, homeMatrix, true );
        for( Map.Entry<QItem, String> entry : newItemToKeys.entrySet() ) { // stamp the key into each item on the category
            entry.getKey().set(DataTableKeys.cPrimaryKeyProperty, entry.getValue());
        }
        newItemToKeys.clear();
    }
    
    
    /**
     * Throws ClassCastException unless the column is a PrimaryKeyColumn. For a key column under an
     * adapter, it returns the value at the column's index from the last primeKeyValues call and
     * ignores the item; for the label column, or with no adapter, it returns the item's minimal
     * name.
     */
    public Object getValue( QDataPushColumn column, QItem item ) {
        PrimaryKeyColumn col = (PrimaryKeyColumn) column;
        if( getPrimaryKeyCategory() != null && col.canUseInWhereClause() ) {
            int index = keyColumns.indexOf( col );
            if( index >= 0 ) {
                return keyValues.get( index );
            }
            return null;
        } else {
            return item.getMinimalName(false);                
        }
    }
    
    /**
     * Fills keyValues for one item and returns whether its key is already present in existingKeys,
     * which maps each column name to the values already in use.
     */
    public boolean primeKeyValues( Map<String, Set<Object>> existingKeys, QItem pkItem ) {
        keyValues = new ArrayList<>();

        boolean existing;

        String keyString = pkItem.get(DataTableKeys.cPrimaryKeyProperty);
        if( keyString == null ) {
            existing = false;
            
            // this is for generating keys based on the item name...
            if( keyColumns.size() == 1 && keyColumns.get( 0 ).getKeyGenerationPolicy() == DataPushConfig.KeyGenerationPolicy.ItemName ) {
                PrimaryKeyColumn keyColumn = keyColumns.get(0);
                final String name = pkItem.getMinimalName(false);
                Object value = keyColumn.getDataType().getParser().parse( name );
                if( value == null ) {
                    value = name;
                }
                keyValues.add( value );
                Set<Object> set = existingKeys.get( keyColumn.getColumnName() );
                if( set != null && set.contains( value ) ) {
                    existing = true;
                }
            } else {
                // With several columns, item-name columns take the raw name unparsed and the other
                // columns get newly generated keys; the result always counts as new.
                for( PrimaryKeyColumn keyColumn : keyColumns ) {
                    if( keyColumn.getKeyGenerationPolicy() == DataPushConfig.KeyGenerationPolicy.ItemName ) {
                        keyValues.add(pkItem.getMinimalName(false));
                    } else {
                        keyValues.add( keyColumn.generateNewKey( existingKeys.get( keyColumn.getColumnName() ) ) );
                    }
                }
            }
            // Values are joined with "|", so [7, North] becomes "7|North", which is queued for
            // store.
            keyString = keyValues.stream().map(Object::toString).collect(Collectors.joining("|"));
            newItemToKeys.put(pkItem, keyString );
        } else {
            existing = true;
            // A single column takes the whole string, so a "|" inside a single key is not split.
            List<String> keys = keyColumns.size() > 1 ? StringUtilities.parse(keyString, "|") : Collections.singletonList( keyString );
            for( int c = 0; c < keyColumns.size(); c++ ) {
                PrimaryKeyColumn keyColumn = keyColumns.get(c);
                Object value = keyColumn.getDataType().getParser().parse( keys.get( c ) );
                keyValues.add( value );
                
                Set<Object> set = existingKeys.get( keyColumn.getColumnName() );
                // The key counts as existing only if every column's parsed value is already in
                // that column's set; one miss makes it new.
                if( set == null || !set.contains( value ) ) {
                    existing = false;
                }
            }
        }
        return existing;
    }
    
    @Override
    public PrimaryKeyConfiguration clone() {
        try {
            // super.clone is shallow, so keyColumns, labelColumn and newItemToKeys are copied
            // for the clone.
            PrimaryKeyConfiguration clone = (PrimaryKeyConfiguration)super.clone();
            // Each cloned column drops its generator, so the copy starts key generation afresh.
            clone.keyColumns = CollectionUtilities.deepClone( keyColumns );
            if( labelColumn != null ) {
                clone.labelColumn = ((PrimaryKeyColumn)labelColumn).clone();
            }
            clone.newItemToKeys = new HashMap<>( newItemToKeys );
            return clone;
        } catch( CloneNotSupportedException e ) {
            // Wraps the checked exception so clone needs no throws clause.
            throw new RuntimeException( e );
        }
    }

    /**
     * Column that describes either a key part or the label. Key columns are always included, never
     * nullable, and the only ones usable in a where clause.
     */
    public static class PrimaryKeyColumn extends AbstractDataPushColumn 
        implements QPrimaryKeyColumn
    {
        /**
         * Kept apart from the superclass name and persisted under the "fieldName" tag.
         */
        private String name;
        private boolean isKey;
        private DataPushConfig.KeyGenerationPolicy keyGenerationPolicy;
        /**
         * Created on the first generateNewKey call and dropped whenever the policy or data type
         * changes, or when the column is cloned, so the next generator reflects the current
         * settings and existing keys.
         */
        private transient QPrimaryKeyGenerator<?> generator;
        
        public PrimaryKeyColumn() {            
        }

        public PrimaryKeyColumn( String name, boolean isKey, DataType dataType ) {
            super( name, dataType );
            this.name = name;
            this.isKey = isKey;
        }
        
        /**
         * The generator is seeded only on the first call: an Integer column seeds it with the
         * largest existing key, and at least 1. For example, existing {3, 9} seeds 9, and a null
         * set seeds 1. Any non-Integer entry in the set causes a ClassCastException.
         */
        public Object generateNewKey( Set<Object> existingKeys ) {
            if( generator == null ) {
                if( this.dataType == DataType.Integer ) {
                    int max = 1;
                    if( existingKeys != null ) {
                        for( Object obj : existingKeys ) {
                            Integer key = (Integer)obj;
                            if( key > max ) {
                                max = key;
                            }
                        }
                    }
                    generator = new PrimaryKeyGeneratorInteger( max );
                } else {
                    generator = new PrimaryKeyGeneratorString();
                }
            }
            Object value = generator.nextKey();
            if( existingKeys != null ) {
                // Skips candidates already in use, so a generated key never collides with a value
                // in the set it was given.
                while( existingKeys.contains( value ) ) {
                    value = generator.nextKey();
                }
            }
            return value;
        }

        @Override
        public boolean isKey() {
            return isKey;
        }
        
        @Override
        public String getName() 
        {
            return name;
        }
        
        @Override
        public boolean canUseInWhereClause() {
            return isKey;
        }

        @Override
        public boolean isIncluded() {
            // Key columns report as included whatever the superclass flag says.
            return isKey || super.isIncluded();
        }

        @Override
        public void setIncluded( boolean included ) {
            // Calls on key columns are ignored, so a key column cannot be excluded.
            if( !isKey ) {
                super.setIncluded( included );
            }
        }

        /**
         * Nullability is fixed at false, so this setter does nothing.
         */
        @Override
        public void setIsNullable(boolean isNullable) {
        }

        @Override
        public boolean isNullable() {
            return false;
        }

        public DataPushConfig.KeyGenerationPolicy getKeyGenerationPolicy()
        {
            return keyGenerationPolicy;
        }

        public void setKeyGenerationPolicy( DataPushConfig.KeyGenerationPolicy keyGenerationPolicy )
        {
            this.keyGenerationPolicy = keyGenerationPolicy;
            // Dropping the generator makes the next key follow the new policy.
            generator = null;
        }
        
        @Override
        public void setDataType( DataType type )
        {
            super.setDataType( type );
            // An old generator may produce keys of the previous type, so it is dropped here.
            generator = null;
        }

        @Override
        public Optional<QNode> getNode() {
            return Optional.empty();
        }

    //
    // --- XML ---
    //
    
        private static final XMLTag sNameTag = XMLTagFactory.createStringTag( "fieldName" );
        private static final XMLTag sKeyTag = XMLTagFactory.createBooleanTag( "isKey" );
        
        /**
         * Adds the name and key flag to the superclass tags.
         */
        @Override
        public List<XMLTag> getXMLTags() { 
            List<XMLTag> tags = super.getXMLTags();
            tags.add( sNameTag );
            tags.add( sKeyTag );
            return tags;
        }

        @Override
        public Object getXMLTagValue( XMLTag tag ) throws InvalidTagException
        {
            // Tags are compared by identity against the shared static instances.
            if( tag == sNameTag ) {
                return name;
            } else if( tag == sKeyTag ) {
                return isKey;
            }
            return super.getXMLTagValue( tag );
        }

        @Override
        public void setXMLTagValue( XMLTag tag, Object value ) throws InvalidTagException
        {
            if( tag == sNameTag ) {
                name = (String)value;
            } else if( tag == sKeyTag ) {
                // The persisted value must be a Boolean; other types cause a ClassCastException.
                isKey = (Boolean)value;
            } else {
                super.setXMLTagValue( tag, value );
            }
        }
        
        @Override
        public PrimaryKeyColumn clone()
        {
            PrimaryKeyColumn clone = (PrimaryKeyColumn)super.clone();
            // Without this, the clone and the original would draw keys from one shared generator.
            clone.generator = null;
            return clone;
        }
    }

    //
    // --- XML ---
    //
    
    private static final XMLTag sCategoryTag = XMLObjectTag.createGlobalObjectTag( "category", QCategory.cFactory );
    /**
     * Persists the key columns as a list of column objects held in an ArrayList.
     */
    private static final XMLTag sKeyColumnsTag = XMLTagFactory.createListTag( 
        "keyColumns", 
        XMLTagFactory.createObjectTag( "column", PrimaryKeyColumn.class, false ), 
        ArrayList.class 
    );
    private static final XMLTag sLabelColumnTag = XMLTagFactory.createObjectTag( "labelColumn", PrimaryKeyColumn.class, false );

    @Override
    public List<XMLTag> getXMLTags() { 
        // Extends the superclass tag list rather than replacing it.
        List<XMLTag> tags = super.getXMLTags();
        tags.add( sCategoryTag );
        tags.add( sKeyColumnsTag );
        tags.add( sLabelColumnTag );
        return tags;
    }

    /* (non-Javadoc)
     * @see com.subx.general.core.api.xml.AbstractXMLable#getXMLTagValue(com.subx.general.core.api.xml.XMLTag)
     */
    @Override
    public Object getXMLTagValue( XMLTag tag )
        throws InvalidTagException
    {
        if( tag == sCategoryTag ) {
            return category;
        } else if( tag == sKeyColumnsTag ) {
            return keyColumns;
        } else if( tag == sLabelColumnTag ) {
            return labelColumn;
        }
        return super.getXMLTagValue( tag );
    }

    /* (non-Javadoc)
     * @see com.subx.general.core.api.xml.AbstractXMLable#setXMLTagValue(com.subx.general.core.api.xml.XMLTag, java.lang.Object)
     */
    @Override
    public void setXMLTagValue( XMLTag tag, Object value )
        throws InvalidTagException
    {
        if( tag == sCategoryTag ) {
            // The adapter is not persisted; after this sets the category, getPrimaryKeyCategory
            // resolves it again on first use.
            category = ObjectUtilities.cast( value );
        } else if( tag == sKeyColumnsTag ) {
            // Replaces the whole list, so columns restored from XML keep their own order and
            // settings instead of being rebuilt by createColumns.
            keyColumns = ObjectUtilities.cast( value );
        } else if( tag == sLabelColumnTag ) {
            labelColumn = ObjectUtilities.cast( value );
        } else {
            super.setXMLTagValue( tag, value );
        }
    }


}

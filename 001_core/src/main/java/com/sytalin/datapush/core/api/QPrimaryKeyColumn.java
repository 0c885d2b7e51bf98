package com.sytalin.datapush.core.api;

/**
 * Special type of column for the primary key.
 */
public interface QPrimaryKeyColumn extends QDataPushColumn {

    /**
     * Answers whether this column is a key column.
     */
    public boolean isKey();

    /**
     * Redeclared so the primary key column gives its own answer for where-clause use.
     */
    @Override
    public boolean canUseInWhereClause();

}

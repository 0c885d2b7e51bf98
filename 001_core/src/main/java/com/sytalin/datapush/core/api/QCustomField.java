package com.sytalin.datapush.core.api;

public interface QCustomField extends QDataPushColumn {
    /**
     * @return type of this custom field
     */
    Type getType();

    /**
     * @return the constant value, expression, or prompt value for this custom field
     */
    String getValue();

    void setType(Type type);

    void setValue(String value);

    void setName(String name);

    @Override
    boolean canUseInWhereClause();

    boolean isUseInWhereClause();

    void setUseInWhereClause(boolean use);

    /**
     * CustomField writes these constants to XML by name and reads them back with valueOf, so
     * renaming one breaks saved configurations.
     */
    public enum Type {
        Constant,
        Prompt,
        MatrixName,
        Expression,
    }
}

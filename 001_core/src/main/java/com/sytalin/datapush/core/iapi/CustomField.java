/*
 * Defines a user-added push column whose value is a constant, a prompted value, the matrix name or
 * an expression, stored by name, type and value and validated against its owning configuration.
 * setup turns these settings into a Runtime that yields one value per coordinate while pushing,
 * and the caller must call dispose when finished, which releases the parsed expression for the
 * Expression type. The column name follows the field name while it is empty, and the where-clause
 * flag depends on the type.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datapush.core.api.QCustomField;
import com.sytalin.engine.api.QExpression;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.xml.XMLBooleanTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.subx.general.data.core.api.DataType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class CustomField extends AbstractDataPushColumn implements QCustomField {
    /**
     * Owning configuration; validation reads its matrix and its list of custom fields, so it must
     * be set before getValidityMessages is called.
     */
    DataPushConfig config;

    QCustomField.Type type = Type.Constant;
    String name = ""; //$NON-NLS-1$
    String value;
    boolean useInWhereClause = false;

    public CustomField() {
        this(null);
    }

    protected CustomField(DataPushConfig config) {
        super("", DataType.String); //$NON-NLS-1$
        setConfig(config);
    }

    public DataPushConfig getConfig() {
        return config;
    }

    protected void setConfig(DataPushConfig config) {
        this.config = config;
    }

    @Override
    public Optional<QNode> getNode() {
        return Optional.empty();
    }
    
    /**
     * The type is stored by name; the older name "PerMatrix" is read as Constant.
     */
    private static final XMLTag cTypeTag = new XMLStringTag("type", true); //$NON-NLS-1$

    private static final XMLTag cValueTag = new XMLStringTag("value"); //$NON-NLS-1$

    private static final XMLTag cNameTag = new XMLStringTag("name", true); //$NON-NLS-1$

    private static final XMLTag cWhereTag = new XMLBooleanTag("where"); //$NON-NLS-1$

    @Override
    public List<XMLTag> getXMLTags() {
        List<XMLTag> list = super.getXMLTags();
        list.add(cNameTag);
        list.add(cTypeTag);
        list.add(cValueTag);
        list.add(cWhereTag);
        return list;
    }

    @Override
    public Object getXMLTagValue(XMLTag tag) {
        if (tag == cTypeTag) {
            return type.name();
        } else if (tag == cNameTag) {
            return name;
        } else if (tag == cValueTag) {
            return value;
        } else if (tag == cWhereTag) {
            return useInWhereClause;
        } else {
            return super.getXMLTagValue(tag);
        }
    }

    @Override
    public void setXMLTagValue(XMLTag tag, Object value) {
        if (tag == cTypeTag) {
            String typeName = (String) value;
            // An unknown type name makes valueOf throw IllegalArgumentException. Reading a type
            // also resets the where flag: true for Constant and Prompt, false for MatrixName and
            // Expression; a where tag read afterwards overrides it.
            if (typeName.equals("PerMatrix")) { //$NON-NLS-1$
                setType(Type.Constant);
            } else {
                setType(Type.valueOf(typeName));
            }
            useInWhereClause = type == QCustomField.Type.Constant || type == QCustomField.Type.Prompt;
        } else if (tag == cNameTag) {
            name = (String) value;
            // Reading the name fills an empty column name, e.g. name "Region" with no column name
            // gives column "Region".
            if (columnName == null || columnName.equals("")) { //$NON-NLS-1$
                columnName = name;
            }
        } else if (tag == cValueTag) {
            this.value = (String) value;
        } else if (tag == cWhereTag) {
            this.useInWhereClause = (Boolean) value;
        } else {
            super.setXMLTagValue(tag, value);
        }
    }

    @Override
    public CustomField clone() {
        return (CustomField) super.clone();
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public void setType(Type type) {
        if (type == null) {
            // Rejecting null keeps the type usable by the switch in setup and by name() when
            // writing XML.
            throw new NullPointerException("Type cannot be null"); //$NON-NLS-1$
        }
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        if (name == null) {
            this.name = ""; //$NON-NLS-1$
        } else {
            this.name = name;
        }
        // Only an empty column name is replaced, so a column name set earlier is kept when the
        // field is renamed.
        if (columnName == null || columnName.equals("")) { //$NON-NLS-1$
            columnName = name;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public List<String> getValidityMessages(QMatrix matrix) {
        List<String> strings = super.getValidityMessages(matrix);
        // Expression fields are parsed against the owning configuration's matrix only to check
        // them; an inactive expression contributes its error text, and the parsed expression is
        // released either way.
        if (type == QCustomField.Type.Expression) {
            if (value == null || value.length() == 0) {
                strings.add(Messages.getString("CustomField_EmptyExpressionValidationMessage")); //$NON-NLS-1$
            } else {
                QExpression exp = config.getMatrix().parseExpression(value);
                if (!exp.isActive()) {
                    strings.add(exp.getError());
                }
                exp.release();
            }
        }
        String lowername = null;
        if (getName() == null || getName().length() == 0) {
            strings.add(Messages.getString("CustomField_EmptyNameValidationMessage")); //$NON-NLS-1$
        } else {
            lowername = getName().toLowerCase();
            // Names are compared in lower case against every other field of the configuration,
            // skipping this one by identity, e.g. "Region" and "region" clash; the loop stops at
            // the first clash, so at most one duplicate message is added.
            for (CustomField field : config.customFields) {
                if (field != this) {
                    if (Objects.equals(field.getName().toLowerCase(), lowername)) {
                        strings.add(Messages.getString("CustomField_DuplicateNameValidationMessage")); //$NON-NLS-1$
                        break;
                    }
                }
            }
        }
        return strings;
    }

    @Override
    public boolean canUseInWhereClause() {
        return type != Type.MatrixName;
    }

    @Override
    public boolean isUseInWhereClause() {
        return useInWhereClause;
    }

    @Override
    public void setUseInWhereClause(boolean use) {
        // A request to use the field in the where clause is dropped for the MatrixName type.
        this.useInWhereClause = use && canUseInWhereClause();
    }

    public Runtime setup(QMatrix matrix) {
        switch (type) {
        case Constant:
        case Prompt:
            // Constant and Prompt read the current value on each call, so a later setValue is seen
            // by an existing Runtime.
            return new Runtime() {
                @Override
                public void dispose() {
                }

                @Override
                public String getValue(XCoordinate coordinate) {
                    return CustomField.this.value;
                }
            };

        case MatrixName:
            // The matrix name is taken once at setup and returned for every coordinate.
            final String name = matrix.getName();
            return new Runtime() {
                @Override
                public void dispose() {
                }

                @Override
                public String getValue(XCoordinate coordinate) {
                    return name;
                }
            };
        case Expression:
            // The expression is parsed once per setup and evaluated for each coordinate; it stays
            // held until dispose releases it.
            final QExpression expression = ((QInternalMatrix) matrix).parseExpression(":", value, true, false); //$NON-NLS-1$
            return new Runtime() {
                @Override
                public void dispose() {
                    expression.release();
                }

                @Override
                public Object getValue(XCoordinate coordinate) {
                    return expression.evaluate(coordinate);
                }
            };

        }
        return null;
    }

    /**
     * Supplies the value of a custom field for each cell coordinate during a push; dispose frees
     * what setup acquired.
     */
    public interface Runtime {
        public Object getValue(XCoordinate coordinate);

        public void dispose();
    }
}

/*
 * Adjusts SQL column type text for Oracle: strings become VARCHAR2 of the default column size,
 * integers become NUMBER(11,0), and all other types fall back to the base SQLHelper.
 */
package com.sytalin.datapush.core.internal;

import com.sytalin.datapush.core.iapi.SQLHelper;
import com.subx.general.data.core.api.DataType;
import com.subx.jdbc.core.iapi.meta.Database;

public class OracleSQLHelper extends SQLHelper
{
	public OracleSQLHelper(Database database)
	{
		super(database);
	}

	@Override
	public void appendDataTypeDefinition(StringBuilder buffer, DataType dataType, boolean canContainNull)
	{
		buffer.append(' ');
		switch (dataType)
		{
			case String:
				buffer.append("VARCHAR2(");
				buffer.append(String.valueOf(cDefaultColumnSize));
				// Only nullable strings get an explicit NULL; a non-nullable string gets no
				// constraint text, and integers ignore the flag.
				if (canContainNull)
					buffer.append(") NULL");
				else
					buffer.append(")");
				break;
			case Integer:
				buffer.append("NUMBER(11,0)");
				break;
			default:
				super.appendDataTypeDefinition(buffer, dataType, canContainNull);
				break;
		}
	}
	
	@Override
	protected boolean allowSemicolonsInStatements()
	{
		return false;
	}
	
}

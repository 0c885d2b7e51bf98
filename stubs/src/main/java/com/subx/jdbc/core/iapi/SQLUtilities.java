// Stand-in for the host framework's SQL helpers: the SQL keyword set.
package com.subx.jdbc.core.iapi;

import java.util.Set;

public final class SQLUtilities
{
	private static final Set<String> cKeywords = Set.of("ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE",
			"CHECK", "COLUMN", "CONSTRAINT", "CREATE", "CROSS", "CURRENT", "DATE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP",
			"ELSE", "END", "EXISTS", "FALSE", "FOR", "FOREIGN", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "IN", "INDEX", "INNER",
			"INSERT", "INTERSECT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER",
			"PRIMARY", "REFERENCES", "RIGHT", "ROW", "SELECT", "SET", "TABLE", "THEN", "TIME", "TIMESTAMP", "TO", "TRUE", "UNION",
			"UNIQUE", "UPDATE", "USER", "VALUE", "VALUES", "VIEW", "WHEN", "WHERE", "WITH", "YEAR");

	private SQLUtilities()
	{
	}

	public static Set<String> getSQLKeywords()
	{
		return cKeywords;
	}
}

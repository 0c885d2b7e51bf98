// Stand-in for the host's text with embedded expressions: the stand-in has none, so the text is
// used as given.
package com.sytalin.core.iapi.document;

import com.sytalin.engine.api.QMatrix;

public final class ExpressionString
{
	private ExpressionString()
	{
	}

	public static String resolveExpressions(String text, QMatrix matrix, Object environment)
	{
		return text;
	}
}

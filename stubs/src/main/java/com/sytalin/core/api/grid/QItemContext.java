// Stand-in for the host's context of a node format: only the members the plug-in calls.
package com.sytalin.core.api.grid;

public class QItemContext
{
	public static final QItemContext cEmptyContext = new QItemContext();
}

// Stand-in for the host application's script-side matrix: only the members the plug-in calls.
package com.sytalin.scripting.core.sapi;

public interface Matrix
{
	String getName();
}

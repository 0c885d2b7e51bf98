// Stand-in for the host application's script-side model: only the members the plug-in calls.
package com.sytalin.scripting.core.sapi;

public interface Model
{
}

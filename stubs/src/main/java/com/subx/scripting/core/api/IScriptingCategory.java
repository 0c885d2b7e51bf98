// Stand-in for the host application's scripting category marker: only the members the plug-in calls.
package com.subx.scripting.core.api;

public interface IScriptingCategory
{
}

// Stand-in for the host framework's action event: only the members the plug-in calls.
package com.subx.general.ui.api.actions;

public class XActionEvent
{
}

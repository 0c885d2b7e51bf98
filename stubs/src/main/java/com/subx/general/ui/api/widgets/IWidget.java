// Stand-in for the host framework's widget type: only the members the plug-in calls.
package com.subx.general.ui.api.widgets;

public interface IWidget<T>
{
}

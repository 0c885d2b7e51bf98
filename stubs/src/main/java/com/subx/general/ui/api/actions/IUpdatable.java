// Stand-in for the host framework's refreshable UI element: only the members the plug-in calls.
package com.subx.general.ui.api.actions;

public interface IUpdatable
{
	void update();
}

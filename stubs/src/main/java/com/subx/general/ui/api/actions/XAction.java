// Stand-in for the host framework's action as a context action sees it: only the members the plug-in calls.
package com.subx.general.ui.api.actions;

public interface XAction
{
	void setName(String name);

	void setTooltip(String tooltip);

	void setEnabled(boolean enabled);
}

// Stand-in for the host framework's action context (the current selection): only the members the plug-in calls.
package com.subx.general.ui.api.actions.context;

import com.subx.general.core.api.adaptable.IAdaptable;

public interface IActionContext extends IAdaptable
{
	enum ContextChangeType
	{
		Selection, Activation
	}

	interface Listener
	{
		void contextChanged(IActionContext context, ContextChangeType type);
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);
}

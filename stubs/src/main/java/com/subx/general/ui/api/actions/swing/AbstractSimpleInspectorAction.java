// Stand-in for the host framework's named inspector action: only the members the plug-in calls.
package com.subx.general.ui.api.actions.swing;

public class AbstractSimpleInspectorAction<T> extends AbstractInspectorAction<T>
{
	public AbstractSimpleInspectorAction()
	{
	}

	public AbstractSimpleInspectorAction(String name)
	{
		setName(name);
	}
}

// Stand-in for the host framework's button action made of a runnable and an enabler: only the members the plug-in calls.
package com.subx.general.ui.api.actions.swing;

import java.util.function.BooleanSupplier;

public class SimpleAction extends AbstractSimpleAction
{
	private final Runnable action;
	private final BooleanSupplier enabler;

	public SimpleAction(String name, Runnable action, BooleanSupplier enabler)
	{
		super(name);
		this.action = action;
		this.enabler = enabler;
	}

	@Override
	protected void perform()
	{
		action.run();
	}

	@Override
	protected boolean getIsEnabled()
	{
		return enabler.getAsBoolean();
	}
}

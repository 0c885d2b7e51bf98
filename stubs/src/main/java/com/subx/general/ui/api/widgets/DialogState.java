// Stand-in for the host framework's dialog result: only the members the plug-in calls.
package com.subx.general.ui.api.widgets;

import com.subx.general.core.api.ReturnState;

public class DialogState
{
	public final ReturnState.State result;
	public final Object value;

	public DialogState(ReturnState.State result, Object value)
	{
		this.result = result;
		this.value = value;
	}
}

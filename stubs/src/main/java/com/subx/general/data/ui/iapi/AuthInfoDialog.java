// Stand-in for the host framework's credentials dialog: only the members the plug-in calls.
package com.subx.general.data.ui.iapi;

import java.awt.Component;

public class AuthInfoDialog extends AuthInfoContext
{
	public AuthInfoDialog(Component parent)
	{
		super(parent);
	}
}

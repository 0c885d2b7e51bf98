// Stand-in for the host's owner of a decorated icon: only the members the plug-in calls.
package com.sytalin.ui.api.general;

public interface IHasDecoratedIcon
{
	void iconDecorationChanged(IIconDecorator decorator);
}

// Stand-in for the host framework's own icons (placeholders): only the members the plug-in calls.
package com.subx.general.ui.iapi;

import com.subx.render.iapi.AbstractImages;

public class Images extends AbstractImages
{
	private static final Images instance = new Images();

	public static Images instance()
	{
		return instance;
	}

	@Override
	public String getImagePath()
	{
		return "images"; //$NON-NLS-1$
	}
}

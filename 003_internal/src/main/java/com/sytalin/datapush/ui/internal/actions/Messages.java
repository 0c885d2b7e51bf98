/*
 * Looks up strings in the actions package's messages bundle, which is loaded once. A missing key
 * yields !key! instead of an exception.
 */
package com.sytalin.datapush.ui.internal.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages
{
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.sytalin.datapush.ui.internal.actions.messages"); //$NON-NLS-1$

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}

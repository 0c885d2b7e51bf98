// Stand-in for the host framework's adaptation helper.
package com.subx.general.core.api.adaptable;

public final class AdaptableUtilities
{
	private AdaptableUtilities()
	{
	}

	public static Object getInterface(Object object, Class<?> type)
	{
		if (object == null)
			return null;
		if (object instanceof IAdaptable)
			return ((IAdaptable) object).getInterface(type);
		return type.isInstance(object) ? object : null;
	}
}

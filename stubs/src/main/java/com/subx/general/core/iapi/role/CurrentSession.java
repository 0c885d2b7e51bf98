// Stand-in for the host framework's session: an unsecured session holds every grant, a secured
// one only those granted.
package com.subx.general.core.iapi.role;

import com.subx.general.core.api.permission.PermissionException;
import com.subx.general.core.api.role.XGrant;

import java.util.HashSet;
import java.util.Set;

public final class CurrentSession
{
	private static boolean sSecured;
	private static final Set<XGrant<?, ?>> sGrants = new HashSet<>();

	private CurrentSession()
	{
	}

	public static synchronized void setSecured(boolean secured)
	{
		sSecured = secured;
		sGrants.clear();
	}

	public static boolean isInsecure()
	{
		return false;
	}

	public static synchronized boolean hasGrant(XGrant<?, ?> grant)
	{
		return !sSecured || sGrants.contains(grant);
	}

	public static void assertGrant(XGrant<?, ?> grant) throws PermissionException
	{
		if (!hasGrant(grant))
			throw new PermissionException("Not granted: " + grant);
	}

	public static synchronized <T, C> void ensureGranted(XGrant.Type<T, C> type, T target, C context)
	{
		sGrants.add(type.create(target, context));
	}
}

// Stand-in for the host framework's permission manager interface.
package com.subx.general.core.api.permission;

public interface IPermissionManager
{
	<T, C> void assertPermission(XPermission<T, C> permission, T sender, C context) throws PermissionException;
}

// Stand-in for the host framework's refused-permission exception.
package com.subx.general.core.api.permission;

public class PermissionException extends Exception
{
	public PermissionException(String message)
	{
		super(message);
	}
}

// Stand-in for the host framework's refused-URL exception.
package com.subx.general.data.core.api;

public class ForbiddenUrlException extends RuntimeException
{
	public ForbiddenUrlException(String message)
	{
		super(message);
	}
}

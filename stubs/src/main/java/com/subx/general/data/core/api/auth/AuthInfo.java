// Stand-in for the host framework's user name and password pair.
package com.subx.general.data.core.api.auth;

public class AuthInfo
{
	private String user;
	private String password;

	public AuthInfo()
	{
	}

	public AuthInfo(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}
}

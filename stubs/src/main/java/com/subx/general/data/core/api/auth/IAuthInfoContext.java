// Stand-in for the host framework's source of credentials for a connection.
package com.subx.general.data.core.api.auth;

public interface IAuthInfoContext
{
	/**
	 * @param domain the URL being connected to
	 * @param authInfo the credentials last tried, or null
	 */
	AuthInfo getAuthenticationInfo(String domain, AuthInfo authInfo);

	boolean shouldRetry(String url, String message);

	void onSuccess(String url, AuthInfo info);

	boolean isPreemptive();
}

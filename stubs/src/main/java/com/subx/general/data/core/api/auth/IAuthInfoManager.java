// Stand-in for the host framework's stored credentials: an in-memory registry, only the members the plug-in calls.
package com.subx.general.data.core.api.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface IAuthInfoManager
{
	static IAuthInfoManager getInstance()
	{
		return InMemory.cInstance;
	}

	AuthInfo getAuthInfo(String url);

	void setAuthInfo(String url, AuthInfo info);

	final class InMemory implements IAuthInfoManager
	{
		static final InMemory cInstance = new InMemory();
		private final Map<String, AuthInfo> infos = new ConcurrentHashMap<>();

		@Override
		public AuthInfo getAuthInfo(String url)
		{
			return infos.get(url);
		}

		@Override
		public void setAuthInfo(String url, AuthInfo info)
		{
			infos.put(url, info);
		}
	}
}

// Stand-in for the host's licence manager: the stand-in holds no licence and always refuses.
package com.sytalin.core.iapi.license;

public class QLicenseManager
{
	public String licenseStatus()
	{
		return "no licence (stand-in host)";
	}
}

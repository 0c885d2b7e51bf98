// Stand-in for the host framework's connection details (URL, driver, version).
package com.subx.jdbc.core.api;

import com.subx.general.core.api.xml.AbstractXMLable;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.xml.XMLStringTag;

import java.util.List;
import java.util.Objects;

public class ConnectionInfo extends AbstractXMLable
{
	private static final XMLTag cUrlTag = new XMLStringTag("url");
	private static final XMLTag cDriverTag = new XMLStringTag("driver");
	private static final XMLTag cVersionTag = new XMLStringTag("version");

	private String url;
	private String driver;
	private String version;

	public ConnectionInfo()
	{
	}

	public ConnectionInfo(String url)
	{
		this(url, null);
	}

	public ConnectionInfo(String url, String version)
	{
		this.url = url;
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getDriver()
	{
		return driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getVersion()
	{
		return version;
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return List.of(cUrlTag, cDriverTag, cVersionTag);
	}

	@Override
	public Object getXMLTagValue(XMLTag tag)
	{
		return tag == cUrlTag ? url : tag == cDriverTag ? driver : version;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cUrlTag)
			url = (String) value;
		else if (tag == cDriverTag)
			driver = (String) value;
		else
			version = (String) value;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof ConnectionInfo && Objects.equals(url, ((ConnectionInfo) other).url)
				&& Objects.equals(driver, ((ConnectionInfo) other).driver) && Objects.equals(version, ((ConnectionInfo) other).version);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(url, driver, version);
	}

	@Override
	public String toString()
	{
		return url;
	}
}

// Stand-in for the host framework's XML read context.
package com.subx.general.core.api.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XMLContext
{
	private static final ThreadLocal<XMLContext> sCurrent = new ThreadLocal<>();

	private final int tagVersion;
	private final Map<String, Object> values = new HashMap<>();
	private final List<IXMLCompletionListener> completionListeners = new ArrayList<>();

	public XMLContext(int tagVersion)
	{
		this.tagVersion = tagVersion;
	}

	public static XMLContext getCurrentContext()
	{
		return sCurrent.get();
	}

	public static void setCurrentContext(XMLContext context)
	{
		if (context == null)
			sCurrent.remove();
		else
			sCurrent.set(context);
	}

	public int getTagVersion()
	{
		return tagVersion;
	}

	public void push(String key, Object value)
	{
		values.put(key, value);
	}

	public Object peek(String key)
	{
		return values.get(key);
	}

	public void addCompletionListener(IXMLCompletionListener listener)
	{
		completionListeners.add(listener);
	}

	/**
	 * Runs the completion listeners once the whole read is done, including those they add.
	 */
	public void readDidComplete(Object rootObject)
	{
		for (int i = 0; i < completionListeners.size(); i++)
			completionListeners.get(i).readDidComplete(rootObject);
		completionListeners.clear();
	}
}

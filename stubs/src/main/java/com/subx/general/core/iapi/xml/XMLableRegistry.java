// Stand-in for the host framework's registry of XML element names.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.factory.IFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public final class XMLableRegistry
{
	private static final XMLableRegistry sInstance = new XMLableRegistry();

	private final Map<String, Class<?>> classes = new LinkedHashMap<>();
	private final Map<String, IFactory<?>> factories = new LinkedHashMap<>();

	private XMLableRegistry()
	{
	}

	public static XMLableRegistry instance()
	{
		return sInstance;
	}

	public synchronized void register(String elementName, Class<?> type, IFactory<?> factory)
	{
		classes.put(elementName, type);
		factories.put(elementName, factory);
	}

	public synchronized void unregister(String elementName)
	{
		classes.remove(elementName);
		factories.remove(elementName);
	}

	public synchronized IFactory<?> getFactory(String elementName)
	{
		return factories.get(elementName);
	}

	/**
	 * The element name a class was last registered under, or null.
	 */
	public synchronized String getElementName(Class<?> type)
	{
		String found = null;
		for (Map.Entry<String, Class<?>> entry : classes.entrySet())
			if (entry.getValue() == type)
				found = entry.getKey();
		return found;
	}
}

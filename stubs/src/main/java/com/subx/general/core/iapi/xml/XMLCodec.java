// Stand-in for the host framework's XML reader and writer: objects through their IXMLable tags,
// element names from XMLableRegistry, model objects as references by UUID.
package com.subx.general.core.iapi.xml;

import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.xml.IXMLReadNotify;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.XMLTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLCodec
{
	private final Function<Object, String> uuidOf;
	private final Map<String, Object> objectsByUuid;

	/**
	 * @param uuidOf the UUID of a model object, for writing references
	 * @param objectsByUuid the model objects, for reading references
	 */
	public XMLCodec(Function<Object, String> uuidOf, Map<String, Object> objectsByUuid)
	{
		this.uuidOf = uuidOf;
		this.objectsByUuid = objectsByUuid;
	}

	public static List<Element> children(Element element)
	{
		List<Element> children = new ArrayList<>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				children.add((Element) node);
		return children;
	}

	public static Element child(Element element, String name)
	{
		for (Element child : children(element))
			if (child.getTagName().equals(name))
				return child;
		return null;
	}

	/**
	 * Writes an object's tags into the element, with its element name in the class attribute.
	 */
	public void writeObject(Element element, IXMLable object)
	{
		String name = XMLableRegistry.instance().getElementName(object.getClass());
		element.setAttribute("class", name != null ? name : object.getClass().getName());
		for (XMLTag tag : object.getXMLTags())
			if (!tag.isDeprecated())
				write(element, tag, object.getXMLTagValue(tag));
	}

	public IXMLable readObject(Element element, IFactory<?> factory)
	{
		String name = element.getAttribute("class");
		IFactory<?> registered = XMLableRegistry.instance().getFactory(name);
		IXMLable object;
		try
		{
			object = (IXMLable) (registered != null ? registered.create()
					: !name.isEmpty() ? Class.forName(name).getDeclaredConstructor().newInstance() : factory.create());
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot create " + name, e);
		}
		if (object instanceof IXMLReadNotify)
			((IXMLReadNotify) object).willReadXML();
		for (XMLTag tag : object.getXMLTags())
		{
			Element child = child(element, tag.getName());
			if (child != null)
				object.setXMLTagValue(tag, read(child, tag));
		}
		if (object instanceof IXMLReadNotify)
			((IXMLReadNotify) object).didReadXML();
		return object;
	}

	/**
	 * Adds an element for the tag holding the value; a null value writes nothing.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void write(Element parent, XMLTag tag, Object value)
	{
		if (value == null)
			return;
		Document document = parent.getOwnerDocument();
		Element element = document.createElement(tag.getName());
		parent.appendChild(element);
		if (tag instanceof XMLObjectTag && ((XMLObjectTag) tag).isGlobal())
			element.setAttribute("ref", uuidOf.apply(value));
		else if (tag instanceof XMLObjectTag)
			writeObject(element, (IXMLable) value);
		else if (tag instanceof XMLListTag)
			for (Object item : (List<?>) value)
				write(element, ((XMLListTag) tag).getElementTag(), item);
		else if (tag instanceof XMLMapTag)
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
			{
				Element entryElement = document.createElement("entry");
				element.appendChild(entryElement);
				write(entryElement, ((XMLMapTag) tag).getKeyTag(), entry.getKey());
				write(entryElement, ((XMLMapTag) tag).getValueTag(), entry.getValue());
			}
		else
			element.setTextContent(value instanceof Enum ? ((Enum) value).name() : value.toString());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object read(Element element, XMLTag tag)
	{
		String text = element.getTextContent();
		if (tag instanceof XMLObjectTag && ((XMLObjectTag) tag).isGlobal())
			return objectsByUuid.get(element.getAttribute("ref"));
		if (tag instanceof XMLObjectTag)
			return readObject(element, ((XMLObjectTag) tag).getFactory());
		if (tag instanceof XMLListTag)
		{
			List<Object> list = new ArrayList<>();
			for (Element child : children(element))
				list.add(read(child, ((XMLListTag) tag).getElementTag()));
			return list;
		}
		if (tag instanceof XMLMapTag)
		{
			Map<Object, Object> map = new HashMap<>();
			for (Element entry : children(element))
			{
				Element key = child(entry, ((XMLMapTag) tag).getKeyTag().getName());
				Element value = child(entry, ((XMLMapTag) tag).getValueTag().getName());
				map.put(read(key, ((XMLMapTag) tag).getKeyTag()), value == null ? null : read(value, ((XMLMapTag) tag).getValueTag()));
			}
			return map;
		}
		if (tag instanceof XMLBooleanTag)
			return Boolean.valueOf(text);
		if (tag instanceof XMLLongTag)
			return Long.valueOf(text);
		if (tag instanceof XMLEnumTag)
			return Enum.valueOf((Class) ((XMLEnumTag) tag).getType(), text);
		return text;
	}
}

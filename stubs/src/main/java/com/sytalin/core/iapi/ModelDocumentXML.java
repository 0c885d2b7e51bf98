// Stand-in for the host's document file format: the model's structure, its cells, and the
// persistent properties of the document, the model, its nodes and matrices, as XML.
package com.sytalin.core.iapi;

import com.subx.general.core.api.property.XAnonymousProperty;
import com.subx.general.core.api.property.XProperty;
import com.subx.general.core.api.property.XPropertyObject;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.XMLContext;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.core.iapi.xml.XMLCodec;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.api.QNode;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;
import com.sytalin.engine.iapi.QInternalModel;
import com.sytalin.engine.iapi.QInternalNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ModelDocumentXML
{
	/**
	 * The tag version files are written with.
	 */
	public static final int cTagVersion = 4000;
	private static final String cReadingModel = "com.subx.document.DocumentModel.ReadingModel";

	private ModelDocumentXML()
	{
	}

	private static String uuidOf(Object object)
	{
		return object instanceof QMatrix ? ((QMatrix) object).getUUID() : ((QNode) object).getUUID();
	}

	public static void save(QModelDocument document, File file) throws Exception
	{
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		XMLCodec codec = new XMLCodec(ModelDocumentXML::uuidOf, null);
		QInternalModel model = document.getModel();
		Element root = xml.createElement("document");
		xml.appendChild(root);
		root.setAttribute("tag-version", String.valueOf(cTagVersion));
		root.setAttribute("name", model.getName());
		root.setAttribute("uuid", model.getUUID());
		Element documentProperties = xml.createElement("document-properties");
		root.appendChild(documentProperties);
		writeProperties(codec, documentProperties, document);
		writeProperties(codec, root, model);
		for (QInternalCategory category : model.getCategories())
			writeNode(codec, root, category);
		for (QInternalMatrix matrix : model.getMatrices())
		{
			Element element = xml.createElement("matrix");
			root.appendChild(element);
			element.setAttribute("name", matrix.getName());
			element.setAttribute("uuid", matrix.getUUID());
			element.setAttribute("categories", matrix.getCategories().stream().map(QNode::getUUID).collect(Collectors.joining(",")));
			for (XCoordinate at : matrix.getFullRange())
			{
				Object value = matrix.getCell(at).getObject();
				if (value != null)
				{
					Element cell = xml.createElement("cell");
					element.appendChild(cell);
					cell.setAttribute("at", at.toString().replaceAll("[\\[\\] ]", ""));
					cell.setAttribute("type", value instanceof SubxDateTime ? "date" : value.getClass().getSimpleName());
					cell.setTextContent(value.toString());
				}
			}
			writeProperties(codec, element, matrix);
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xml), new StreamResult(file));
		model.setFile(file);
	}

	private static void writeNode(XMLCodec codec, Element parent, QInternalNode node)
	{
		Element element = parent.getOwnerDocument().createElement(node.getClass().getSimpleName().substring(9).toLowerCase());
		parent.appendChild(element);
		element.setAttribute("name", node.getName());
		element.setAttribute("uuid", node.getUUID());
		if (node instanceof QInternalCategory && ((QInternalCategory) node).isDataItemCategory())
			element.setAttribute("data-items", "true");
		if (node instanceof QInternalItem && ((QInternalItem) node).isSummaryItem())
			element.setAttribute("summary", "true");
		writeProperties(codec, element, node);
		for (QInternalNode child : node.getChildren())
			writeNode(codec, element, child);
	}

	private static void writeProperties(XMLCodec codec, Element parent, XPropertyObject object)
	{
		for (Map.Entry<XProperty<?, ?>, Object> entry : object.getProperties().entrySet())
			if (entry.getKey().isPersistent())
			{
				Element element = parent.getOwnerDocument().createElement("property");
				parent.appendChild(element);
				element.setAttribute("name", entry.getKey().getName());
				element.setAttribute("copyable", String.valueOf(((XAnonymousProperty<?>) entry.getKey()).isCopyable()));
				if (entry.getValue() instanceof IXMLable)
					codec.writeObject(element, (IXMLable) entry.getValue());
				else
				{
					element.setAttribute("type", entry.getValue().getClass().getSimpleName());
					element.setTextContent(entry.getValue().toString());
				}
			}
	}

	/**
	 * Reads the model, then the properties (so references to any model object resolve), then runs
	 * the read's completion listeners; the document being read can be peeked from the context.
	 */
	public static QModelDocument open(File file) throws Exception
	{
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		QInternalModel model = new QInternalModel(root.getAttribute("name"));
		model.setUUID(root.getAttribute("uuid"));
		model.setFile(file);
		QModelDocument document = new QModelDocument(model);
		Map<String, Object> objects = new HashMap<>();
		List<Object[]> owners = new ArrayList<>();
		owners.add(new Object[] { document, XMLCodec.child(root, "document-properties") });
		owners.add(new Object[] { model, root });
		for (Element element : XMLCodec.children(root))
			if (element.getTagName().equals("category"))
			{
				QInternalCategory category = model.addCategory(element.getAttribute("name"));
				readNode(element, category, objects, owners);
				category.setAsDataItemCategory(element.hasAttribute("data-items"));
			}
			else if (element.getTagName().equals("matrix"))
			{
				List<QInternalCategory> axes = new ArrayList<>();
				for (String uuid : element.getAttribute("categories").split(","))
					axes.add((QInternalCategory) objects.get(uuid));
				QInternalMatrix matrix = model.addMatrix(element.getAttribute("name"), axes.toArray(new QInternalCategory[0]));
				matrix.setUUID(element.getAttribute("uuid"));
				objects.put(matrix.getUUID(), matrix);
				owners.add(new Object[] { matrix, element });
				for (Element cell : XMLCodec.children(element))
					if (cell.getTagName().equals("cell"))
						matrix.setValue(new XCoordinate(List.of(cell.getAttribute("at").split(",")).stream().mapToInt(Integer::parseInt).toArray()),
								cellValue(cell.getAttribute("type"), cell.getTextContent()));
			}
		XMLContext context = new XMLContext(Integer.parseInt(root.getAttribute("tag-version")));
		context.push(cReadingModel, document);
		XMLContext.setCurrentContext(context);
		try
		{
			XMLCodec codec = new XMLCodec(ModelDocumentXML::uuidOf, objects);
			for (Object[] owner : owners)
				readProperties(codec, (Element) owner[1], (XPropertyObject) owner[0]);
			context.readDidComplete(document);
		}
		finally
		{
			XMLContext.setCurrentContext(null);
		}
		return document;
	}

	private static void readNode(Element element, QInternalNode node, Map<String, Object> objects, List<Object[]> owners)
	{
		node.setUUID(element.getAttribute("uuid"));
		objects.put(node.getUUID(), node);
		owners.add(new Object[] { node, element });
		for (Element child : XMLCodec.children(element))
			if (child.getTagName().equals("group"))
				readNode(child, node.addGroup(child.getAttribute("name")), objects, owners);
			else if (child.getTagName().equals("item"))
			{
				QInternalItem item = node.addItem(child.getAttribute("name"));
				item.setSummaryItem(child.hasAttribute("summary"));
				readNode(child, item, objects, owners);
			}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void readProperties(XMLCodec codec, Element element, XPropertyObject object)
	{
		for (Element property : XMLCodec.children(element))
			if (property.getTagName().equals("property"))
			{
				XAnonymousProperty key = XAnonymousProperty.cFactory.get(property.getAttribute("name"), Object.class, true,
						Boolean.parseBoolean(property.getAttribute("copyable")));
				object.set(key, property.hasAttribute("class") ? codec.readObject(property, null)
						: cellValue(property.getAttribute("type"), property.getTextContent()));
			}
	}

	private static Object cellValue(String type, String text)
	{
		switch (type)
		{
		case "Double":
			return Double.valueOf(text);
		case "Integer":
			return Integer.valueOf(text);
		case "Long":
			return Long.valueOf(text);
		case "Boolean":
			return Boolean.valueOf(text);
		case "date":
			String[] parts = text.split("[- :]");
			int[] n = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				n[i] = Integer.parseInt(parts[i]);
			return n.length == 3 ? new SubxDateTime(n[0], n[1], n[2]) : new SubxDateTime(n[0], n[1], n[2], n[3], n[4], n[5]);
		default:
			return text;
		}
	}
}

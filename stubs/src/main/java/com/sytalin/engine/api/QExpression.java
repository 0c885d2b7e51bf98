// Stand-in for the host engine's expressions, evaluated with JEXL at a coordinate of a matrix: a
// category name gives the item name there, an item name the cell value at that item.
package com.sytalin.engine.api;

import com.subx.general.core.api.SubxPublicCloneable;
import com.subx.general.core.api.factory.IFactory;
import com.subx.general.core.api.region.XCoordinate;
import com.subx.general.core.api.xml.IXMLable;
import com.subx.general.core.api.xml.XMLTag;
import com.subx.general.core.iapi.xml.XMLObjectTag;
import com.subx.general.core.iapi.xml.XMLStringTag;
import com.sytalin.engine.iapi.QInternalCategory;
import com.sytalin.engine.iapi.QInternalCell;
import com.sytalin.engine.iapi.QInternalItem;
import com.sytalin.engine.iapi.QInternalMatrix;

import java.util.List;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;

public class QExpression implements IXMLable, SubxPublicCloneable
{
	public static final IFactory<QExpression> cFactory = QExpression::new;

	private static final JexlEngine cEngine = new JexlBuilder().strict(true).silent(false).create();
	private static final XMLTag cTextTag = new XMLStringTag("text");
	private static final XMLTag cMatrixTag = XMLObjectTag.createGlobalObjectTag("matrix", QMatrix.cFactory);

	private QInternalMatrix matrix;
	private String text;
	private JexlScript script;
	private String error;

	public QExpression()
	{
	}

	public QExpression(QMatrix matrix, String text)
	{
		this.matrix = (QInternalMatrix) matrix;
		this.text = text;
		reparse();
	}

	public String getText()
	{
		return text;
	}

	public QMatrix getMatrix()
	{
		return matrix;
	}

	public void reparse()
	{
		script = null;
		error = null;
		try
		{
			script = cEngine.createScript(text);
			for (List<String> variable : script.getVariables())
				if (resolve(variable.get(0)) == null)
					error = "Unknown name: " + variable.get(0);
		}
		catch (JexlException.Parsing e)
		{
			// the host's parser names the token it did not expect
			error = "Encountered \"" + e.getDetail() + "\" at line " + e.getInfo().getLine() + ", column " + e.getInfo().getColumn();
		}
		catch (JexlException e)
		{
			error = e.getMessage();
		}
		if (error != null)
			script = null;
	}

	public boolean isActive()
	{
		return script != null;
	}

	public String getError()
	{
		return error;
	}

	public void release()
	{
	}

	public QExpression duplicate()
	{
		return new QExpression(matrix, text);
	}

	@Override
	public QExpression clone()
	{
		return duplicate();
	}

	private Object resolve(String name)
	{
		for (QInternalCategory category : matrix.getCategories())
		{
			if (category.getName().equals(name))
				return category;
			for (QInternalItem item : category.getItems())
				if (item.getName().equals(name))
					return item;
		}
		return null;
	}

	public QValue evaluate(XCoordinate coordinate)
	{
		if (script == null)
			return new QInternalCell(new IllegalStateException(error));
		JexlContext context = new JexlContext()
		{
			@Override
			public Object get(String name)
			{
				Object node = resolve(name);
				if (node instanceof QInternalCategory)
					return ((QInternalCategory) node).getItemAt(coordinate.getDimensionValue(matrix.getAxisOf((QInternalCategory) node))).getName();
				QInternalItem item = (QInternalItem) node;
				XCoordinate.Mutable at = coordinate.mutableCopy();
				at.setDimensionValue(matrix.getAxisOf(item.getCategory()), item.getItemIndex());
				return matrix.getCell(at).getObject();
			}

			@Override
			public void set(String name, Object value)
			{
			}

			@Override
			public boolean has(String name)
			{
				return resolve(name) != null;
			}
		};
		try
		{
			return new QInternalCell(script.execute(context));
		}
		catch (JexlException e)
		{
			return new QInternalCell(e);
		}
	}

	@Override
	public List<XMLTag> getXMLTags()
	{
		return List.of(cMatrixTag, cTextTag);
	}

	@Override
	public Object getXMLTagValue(XMLTag tag)
	{
		return tag == cTextTag ? text : matrix;
	}

	@Override
	public void setXMLTagValue(XMLTag tag, Object value)
	{
		if (tag == cTextTag)
		{
			text = (String) value;
			if (matrix != null)
				reparse();
		}
		else
		{
			matrix = (QInternalMatrix) value;
			if (text != null)
				reparse();
		}
	}

	@Override
	public String toString()
	{
		return text;
	}
}

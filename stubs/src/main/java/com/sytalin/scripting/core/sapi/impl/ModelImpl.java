// Stand-in for the host application's script-side model implementation: only the members the plug-in calls.
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.scripting.core.sapi.Model;

public class ModelImpl implements Model
{
	private final QModelDocument document;

	public ModelImpl(QModelDocument document)
	{
		this.document = document;
	}

	public QModelDocument getDocument()
	{
		return document;
	}
}

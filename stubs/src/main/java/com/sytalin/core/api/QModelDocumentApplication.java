// Stand-in for the host's application of model documents.
package com.sytalin.core.api;

import com.subx.document.core.api.XDocumentApplication;
import com.sytalin.core.iapi.QInternalModelDocumentApplication;
import com.sytalin.engine.api.QModel;

import java.util.List;

public interface QModelDocumentApplication extends XDocumentApplication<QModelDocument>
{
	Factory cFactory = () -> QInternalModelDocumentApplication.cFactory.getInstance();

	List<QModelDocument> getDocuments();

	QModelDocument getDocumentForModel(QModel model);

	/**
	 * Adds an open document and tells the listeners.
	 */
	void openDocument(QModelDocument document);

	void closeDocument(QModelDocument document);

	/**
	 * Reads a document from its file and opens it.
	 */
	default QModelDocument open(java.io.File file) throws Exception
	{
		QModelDocument document = com.sytalin.core.iapi.ModelDocumentXML.open(file);
		openDocument(document);
		return document;
	}

	interface Factory
	{
		QModelDocumentApplication getInstance();
	}
}

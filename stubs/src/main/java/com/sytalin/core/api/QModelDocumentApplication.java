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

	interface Factory
	{
		QModelDocumentApplication getInstance();
	}
}

// Stand-in for the host's model document: a model, its matrix views, save and close events.
package com.sytalin.core.api;

import com.subx.document.core.api.XDocument;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.engine.iapi.QInternalModel;

import java.util.HashMap;
import java.util.Map;

public class QModelDocument extends XDocument
{
	private final QInternalModel model;
	private final Map<QMatrix, QModelingMatrixView> views = new HashMap<>();

	public QModelDocument(QInternalModel model)
	{
		this.model = model;
	}

	@Override
	public String getName()
	{
		return model.getName();
	}

	public QInternalModel getModel()
	{
		return model;
	}

	public QModelingMatrixView getModelingMatrixViewFor(QMatrix matrix)
	{
		return views.computeIfAbsent(matrix, QModelingMatrixView::new);
	}

	/**
	 * Tells the listeners the document is about to be saved, then writes it to the file.
	 */
	public void save(java.io.File file) throws Exception
	{
		willSave();
		com.sytalin.core.iapi.ModelDocumentXML.save(this, file);
	}

	/**
	 * Tells the listeners the document is about to be saved.
	 */
	public void willSave()
	{
		for (Listener listener : getDocumentListeners())
			listener.documentWillSave(this);
	}

	/**
	 * Tells the listeners the document closes, removes it from the application, and tells them it
	 * closed.
	 */
	public void close()
	{
		for (Listener listener : getDocumentListeners())
			listener.documentWillClose(this);
		QModelDocumentApplication.cFactory.getInstance().closeDocument(this);
		for (Listener listener : getDocumentListeners())
			listener.documentDidClose(this);
	}

	public static class ListenerAdapter implements Listener
	{
		@Override
		public void documentWillSave(XDocument document)
		{
		}

		@Override
		public void documentWillClose(XDocument document)
		{
		}

		@Override
		public void documentDidClose(XDocument document)
		{
		}
	}
}

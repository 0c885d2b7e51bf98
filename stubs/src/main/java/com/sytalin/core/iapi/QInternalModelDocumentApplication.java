// Stand-in for the host application: keeps the open documents and the application listeners. It is
// the viewer application and holds no licence.
package com.sytalin.core.iapi;

import com.subx.document.core.api.XDocumentApplication;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.core.iapi.license.QLicenseManager;
import com.sytalin.engine.api.QModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QInternalModelDocumentApplication implements QModelDocumentApplication
{
	private static final QInternalModelDocumentApplication sInstance = new QInternalModelDocumentApplication();
	public static final Factory cFactory = new Factory();

	private final List<QModelDocument> documents = new CopyOnWriteArrayList<>();
	private final List<XDocumentApplication.Listener> listeners = new CopyOnWriteArrayList<>();
	private final QLicenseManager licenseManager = new QLicenseManager();

	private QInternalModelDocumentApplication()
	{
	}

	public boolean isViewerApplication()
	{
		return true;
	}

	public QLicenseManager getLicenseManager()
	{
		return licenseManager;
	}

	@Override
	public List<QModelDocument> getDocuments()
	{
		return new ArrayList<>(documents);
	}

	@Override
	public QModelDocument getDocumentForModel(QModel model)
	{
		for (QModelDocument document : documents)
			if (document.getModel() == model)
				return document;
		return null;
	}

	@Override
	public void openDocument(QModelDocument document)
	{
		documents.add(document);
		for (XDocumentApplication.Listener listener : listeners)
			listener.applicationDocumentOpened(this, document);
	}

	@Override
	public void closeDocument(QModelDocument document)
	{
		documents.remove(document);
	}

	@Override
	public void addListener(XDocumentApplication.Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void removeListener(XDocumentApplication.Listener listener)
	{
		listeners.remove(listener);
	}

	public static final class Factory implements QModelDocumentApplication.Factory
	{
		@Override
		public QInternalModelDocumentApplication getInstance()
		{
			return sInstance;
		}
	}
}

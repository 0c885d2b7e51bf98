// Stand-in for the host framework's document: a named property holder with document listeners.
package com.subx.document.core.api;

import com.subx.general.core.api.property.XPropertyObject;

import java.util.ArrayList;
import java.util.List;

public abstract class XDocument extends XPropertyObject
{
	private final List<Listener> documentListeners = new ArrayList<>();
	private final XUndoManager undoManager = new XUndoManager();

	public abstract String getName();

	public XUndoManager getUndoManager()
	{
		return undoManager;
	}

	public void addListener(Listener listener)
	{
		if (!documentListeners.contains(listener))
			documentListeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		documentListeners.remove(listener);
	}

	protected List<Listener> getDocumentListeners()
	{
		return new ArrayList<>(documentListeners);
	}

	public interface Listener
	{
		void documentWillSave(XDocument document);

		void documentWillClose(XDocument document);

		void documentDidClose(XDocument document);
	}
}

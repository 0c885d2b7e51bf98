// Stand-in for the host framework's document application.
package com.subx.document.core.api;

import java.io.File;

public interface XDocumentApplication<D extends XDocument>
{
	void addListener(Listener listener);

	void removeListener(Listener listener);

	interface Listener
	{
		void applicationDocumentOpened(XDocumentApplication<?> application, XDocument document);

		void applicationFoundAutoSaveFiles(XDocumentApplication<?> application, File[] files);

		void applicationWillExit(XDocumentApplication<?> application);
	}
}

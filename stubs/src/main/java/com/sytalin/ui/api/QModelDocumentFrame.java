// Stand-in for the host's model document window: only the members the plug-in calls.
package com.sytalin.ui.api;

import com.subx.document.ui.api.XDocumentFrame;
import com.sytalin.core.api.QModelDocument;
import com.sytalin.engine.api.QModel;

public interface QModelDocumentFrame extends XDocumentFrame
{
	@Override
	QModelDocument getDocument();

	QModel getModel();
}

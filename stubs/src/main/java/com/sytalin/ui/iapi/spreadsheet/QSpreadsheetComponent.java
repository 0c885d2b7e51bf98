// Stand-in for the host's spreadsheet view of a projection: only the members the plug-in calls.
package com.sytalin.ui.iapi.spreadsheet;

import com.sytalin.core.iapi.view.spreadsheet.QInternalFullProjection;
import com.sytalin.ui.internal.spreadsheet.SpreadsheetComponent;

import java.awt.Component;

public interface QSpreadsheetComponent
{
	Factory cFactory = SpreadsheetComponent::new;

	void wireToViewLayer(QInternalFullProjection projection);

	void unwireFromViewLayer();

	Component getComponent();

	Object getMatrixGrid();

	interface Factory
	{
		QSpreadsheetComponent create();
	}
}

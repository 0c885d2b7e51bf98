// Stand-in for the host engine's cell.
package com.sytalin.engine.api;

import com.subx.general.core.api.factory.IFactory;
import com.sytalin.engine.iapi.QInternalCell;

public interface QCell
{
	IFactory<QCell> cFactory = QInternalCell::new;

	QValue getValue();
}

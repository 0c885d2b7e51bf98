// Stand-in for the host's lock entry holding an entry per matrix: only the members the plug-in calls.
package com.sytalin.ui.iapi.locking;

import com.sytalin.engine.iapi.QInternalMatrix;

public class MatricesLockEntry extends LockEntry<String>
{
	public MatricesLockEntry()
	{
		super("Matrices"); //$NON-NLS-1$
	}

	public void addMatrix(QInternalMatrix matrix)
	{
		children.add(new LockEntry<>(matrix));
	}
}

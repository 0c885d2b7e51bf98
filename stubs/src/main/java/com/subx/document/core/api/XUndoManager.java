// Stand-in for the host framework's undo manager of a document: runs operations as named steps.
package com.subx.document.core.api;

import com.subx.general.core.api.operation.VoidOperation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XUndoManager
{
	private final List<String> steps = new CopyOnWriteArrayList<>();

	/**
	 * Runs the operation as one step under the name.
	 */
	public synchronized void perform(String name, VoidOperation operation)
	{
		operation.execute();
		steps.add(name);
	}

	/**
	 * The names of the steps performed, oldest first.
	 */
	public List<String> getStepNames()
	{
		return List.copyOf(steps);
	}
}

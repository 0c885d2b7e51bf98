// Stand-in for the host framework's undo manager of a document: runs operations as undoable steps and undoes them.
package com.subx.document.core.api;

import com.subx.general.core.api.operation.VoidOperation;

import java.util.ArrayList;
import java.util.List;

public class XUndoManager
{
	private static final ThreadLocal<List<Runnable>> cRecording = new ThreadLocal<>();
	private final List<List<Runnable>> undos = new ArrayList<>();

	/**
	 * Runs the operation as one step under the name; the property changes it makes on this thread
	 * are recorded for undo.
	 */
	public synchronized void perform(String name, VoidOperation operation)
	{
		List<Runnable> outer = cRecording.get();
		List<Runnable> edits = new ArrayList<>();
		cRecording.set(edits);
		try
		{
			operation.execute();
		}
		finally
		{
			cRecording.set(outer);
		}
		undos.add(edits);
	}

	/**
	 * Records how to take back a change made while a step runs on this thread.
	 */
	public static void record(Runnable undo)
	{
		List<Runnable> edits = cRecording.get();
		if (edits != null)
			edits.add(undo);
	}

	/**
	 * Takes back the last step, its changes newest first.
	 */
	public synchronized void undo()
	{
		List<Runnable> edits = undos.remove(undos.size() - 1);
		for (int i = edits.size() - 1; i >= 0; i--)
			edits.get(i).run();
	}
}

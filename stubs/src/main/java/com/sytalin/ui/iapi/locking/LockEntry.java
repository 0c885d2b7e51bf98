// Stand-in for the host's lock entry (an object that can be locked, with child entries): only the members the plug-in calls.
package com.sytalin.ui.iapi.locking;

import java.util.ArrayList;
import java.util.List;

public class LockEntry<T>
{
	protected final List<LockEntry<?>> children = new ArrayList<>();
	private final T target;

	public LockEntry(T target)
	{
		this.target = target;
	}

	public T getTarget()
	{
		return target;
	}

	public void removeChildWithTarget(Object target)
	{
		children.removeIf(child -> child.getTarget() == target);
	}
}

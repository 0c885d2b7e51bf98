// Stand-in for the host framework's undoable operation without a result: only the members the plug-in calls.
package com.subx.general.core.api.operation;

@FunctionalInterface
public interface VoidOperation
{
	void execute();
}

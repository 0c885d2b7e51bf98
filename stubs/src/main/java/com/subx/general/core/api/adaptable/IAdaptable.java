// Stand-in for the host framework's adaptation interface.
package com.subx.general.core.api.adaptable;

public interface IAdaptable
{
	<T> T getInterface(Class<T> type);
}

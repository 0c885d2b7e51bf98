// Stand-in for the host framework's public clone interface.
package com.subx.general.core.api;

public interface SubxPublicCloneable extends Cloneable
{
	Object clone();
}

// Stand-in for the host engine's node that holds other nodes (a category or a group).
package com.sytalin.engine.api;

public interface QParentNode extends QNode
{
}

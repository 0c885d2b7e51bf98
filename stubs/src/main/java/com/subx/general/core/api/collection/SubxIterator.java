// Stand-in for the host framework's iterator type.
package com.subx.general.core.api.collection;

import java.util.Iterator;

public interface SubxIterator<T> extends Iterator<T>
{
}

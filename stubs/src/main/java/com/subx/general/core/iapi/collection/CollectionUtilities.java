// Stand-in for the host framework's collection helpers.
package com.subx.general.core.iapi.collection;

import com.subx.general.core.api.SubxPublicCloneable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CollectionUtilities
{
	private CollectionUtilities()
	{
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> deepClone(List<T> list)
	{
		List<T> copy = new ArrayList<>(list.size());
		for (T element : list)
			copy.add(element instanceof SubxPublicCloneable ? (T) ((SubxPublicCloneable) element).clone() : element);
		return copy;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <K, V> Class<HashMap<K, V>> getClassForHashMap(Class<K> key, Class<V> value)
	{
		return (Class) HashMap.class;
	}
}

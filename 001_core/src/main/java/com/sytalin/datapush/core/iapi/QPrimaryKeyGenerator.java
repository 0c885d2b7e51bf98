/*
 * Supplies a fresh primary key value of type T on each call.
 */
package com.sytalin.datapush.core.iapi;

/**
 * Makes new primary key values.
 */
public interface QPrimaryKeyGenerator<T>
{
	T nextKey();
}

/*
 * Generates string primary keys from random UUIDs, so instances keep no state and keys follow no
 * order.
 */
package com.sytalin.datapush.core.iapi;

import java.util.UUID;

/**
 * Answers a new unique string on each call.
 */
public class PrimaryKeyGeneratorString implements QPrimaryKeyGenerator<String>
{
	@Override
	public String nextKey()
	{
		return UUID.randomUUID().toString();
	}
}

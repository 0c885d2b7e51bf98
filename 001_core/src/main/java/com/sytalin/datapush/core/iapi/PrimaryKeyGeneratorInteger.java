/*
 * Generates integer primary keys, counting up by one from a seed.
 */
package com.sytalin.datapush.core.iapi;

/**
 * Answers the seed first, then counts up by one.
 */
public class PrimaryKeyGeneratorInteger implements QPrimaryKeyGenerator<Integer>
{
	private int next;

	public PrimaryKeyGeneratorInteger(int seed)
	{
		next = seed;
	}

	@Override
	public Integer nextKey()
	{
		// Post-increment answers the old value, so seed 5 gives 5, then 6, then 7.
		return next++;
	}
}

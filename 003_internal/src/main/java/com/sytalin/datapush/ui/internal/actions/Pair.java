/*
 * Both values are fixed at construction. With no equals or hashCode of its own, a Pair compares by
 * identity.
 */
package com.sytalin.datapush.ui.internal.actions;

/**
 * Two values held together.
 */
public class Pair<A, B>
{
	private final A item1;
	private final B item2;

	public Pair(A item1, B item2)
	{
		this.item1 = item1;
		this.item2 = item2;
	}

	public A getItem1()
	{
		return item1;
	}

	public B getItem2()
	{
		return item2;
	}
}

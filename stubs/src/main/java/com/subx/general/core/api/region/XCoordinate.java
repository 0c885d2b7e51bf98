// Stand-in for the host framework's coordinate: one index per axis.
package com.subx.general.core.api.region;

import java.util.Arrays;

public class XCoordinate
{
	public static final Factory cFactory = new Factory();

	protected final int[] values;

	public XCoordinate(int... values)
	{
		this.values = values.clone();
	}

	public int getArity()
	{
		return values.length;
	}

	public int getDimensionValue(int axis)
	{
		return values[axis];
	}

	public Mutable mutableCopy()
	{
		return new Mutable(values);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof XCoordinate && Arrays.equals(values, ((XCoordinate) other).values);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values);
	}

	@Override
	public String toString()
	{
		return Arrays.toString(values);
	}

	public static class Mutable extends XCoordinate
	{
		public Mutable(int... values)
		{
			super(values);
		}

		public void setDimensionValue(int axis, int value)
		{
			values[axis] = value;
		}

		public void setAllDimensions(int value)
		{
			Arrays.fill(values, value);
		}

		/**
		 * Adds the amount to every index.
		 */
		public void offset(int amount)
		{
			for (int axis = 0; axis < values.length; axis++)
				values[axis] += amount;
		}

		public XCoordinate immutableCopy()
		{
			return new XCoordinate(values);
		}

		public void copy(XCoordinate other)
		{
			System.arraycopy(other.values, 0, values, 0, values.length);
		}
	}

	public static final class Factory
	{
		private Factory()
		{
		}

		public Mutable createMutable(int arity)
		{
			return new Mutable(new int[arity]);
		}
	}
}

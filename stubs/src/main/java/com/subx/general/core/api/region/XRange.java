// Stand-in for the host framework's range: inclusive index bounds per axis, iterated with the
// last axis fastest.
package com.subx.general.core.api.region;

import com.subx.general.core.api.collection.SubxIterator;

import java.util.NoSuchElementException;

public class XRange implements Iterable<XCoordinate>
{
	protected final int[] min;
	protected final int[] max;

	public XRange(int[] min, int[] max)
	{
		this.min = min.clone();
		this.max = max.clone();
	}

	public int getMin(int axis)
	{
		return min[axis];
	}

	public int getMax(int axis)
	{
		return max[axis];
	}

	@Override
	public SubxIterator<XCoordinate> iterator()
	{
		return new SubxIterator<XCoordinate>()
		{
			private int[] next = isEmpty() ? null : min.clone();

			@Override
			public boolean hasNext()
			{
				return next != null;
			}

			@Override
			public XCoordinate next()
			{
				if (next == null)
					throw new NoSuchElementException();
				XCoordinate coordinate = new XCoordinate(next);
				int axis = next.length - 1;
				while (axis >= 0 && next[axis] == max[axis])
					next[axis] = min[axis--];
				if (axis < 0)
					next = null;
				else
					next[axis]++;
				return coordinate;
			}
		};
	}

	private boolean isEmpty()
	{
		for (int axis = 0; axis < min.length; axis++)
			if (min[axis] > max[axis])
				return true;
		return min.length == 0;
	}

	public static class Mutable extends XRange
	{
		public Mutable(int[] min, int[] max)
		{
			super(min, max);
		}

		public void setRange(int axis, int low, int high)
		{
			min[axis] = low;
			max[axis] = high;
		}

		public void setMax(int axis, int high)
		{
			max[axis] = high;
		}
	}
}

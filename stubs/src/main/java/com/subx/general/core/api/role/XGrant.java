// Stand-in for the host framework's grants: a grant type applied to a target and a context.
package com.subx.general.core.api.role;

import java.util.Objects;

public final class XGrant<T, C>
{
	private final Type<T, C> type;
	private final T target;
	private final C context;

	private XGrant(Type<T, C> type, T target, C context)
	{
		this.type = type;
		this.target = target;
		this.context = context;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof XGrant && ((XGrant<?, ?>) other).type == type && Objects.equals(((XGrant<?, ?>) other).target, target)
				&& Objects.equals(((XGrant<?, ?>) other).context, context);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, target, context);
	}

	@Override
	public String toString()
	{
		return type.name + "(" + target + (context == null ? "" : ", " + context) + ")";
	}

	public static final class Type<T, C>
	{
		private final String name;

		public Type(String name)
		{
			this.name = name;
		}

		public XGrant<T, C> create(T target)
		{
			return new XGrant<>(this, target, null);
		}

		public XGrant<T, C> create(T target, C context)
		{
			return new XGrant<>(this, target, context);
		}
	}
}

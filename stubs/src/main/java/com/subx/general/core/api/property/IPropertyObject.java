// Stand-in for the host framework's property holder.
package com.subx.general.core.api.property;

public interface IPropertyObject
{
	<V> V get(XProperty<?, V> property);

	interface Mutable extends IPropertyObject
	{
		<V> void set(XProperty<?, V> property, V value);

		void addListener(Listener listener);

		void removeListener(Listener listener);

		interface Listener
		{
			<T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue);
		}

		class ListenerAdapter implements Listener
		{
			@Override
			public <T extends IPropertyObject.Mutable, V> void propertyDidChange(T object, XProperty<? super T, V> property, V oldValue, V newValue)
			{
			}
		}
	}
}

// Stand-in for the host framework's object factory.
package com.subx.general.core.api.factory;

public interface IFactory<T>
{
	T create();
}

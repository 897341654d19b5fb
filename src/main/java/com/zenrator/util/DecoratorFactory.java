package com.zenrator.util;

/**
 * A <code>DecoratorFactory</code> is essentially a factory
 * that creates proxies for some data object.
 *
 * @param <BASE_TYPE> The basic type that DECORATED extends from.
 * @param <DECORATED> The type that DecoratorFactory decorates.
 */
public interface DecoratorFactory<BASE_TYPE,DECORATED extends BASE_TYPE>
{
	/**
	 * Returns the DECORATED form built around the given object.
	 */
	public DECORATED decorate(BASE_TYPE object);
}

package com.zenrator.util.concurrent;

/**
 * Classes implementing this type expose one method named "invoke" that takes a variable number of arguments and returns a value.
 *
 * @param <P> the argument type.
 * @param <V> the type of the return value.
 * @param <E> the type of exception thrown by invoke.
 */
public interface Invocable<P,V,E extends Throwable> {

	/**
	 * Invoke the action
	 * @param p a variable argument array
	 * @return the result
	 * @throws E an exception
	 */
	public V invoke(P... p) throws E;
}

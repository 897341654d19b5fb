package com.zenrator.util;

/**
 * A factory may be parameterized, and a general interface for this purpose
 * simplifies the process of work done with the factories.
 */
public interface ParameterizedFactory<OUT, IN>
{
	/**
	 * Implementations may reject unsuitable parameter counts or types with
	 * IllegalArgumentException.
	 */
	public OUT get(IN... parameters)
	throws IllegalArgumentException;
}

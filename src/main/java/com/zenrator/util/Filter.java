package com.zenrator.util;

/**
 * Provides an interface so that we can filter data that
 * has the same class type (I.e. an int goes in, an int comes out).
 *
 * @param <TARGET> the general type being filtered.
 * @param <PARAMETER> the type of the parameters.
 */
public interface Filter<TARGET, PARAMETER>
{
	/**
	 * Filters the information.
	 * @param data the data to filter.
	 * @param parameters the parameters for filtering the data.
	 * @return the filtered data or null if there was an error.
	 */
	public TARGET filter(TARGET data, PARAMETER... parameters);
}

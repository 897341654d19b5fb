package com.zenrator.util;

/**
 * The ErrorHandler is used to deal with invocation errors
 * by logging, throwing the exceptions, and/or handling it in some way.
 *
 * @param <T> The type of data being filtered over.
 */
public interface ErrorHandler<T>
{
	/**
	 * Handles the errors.
	 *
	 * @param data the data being filtered.
	 * @param ex the exception that had occurred.
	 * @return the result of the invocation with the error.
	 */
	public T handleError(T data, Exception ex);
}

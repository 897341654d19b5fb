package com.zenrator.util;

/**
 * A simple factory interface.  It generates an OUT type
 * from a given IN type underneath the "get()" method.
 * This should be used when defining pluggable classes.
 *
 * @param <OUT> the type that our factory produces on demand.
 * @param <IN> the type to argument our factory to produce OUT.
 */
public interface Factory<OUT, IN>
{
	/**
	 * Raw-typed shared factory that ignores its input and always returns null.
	 */
	public static final Factory NULL = new Factory<Object, Object>()
	{
		/**
		 * @param in the param to convert to another type,
		 * which in the case of NULL it won't matter what
		 * <code>in</code> holds.
		 * @return null
		 */
		public Object get(Object in) throws IllegalArgumentException
		{
			return null;
		}
	};

	/**
	 * Raw-typed shared factory that returns its input unchanged.
	 */
	public static final Factory PASS = new Factory<Object, Object>()
	{
		/**
		 * @param in the param to convert to another type,
		 * which in the case of PASS will simply return
		 * this param.
		 * @return in
		 */
		public Object get(Object in)
		{
			return in;
		}
	};

	public OUT get(IN in) throws IllegalArgumentException;
}

package com.zenrator.core.update.common;

/**
 * Shared helper of the update components; one instance per process.
 */
public class UpdateUtils
{
	private static final UpdateUtils INSTANCE = new UpdateUtils();

	/**
	 * Protected so the class can be subclassed; getInstance still returns the base instance.
	 */
	protected UpdateUtils() {}

	public static UpdateUtils getInstance()
	{
		return INSTANCE;
	}
}

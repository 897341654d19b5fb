package com.zenrator.util;

/**
 * This interface describes an object that has a "version". That version
 * object is a CVS style ID tag.
 */
public interface CvsVersionInterface
{
	/**
	 * Returns the version id object.
	 * @return The version id object for this class
	 */
	public CvsInfo version();

	/**
	 * Returns the module name.
	 * @return The module name for this class
	 */
	public String module();
}

package com.zenrator.util.filestruct;

import com.zenrator.util.udl.Udl;

/**
 * Interface used for elements that are stored in the file system.
 */
public interface ElementInterface
{
	/**
	 * Get name of element
	 * @return
	 */
	public String getName();
	/**
	 * get a udl representation of this element.
	 * @return
	 */
	public Udl toUdl();
	/**
	 * Tell this element what its parent is (used when loading).
	 * @param parentName
	 */
	public void setParentName(String parentName);
}

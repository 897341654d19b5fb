package com.zenrator.util.filestruct;

import com.zenrator.util.udl.Udl;

/**
 * An interface for an object that has children.
 */
public interface StructureInterface
{
	/**
	 * Get name of the parent
	 * @return
	 */
	public String getParentName();
	/**
	 * Get name this structure represents.
	 * @return
	 */
	public String getName();
	/**
	 * Add a sub branch onto this structure.
	 * @param structure
	 */
	public void addChild(StructureInterface structure);
	/**
	 * Get a udl representation of this structure.
	 * @return
	 */
	public Udl toUdl();
}

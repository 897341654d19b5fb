package com.zenrator.puma.util.hierarchyentrytree;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

/**
 * HierarchyEntries are nodes of a hierarchy tree, where they can be nodes or leaves dependant on the subclass implementations.
 *
 */
public abstract class HierarchyEntry implements CvsVersionInterface {
	
	/**
	 * The human readable name for this hierarchy entry.
	 */
	protected String _name = null;
	
	/**
	 * A reference to a parent HierarchyEntry.
	 */
	protected HierarchyEntry _parent = null;
	
	/**
	 * The name of this module.
	 */
	public static final String MODULE = "HierarchyEntry";
	
	/**
	 * The cvs info of this module.
	 */
	public static final CvsInfo VERSION =
			new CvsInfo("$Id: HierarchyEntry.java 23861 2011-03-11 01:23:07Z devuser $");

	/**
	 * {@inheritDoc}
	 */
	public CvsInfo version() {
		return VERSION;
	}

	/**
	 * {@inheritDoc}
	 */
	public String module() {
		return MODULE;
	}
	
	/**
	 * The subclass implements this method to set the size of internal arrays used to map to HierarchyEntry children.
	 * 
	 * @param size the number of children HierarchyEntries
	 */
	public abstract void setHierarchyTreeSize(int size);
	
	/**
	 * The subclass implements this method to map HierarchyEntry children according to the index parameter.
	 * 
	 * @param index the mapped index of the child
	 * @param entry the HierarchyEntry object that represents a child
	 */
	public abstract void putHierarchyEntry(int index, HierarchyEntry entry);
	
	/**
	 * The subclass implements this method to retrieve a HierarchyEntry child that maps to the index parameter.
	 * 
	 * @param index the mapped index of the child
	 */
	public abstract HierarchyEntry getEntry(int index);
	
	/**
	 * Sets the human readable name of this HierarchyEntry.
	 * 
	 * @param name the human readable name of this HierarchyEntry
	 */
	public void setHierarchyName(String name){
		_name = name;
	}
	
	/**
	 * Fetches the human readable name of this HierarchyEntry.
	 * 
	 * @return the human readable name of this HierarchyEntry
	 */
	public String getName(){
		return _name;
	}
	
	/**
	 * Sets the parent of this HierarchyEntry.
	 * 
	 * @param he the parent of this HierarchyEntry
	 */
	public void setParent(HierarchyEntry he){
		_parent = he;
	}
	
	/**
	 * Fetches the parent of this HierarchyEntry.
	 * 
	 * @return the parent of this HierarchyEntry
	 */
	public HierarchyEntry getParent(){
		return _parent;
	}
	
}

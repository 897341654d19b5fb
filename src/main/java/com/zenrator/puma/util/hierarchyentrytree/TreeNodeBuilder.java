package com.zenrator.puma.util.hierarchyentrytree;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.UdlDataDictionary;

/**
 * Provides the methods needed for creating the derived HierarchyEntry tree nodes of the specified tree type
 */
public interface TreeNodeBuilder {
	
	/**
	 * Returns a HierarchyEntry tree node based on the data in the alertDefinition parameter and the remaining
	 * node information from the dataDictionary parameter.
	 * 
	 * @param alertDefinition the alert definition that is used to extract data needed to build a HierarchyEntry object
	 * @param dataDictionary the data dictionary providing the remaining node information
	 * @return the resulting HierarchyEntry object
	 */
	public HierarchyEntry getTreeNode(AlertDefinition alertDefinition, UdlDataDictionary dataDictionary);
	
	/**
	 * New arrays are created for each level in the AlertTree hierarchy. The length of the array is determined
	 * by the size of that level's attribute subAlertArray.
	 * 
	 * @param length the length of the new array
	 * @return a new array that has length parameter length
	 */
	public HierarchyEntry[] getNewArray(int length);
}

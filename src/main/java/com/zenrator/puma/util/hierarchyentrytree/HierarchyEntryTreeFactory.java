package com.zenrator.puma.util.hierarchyentrytree;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.UdlDataDictionary;

/**
 * A static factory that returns populated arrays of HierarchyEntry objects. 
 *  
 *
 */
public class HierarchyEntryTreeFactory {
	
	/**
	 * This method returns an array of HierarchyEntry objects using the singleton instance UdlDataDictionary.
	 * 
	 * @param treeNodeBuilder a TreeNodeBuilder instance that creates an array of specified size
	 * @return the returned array of HierarchyEntry objects using the singleton instance UdlDataDictionary
	 */
	public static HierarchyEntry[] build(TreeNodeBuilder treeNodeBuilder){
		UdlDataDictionary datadictionary = UdlDataDictionary.getUdlDataDictionary();
		return build(treeNodeBuilder, datadictionary);
	}
	
	/**
	 * This method returns an array of HierarchyEntry objects using the specified UdlDataDictionary.
	 * 
	 * @param treeNodeBuilder a TreeNodeBuilder instance that creates an array of specified size
	 * @param datadictionary a UdlDataDictionary instance that data model that serves as a basis for the HierarchyEntry array
	 * @return the returned array of HierarchyEntry objects using the specified UdlDataDictionary
	 */
	public static HierarchyEntry[] build(TreeNodeBuilder treeNodeBuilder, UdlDataDictionary datadictionary){
		AlertDefinition ad = datadictionary.getAlertTree();
		AlertDefinition[] subAlertArray = ad.getSubAlertArray();
		
		// Index 0 is left unset; top-level entries sit at 1..n, so the array length is one more
		// than the number of subalerts.
		HierarchyEntry[] heArray = treeNodeBuilder.getNewArray(subAlertArray.length + 1);
		for(int i = 0; i < subAlertArray.length; i++){
			AlertDefinition subAD = subAlertArray[i];
			AlertDefinition[] subADSubAlertArray = subAD.getSubAlertArray();
			HierarchyEntry he = treeNodeBuilder.getTreeNode(subAD, datadictionary);
			// Sized one larger than the child count because children are stored from index 1,
			// mirroring the top-level array.
			he.setHierarchyTreeSize(subADSubAlertArray.length + 1);
			
			he.setHierarchyName(subAD.getName()); //adds a human readable name to the hierarchy entry
			
			// Top-level entries get no parent, so getParent returns null for them.
			heArray[i + 1] = he;
			parseAlertTree(he, subAD, subADSubAlertArray, treeNodeBuilder, datadictionary);
		}
		
		return heArray;
	}
	
	/**
	 * Depth-first walk that attaches each child definition to the given parent entry.
	 */
	private static void parseAlertTree(HierarchyEntry parent, AlertDefinition ad, AlertDefinition[] subAlertArray, TreeNodeBuilder treeNodeBuilder, UdlDataDictionary datadictionary){
		for(int i = 0; i < subAlertArray.length; i++){
			AlertDefinition subAD = subAlertArray[i];
			AlertDefinition[] subADSubAlertArray = subAD.getSubAlertArray();
			HierarchyEntry he = treeNodeBuilder.getTreeNode(subAD, datadictionary);
			he.setHierarchyTreeSize(subADSubAlertArray.length + 1);
			
			he.setHierarchyName(subAD.getName());  //adds a human readable name to the hierarchy entry
			
			he.setParent(parent);
			// Child indexes start at 1, matching the size given to setHierarchyTreeSize.
			parent.putHierarchyEntry(i + 1, he); //map the newly created HierarchyEntry object to the parent
			// Recursion depth follows the alert tree depth; each node is fully built before its
			// subtree is filled.
			parseAlertTree(he, subAD, subADSubAlertArray, treeNodeBuilder, datadictionary);

		}
	}
}

/*
 * Supplies the tree-building code with DataDictionaryEntry nodes and with arrays to hold them. For
 * each alert definition it resolves the alert's event ID from its name. It uses that ID for every
 * other lookup against the dictionary's building-cache methods and freezes the results in a new
 * entry named after the alert. No children are attached here; the entry's child array stays unset
 * until setHierarchyTreeSize is called on it.
 */
package com.zenrator.puma.tools.hierarchyentrytreeinfo;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.FieldDefinition;
import com.zenrator.puma.tools.UdlDataDictionary;
import com.zenrator.puma.util.hierarchyentrytree.HierarchyEntry;
import com.zenrator.puma.util.hierarchyentrytree.TreeNodeBuilder;

public class TreeNodeBuilderForDataDictionary implements TreeNodeBuilder {


//-------------------------------------------------------------
// service(s):
//-------------------------------------------------------------

  public TreeNodeBuilderForDataDictionary() {
  }

  /**
   * The runtime type is DataDictionaryEntry[], so storing any other HierarchyEntry in it throws
   * ArrayStoreException; this matches putHierarchyEntry, which keeps only DataDictionaryEntry
   * nodes.
   */
  public HierarchyEntry[] getNewArray(int size){
    return new DataDictionaryEntry[ size ];
  }


  public HierarchyEntry getTreeNode(AlertDefinition alertDefinition, UdlDataDictionary datadictionary){
    String name = alertDefinition.getName() ;

    // Must come first, because every lookup below is keyed on this ID rather than on the name.
    byte[] cachedEventId = datadictionary.getEventIDByNameBuildingCache(name);
    AlertDefinition cachedAlertDefinition = datadictionary.getAlertDefinitionBuildingCache(cachedEventId);
    String[] cachedAllAlertNames = datadictionary.getAllAlertNamesBuildingCache(cachedEventId);
    String[] cachedFieldNames = datadictionary.getFieldNamesBuildingCache(cachedEventId);
    // Must not be null, since the entry's constructor loops over this list to build its
    // field-index map.
    String[] cachedAllFieldNames = datadictionary.getAllFieldNamesBuildingCache(cachedEventId);
    String[] cachedFieldTypeNames = datadictionary.getFieldTypeNamesBuildingCache(cachedEventId);
    String[] cachedAllFieldTypeNames = datadictionary.getAllFieldTypeNamesBuildingCache(cachedEventId);
    int[] cachedFieldTypeIDs = datadictionary.getFieldTypeIDsBuildingCache(cachedEventId);
    int[] cachedAllFieldTypeIDs = datadictionary.getAllFieldTypeIDsBuildingCache(cachedEventId);
    FieldDefinition[] cachedAllFieldDefinitions = datadictionary.getAllFieldDefinitionsBuildingCache(cachedEventId);
    String[] cachedFieldDescriptions = datadictionary.getFieldDescriptionsBuildingCache(cachedEventId);
    String[] cachedAllFieldDescriptions = datadictionary.getAllFieldDescriptionsBuildingCache(cachedEventId);
    int[][] cachedFieldSpecificTypes = datadictionary.getFieldSpecificTypesBuildingCache(cachedEventId);
    int[][] cachedAllFieldSpecificTypes = datadictionary.getAllFieldSpecificTypesBuildingCache(cachedEventId);
    int cachedDefaultSeverity = datadictionary.getDefaultSeverityBuildingCache(cachedEventId);
    // The entry keeps every reference passed here as it is; no array is copied.
    DataDictionaryEntry dde = new DataDictionaryEntry(
                                                    cachedEventId                      ,
                                                    cachedAlertDefinition             ,
                                                    cachedAllAlertNames               ,
                                                    cachedFieldNames                  ,
                                                    cachedAllFieldNames               ,
                                                    cachedFieldTypeNames              ,
                                                    cachedAllFieldTypeNames           ,
                                                    cachedFieldTypeIDs                ,
                                                    cachedAllFieldTypeIDs             ,
                                                    cachedAllFieldDefinitions         ,
                                                    cachedFieldDescriptions           ,
                                                    cachedAllFieldDescriptions        ,
                                                    cachedFieldSpecificTypes          ,
                                                    cachedAllFieldSpecificTypes       ,
                                                    cachedDefaultSeverity             );
     // Sets the inherited name that DataDictionaryCache later maps to this entry's event ID.
     dde.setHierarchyName( name );

     // Writes a debug dump only when the entry's own logging test passes.
     dde.printContents();

    return dde;
  }

}

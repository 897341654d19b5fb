/*
 * Answers alert and field queries, keyed by event ID or by alert name, from a prebuilt tree of
 * DataDictionaryEntry nodes. The constructor walks the supplied array once and records every
 * node's name and event ID in a map. Name-based methods first turn the name into an event ID and
 * then take the same path as the ID-based ones. Every lookup ends in getEntry, which hands the ID
 * bytes to the node in slot 1 as a path of child indices, and each query method forwards to the
 * matching cached getter on the node found. A name or ID that matches nothing yields null,
 * INVALID_INDEX or a severity of 3.
 */
package com.zenrator.puma.tools.hierarchyentrytreeinfo;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.FieldDefinition;
import com.zenrator.puma.tools.UdlDataDictionary;

import java.util.HashMap;

public class DataDictionaryCache
{
// -----------------------------------------------------------------------------
//   DataDictionaryCache fields
// -----------------------------------------------------------------------------
  private final UdlDataDictionary              _udlDataDictionary   ;
  /**
   * Slot 0 is never read: the name walk starts at index 1 and every ID lookup roots at slot 1, so
   * getEntry needs slot 1 to exist and hold a node.
   */
  private final DataDictionaryEntry[]          _eventIdCache        ;
  /**
   * Filled only by the constructor. Its values are the entries' own event ID arrays, not copies,
   * so callers of getEventIDByName share them with the nodes.
   */
  private final HashMap<String, byte[]>        _nameToEventIdCache  ;


  // -----------------------------------------------------------------------------
  //   DataDictionaryCache   constructors (i.e. the "ctor")
  // -----------------------------------------------------------------------------
  public DataDictionaryCache ( UdlDataDictionary   udlDataDictionary ,
                               DataDictionaryEntry[] cache             )
  {
    _udlDataDictionary  = udlDataDictionary ;
    _eventIdCache       = cache             ;
    _nameToEventIdCache = new HashMap<String, byte[] >() ;

    // Must run after both fields above are assigned, because initCaches reads the array and writes
    // into the map.
    initCaches();
  }



  // -----------------------------------------------------------------------------
  //   DataDictionaryCache   methods
  // -----------------------------------------------------------------------------
  private void initCaches(){
      int size = _eventIdCache.length;
      // Starts at 1, so slot 0 is skipped, and every slot from 1 upward must hold a node or
      // entry.getName() throws. When two nodes share a name, the one visited later replaces the
      // earlier one's event ID in the map.
      for(int i = 1; i < size; i++){
          DataDictionaryEntry entry = _eventIdCache[ i ];
          _nameToEventIdCache.put( entry.getName(), entry.getEventId() );
          // Depth-first, so a node's whole subtree is registered before its next sibling; this
          // order decides which node wins a duplicate name.
          initCachesRecurse(entry);
      }
  }

  private void initCachesRecurse(DataDictionaryEntry parent){
      // Each visited node must have had setHierarchyTreeSize called, or getHierarchyTreeSize
      // throws; child slot 0 is skipped here just as at the top level.
      int size = parent.getHierarchyTreeSize();
      for( int i = 1; i < size; i++ )
      {
          DataDictionaryEntry child = parent.getEntry( i );
          _nameToEventIdCache.put( child.getName(), child.getEventId() );
          initCachesRecurse( child );
      }
  }

  private DataDictionaryEntry getEntry(byte[] eventID)
  {
    // A null ID is what getEventIDByName returns for an unknown name, so every String overload
    // falls through to null here.
    if(eventID != null)
    {
      // The ID bytes form a path: byte 1 picks a child of the root, byte 2 picks a grandchild, and
      // so on, stopping at the end or at the first byte of 0 or below. For example, {any, 2, 5, 0}
      // reaches the root's child 2 and then its child 5. A path that runs off the tree is logged
      // inside DataDictionaryEntry and gives null.
      return _eventIdCache[ 1 ].getEntry(eventID);
    }

    return null;
  }

  public byte [] getEventIDByName(String alert)
  {
    // Exact, case-sensitive String match, and null when no node had this name.
    return _nameToEventIdCache.get(alert);
  }

  public String getEventName(byte [] eventID)
  {
    DataDictionaryEntry entry = getEntry(eventID);
    if (entry != null) return entry.getName();
    return null;
  }

  public AlertDefinition getAlertDefinition(byte [] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
       return entry.getAlertDefinition();
    }

    return null;
  }

 public AlertDefinition getAlertDefinition(String alert)
 {
   // Chains both lookups: an unknown name gives a null ID, then a null entry, then a null result,
   // with no exception.
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAlertDefinition();
   return null;
 }

 public String [] getAllAlertNames(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllAlertNames();
   return null;
 }

  public String [] getAllAlertNames(byte [] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getAllAlertNames();
    }

    return null;
  }

  /**
   * The plain and All variants in this class differ only in which of the entry's cached arrays
   * they return; the contents of each are fixed when the entry is built.
   */
  public String[] getFieldNames(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
       return entry.getFieldNames();
    }
    return null;
  }

 public String[] getFieldNames(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getFieldNames();
   return null;
 }

  public String[] getAllFieldNames(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getAllFieldNames();
    }
    return null;
  }

 public String[] getAllFieldNames(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldNames();
   return null;
 }

  public String[] getFieldTypeNames(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getFieldTypeNames();
    }
    return null;
  }

 public String[] getFieldTypeNames(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getFieldTypeNames();
   return null;
 }

  public String[] getAllFieldTypeNames(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getAllFieldTypeNames();
    }
    return null;
  }

 public String[] getAllFieldTypeNames(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldTypeNames();
   return null;
 }

  public int[] getFieldTypeIDs(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getFieldTypeIDs();
    }
    return null;
  }

 public int[] getFieldTypeIDs(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getFieldTypeIDs();
   return null;
 }

  public int[] getAllFieldTypeIDs(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getAllFieldTypeIDs();
    }
    return null;
  }

 public int[] getAllFieldTypeIDs(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldTypeIDs();
   return null;
 }

  public FieldDefinition[] getAllFieldDefinitions(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getAllFieldDefinitions();
    }
    return null;
  }

 public FieldDefinition[] getAllFieldDefinitions(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldDefinitions();
   return null;
 }

  public String[] getFieldDescriptions(byte[] eventID) {
    DataDictionaryEntry entry = getEntry(eventID);
    if(entry != null)
    {
      return entry.getFieldDescriptions();
    }
    return null;
  }

 public String[] getFieldDescriptions(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getFieldDescriptions();
   return null;
 }

  public String[] getAllFieldDescriptions(byte[] eventID){
      DataDictionaryEntry entry = getEntry( eventID );
      if( entry != null ){
          return entry.getAllFieldDescriptions();
      }
      return null;
  }

  public String[] getAllFieldDescriptions(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldDescriptions();
   return null;
 }

  public int[][] getFieldSpecificTypes(byte[] eventID){
      DataDictionaryEntry entry = getEntry( eventID );
      if( entry != null ){
          return entry.getFieldSpecificTypes();
      }
      return null;
  }

 public int[][] getFieldSpecificTypes(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getFieldSpecificTypes();
   return null;
 }

  public int[][] getAllFieldSpecificTypes(byte[] eventID){
      DataDictionaryEntry entry = getEntry( eventID );
      if( entry != null ){
          return entry.getAllFieldSpecificTypes();
      }
      return null;
  }

 public int[][] getAllFieldSpecificTypes(String alert)
 {
   DataDictionaryEntry entry = getEntry(getEventIDByName(alert));
   if (entry != null) return entry.getAllFieldSpecificTypes();
   return null;
 }

 public int getAbsoluteFieldIndex(byte[] eventID, String field){
   DataDictionaryEntry entry = getEntry(eventID);
   if( entry != null ){
     // Position of the field in the entry's full field-name list, the list behind
     // getAllFieldNames.
     int val = entry.getAbsoluteFieldIndex(field);
       if( val != DataDictionaryEntry.INVALID_INDEX )
    {
      return val;
    }
  }

  // Also reached when the ID resolves to no node, so -1 covers both an unknown event and an
  // unknown field.
  return DataDictionaryEntry.INVALID_INDEX;
}

public int getDefaultSeverity(byte[] eventID){
    DataDictionaryEntry entry = getEntry(eventID);
    if( entry != null ){
        return entry.getDefaultSeverity();
    }

    // Fixed fallback used when the ID resolves to no node; an int result cannot signal absence
    // with null the way the other lookups do.
    return 3;
}

}

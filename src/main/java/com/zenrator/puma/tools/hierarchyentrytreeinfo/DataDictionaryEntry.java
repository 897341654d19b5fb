/*
 * Holds one node of the dictionary tree: a fixed snapshot of an alert's definition, names, field
 * lists, field types, descriptions and default severity, plus an array of child nodes. The
 * constructor sets all per-node values once and builds a map from each field name to its position
 * in the full field-name list, and the getters hand back the stored references. Children are
 * attached after construction through setHierarchyTreeSize and putHierarchyEntry. A byte path is
 * resolved by stepping down one child per byte, and a path that runs off the tree is logged and
 * answered with null rather than an exception.
 */
package com.zenrator.puma.tools.hierarchyentrytreeinfo;

import com.zenrator.puma.tools.AlertDefinition;
import com.zenrator.puma.tools.FieldDefinition;
import com.zenrator.puma.util.hierarchyentrytree.HierarchyEntry;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.Arrays;
import java.util.HashMap;

public class DataDictionaryEntry extends HierarchyEntry implements CvsVersionInterface
{

//-------------------------------------------------------------
// attribute(s):
//-------------------------------------------------------------
  private DataDictionaryEntry[]            _hierarchyTree             = null ;
  /**
   * Returned as-is by getEventId and stored by DataDictionaryCache as the map value for this
   * node's name.
   */
  private final byte[]                     _cachedEventId                    ;
  private final AlertDefinition            _cachedAlertDefinition            ;
  private final String[]                   _cachedAllAlertNames              ;
  /**
   * The plain and All arrays are filled from separate dictionary lookups; nothing here merges or
   * checks one against the other.
   */
  private final String[]                   _cachedFieldNames                 ;
  private final String[]                   _cachedAllFieldNames              ;
  private final String[]                   _cachedFieldTypeNames             ;
  private final String[]                   _cachedAllFieldTypeNames          ;
  private final int[]                      _cachedFieldTypeIDs               ;
  private final int[]                      _cachedAllFieldTypeIDs            ;
  private final FieldDefinition[]          _cachedAllFieldDefinitions        ;
  private final String[]                   _cachedFieldDescriptions          ;
  private final String[]                   _cachedAllFieldDescriptions       ;
  private final int[][]                    _cachedFieldSpecificTypes         ;
  private final int[][]                    _cachedAllFieldSpecificTypes      ;
  /**
   * Returned unchanged; DataDictionaryCache substitutes its own 3 only when no node is found.
   */
  private final int                        _cachedDefaultSeverity            ;
  /**
   * Maps each name in _cachedAllFieldNames to its index, so getAbsoluteFieldIndex does a hash
   * lookup instead of scanning the list.
   */
  private final HashMap<String, Integer>   _cachedAbsoluteFieldIndex         ;

//-------------------------------------------------------------
// service(s):
//-------------------------------------------------------------

  public static final int INVALID_INDEX = -1 ;

  public static final String MODULE = "DataDictionaryEntry" ;

  public static final CvsInfo VERSION = new CvsInfo( "$Id: DataDictionaryEntry.java 23861 2011-03-11 01:23:07Z devuser $" ) ;

  /**
   * Protected, so nodes are created within this package or by subclasses, as
   * TreeNodeBuilderForDataDictionary does. cachedAllFieldNames must not be null, because the index
   * map is built from it below.
   */
  protected DataDictionaryEntry(byte[] cachedEventId                      ,
                                AlertDefinition cachedAlertDefinition     ,
                                String[] cachedAllAlertNames              ,
                                String[] cachedFieldNames                 ,
                                String[] cachedAllFieldNames              ,
                                String[] cachedFieldTypeNames             ,
                                String[] cachedAllFieldTypeNames          ,
                                int[] cachedFieldTypeIDs                  ,
                                int[] cachedAllFieldTypeIDs               ,
                                FieldDefinition[] cachedAllFieldDefinitions,
                                String[] cachedFieldDescriptions          ,
                                String[] cachedAllFieldDescriptions       ,
                                int[][] cachedFieldSpecificTypes          ,
                                int[][] cachedAllFieldSpecificTypes       ,
                                int cachedDefaultSeverity                  )
  {
      _cachedEventId                     = cachedEventId                     ;
      _cachedAlertDefinition             = cachedAlertDefinition             ;
      _cachedAllAlertNames               = cachedAllAlertNames               ;
      _cachedFieldNames                  = cachedFieldNames                  ;
      _cachedAllFieldNames               = cachedAllFieldNames               ;
      _cachedFieldTypeNames              = cachedFieldTypeNames              ;
      _cachedAllFieldTypeNames           = cachedAllFieldTypeNames           ;
      _cachedFieldTypeIDs                = cachedFieldTypeIDs                ;
      _cachedAllFieldTypeIDs             = cachedAllFieldTypeIDs             ;
      _cachedAllFieldDefinitions         = cachedAllFieldDefinitions         ;
      _cachedFieldDescriptions           = cachedFieldDescriptions           ;
      _cachedAllFieldDescriptions        = cachedAllFieldDescriptions        ;
      _cachedFieldSpecificTypes          = cachedFieldSpecificTypes          ;
      _cachedAllFieldSpecificTypes       = cachedAllFieldSpecificTypes       ;
      _cachedDefaultSeverity             = cachedDefaultSeverity             ;
      HashMap<String, Integer> temp = new HashMap<String, Integer>();
    // A later duplicate overwrites an earlier one: for {"a","b","a"} the map holds a→2 and b→1. A
    // null name becomes a null key, which HashMap accepts.
    for(int i = 0; i < _cachedAllFieldNames.length; i++){
      temp.put( _cachedAllFieldNames[i], Integer.valueOf(i) );
    }
    _cachedAbsoluteFieldIndex = temp;
  }



  /**
  * {@.en
  * Get the class version.
  * @return the version of the class
  *         <code>DataDictionaryEntry</code>. }
  */
  @Override
  public CvsInfo version(){
      return VERSION;
  }


  /**
   * {@.en
   * Get the module the CVS is associated with.
   * @return the name of the module the CVS is associated with. }
   */
   @Override
   public String module(){
       return MODULE;
   }


  @Override
  public void setHierarchyTreeSize( int i ){
    // Replaces any previous child array and drops the children already put; the new slots stay
    // null until putHierarchyEntry fills them.
    _hierarchyTree = new DataDictionaryEntry[ i ];
  }


  public int getHierarchyTreeSize(){
    // Throws NullPointerException if setHierarchyTreeSize was never called, because the array
    // starts as null; DataDictionaryCache relies on this size for its walk.
    return _hierarchyTree.length;
  }


  @Override
  public void putHierarchyEntry( int i, HierarchyEntry he ){
      // Any other HierarchyEntry type is ignored without notice, leaving the slot null; an index
      // outside the array still throws.
      if( he instanceof DataDictionaryEntry ){
          _hierarchyTree[ i ] = ( DataDictionaryEntry )he;
      }
  }


  @Override
  public DataDictionaryEntry getEntry( int i ){
    // No bounds or null check: an out-of-range i throws, and an unfilled slot returns null.
    return _hierarchyTree[ i ];
  }

  public DataDictionaryEntry getEntry(byte[] locationList){
      // Depth starts at 1, so byte 0 of the path is never used to choose a child.
      return getEntry( locationList, 1 );
  }

  private DataDictionaryEntry getEntry(byte[] locationList, int depthInList){
    try{
        // Java bytes are signed, so only values 1 to 127 select children. Example: {7, 3} from
        // this node returns child 3, because after that step the depth, 2, equals the length.
        if( depthInList >= locationList.length || locationList[ depthInList ] <= 0 ){
          return this;
        }
        // Each level passes the same array down with the depth moved one step.
        return _hierarchyTree[ locationList[ depthInList ] ].getEntry(
          locationList, depthInList + 1 );
    }
      catch( Exception e )
      {
          // Reached when a byte indexes past the child array, or when it meets a missing array or
          // a null child. The warning records this node's name, the whole path and the depth that
          // failed.
          StringBuilder s = new StringBuilder("Unable to get DataDictionaryEntry: " );
          s.append( _name );
          s.append( "   [ " );
          for( int i = 0; i < locationList.length; i++ ){
              s.append( locationList[ i ] );
              s.append( ", " );
          }
          s.append( "]   depth: " );
          s.append( depthInList );

          Log.warning( VERSION, DataDictionaryEntry.class, s );

          // The stack trace is written only when Log.test passes for this class at 7; the warning
          // above is written in every case.
          if( Log.test( DataDictionaryEntry.class, 7 ) )
          {
              Log.debug( VERSION, DataDictionaryEntry.class, e );
          }

    }
    // The null returned at the failing level passes unchanged up through every recursive caller to
    // the original getEntry(byte[]) call.
    return null;
  }

  /**
   * This getter and those below return the stored objects themselves, so a change made by one
   * caller is seen by every later reader of this node.
   */
  public byte[] getEventId(){
    return _cachedEventId;
  }

  public AlertDefinition getAlertDefinition(){
    return _cachedAlertDefinition;
  }

  /**
   *
   * @return Array of all alert names for this entry specified by a
   * list of event IDs.
   */
  public String [] getAllAlertNames() {
    return _cachedAllAlertNames ;
  }

  public String[] getFieldNames(){
    return _cachedFieldNames;
  }

  public String[] getAllFieldNames(){
    return _cachedAllFieldNames;
  }

  public String[] getFieldTypeNames(){
    return _cachedFieldTypeNames;
  }

  public String[] getAllFieldTypeNames(){
    return _cachedAllFieldTypeNames;
  }

  public int[] getFieldTypeIDs(){
    return _cachedFieldTypeIDs;
  }

  public int[] getAllFieldTypeIDs(){
    return _cachedAllFieldTypeIDs;
  }

  public FieldDefinition[] getAllFieldDefinitions(){
      return _cachedAllFieldDefinitions;
  }

  public String[] getFieldDescriptions(){
    return _cachedFieldDescriptions;
  }

  public String[] getAllFieldDescriptions(){
      return _cachedAllFieldDescriptions;
  }

  public int[][] getFieldSpecificTypes() {
      return _cachedFieldSpecificTypes;
  }

  public int[][] getAllFieldSpecificTypes() {
      return _cachedAllFieldSpecificTypes;
  }

  public int getAbsoluteFieldIndex(String field){
      // Uses the map built in the constructor: with all field names {"a","b"}, "b" gives 1 and "c"
      // gives INVALID_INDEX.
      Integer i = _cachedAbsoluteFieldIndex.get(field);
      if(i != null){
          return i.intValue();
      }
      return INVALID_INDEX;
  }

  public int getDefaultSeverity() {
      return _cachedDefaultSeverity;
  }

public void printContents() {
  // All output is skipped unless Log.test passes for this object at 11, so the cost is small when
  // the builder calls this for every node.
  if (Log.test(this, 11)) {
    Log.event_debug(VERSION, DataDictionaryEntry.class, "Name: " + _name);
    // Arrays.toString and deepToString print the element values of the one-dimensional arrays
    // rather than an array reference.
    Log.event_debug(VERSION, DataDictionaryEntry.class, "EventId: " + Arrays.toString(_cachedEventId) );
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AlertDefinition: " + _cachedAlertDefinition);
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllAlertNames: " + Arrays.deepToString(_cachedAllAlertNames));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "FieldNames: " + Arrays.deepToString( _cachedFieldNames ));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldNames: " + Arrays.deepToString(_cachedAllFieldNames));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "FieldTypeNames: " + Arrays.deepToString(_cachedFieldTypeNames));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldTypeNames: " + Arrays.deepToString(_cachedAllFieldTypeNames));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "FieldTypeIDs: " + Arrays.toString(_cachedFieldTypeIDs));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldTypeIDs: " + Arrays.toString(_cachedAllFieldTypeIDs));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldDefinitions: " + Arrays.toString(_cachedAllFieldDefinitions));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "FieldDescriptions: " +Arrays.deepToString(_cachedFieldDescriptions));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldDescriptions: " + Arrays.deepToString(_cachedAllFieldDescriptions));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "FieldSpecificTypes: " + Arrays.toString(_cachedFieldSpecificTypes));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "AllFieldSpecificTypes: " + Arrays.toString(_cachedAllFieldSpecificTypes));
    Log.event_debug(VERSION, DataDictionaryEntry.class, "DefaultSeverity: " + _cachedDefaultSeverity);
    // Blank line separates one node's dump from the next.
    Log.event_debug(VERSION, DataDictionaryEntry.class, "");
  }
}
}

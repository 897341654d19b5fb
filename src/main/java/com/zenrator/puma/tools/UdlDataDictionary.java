package com.zenrator.puma.tools;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.support.AlertTypes;
import com.zenrator.puma.tools.hierarchyentrytreeinfo.DataDictionaryCache;
import com.zenrator.puma.tools.hierarchyentrytreeinfo.DataDictionaryEntry;
import com.zenrator.puma.tools.hierarchyentrytreeinfo.TreeNodeBuilderForDataDictionary;
import com.zenrator.puma.util.hierarchyentrytree.HierarchyEntryTreeFactory;
import com.zenrator.util.CompareVersions;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.Log;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlXML;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A instance of this class wraps a the data dictionary Udl parsing and packaging
 * the data dictionary so it is easy to work with classes. <br/>
 * <br/>
 * The data dictionary is implemented based on a fine hierarchical tree strucure.
 * The top node in the tree is based on a device.<br/>
 * <br/>
 * Here are several concepts that must be understand in order to use this class and well as the classes
 * it is based on.<br/>
 * <br/>
 * <b>EVENT ID</b><br/>
 * <br/>
 * An event ID is an array of bytes that is used to uniquely identify an alert type. This is also a
 * way to quickly assess the location of the alert defintion in the tree. All paths in the tree are
 * identified by byte segments and use the same segments as their identification in the tree.
 * Additionally each sub tree has its own identifer within the alert dictionary so this identifer
 * can be leveraged to quickly walk the tree structure.<br/> 
 * <br/>
 * To only identifer still required within the alert dictionary is the unique identifer located on
 * each alert definition (<code>AlertDefinition</code>) and these can be used to quickly identify
 * an alert type within the tree structure.<br/>
 * <br/>
 * <b>UNIQUE ID</b><br/>
 * <br/>
 * The unique IDs within this dictionary should be well over 99% unique. Due to the fact these
 * identifiers are genrated bsaed on the time stamp of when they are first needed, there is a small
 * percentage chance of collision with multiple machines generating them so close in time that they
 * are duplicates.<br/>
 * <br/>
 * Based on the small percentage any non installation / out of box problems with these Unique IDs are
 * considered a non-issue, for now. That is to say so time will be spent building a post mortem method
 * of comparing these unique IDs across a customer's PUMAs to determine if there is an duplicates.
 * If duplicates exist then make the customer move the offending server back to something lesser
 * in the customer's hirearchy. In general just don't start a peer server with data in it unless you
 * know what you are doing or have a hierarchy system that enforces it to elevate up levels first and end
 * up with the top of the hiearchy being the oriignal server (i.e. main line with parking locations)
 * or if the secondary data moves projects this would get around this issue.<br/>
 * <br/>
 * Lastly whenever all possible, this API call should be leveraged to build a instance of this dictionary
 * once and persist that instance. This will ensure the unique IDs are valid for that instance.<br/>
 * <br/>
 * Notes On Base Class: This version of the base class does not use a unique ID for any
 * of the directory entries.<br/>
 * <br/>
 * <b>PERFORMANCE ISSUES</b><br/>
 * <br/>
 * Since the UdlDataDictionary is a strcutrue that requires walking a tree to get to data elements
 * when using the UdlDataDictionary calls will ensure a cache is built and then the calls will be
 * forwared to the DataDictionaryCache class, as it contains the cached data.
 * <br/>
 ** @see Udl
 * @see HierarchyEntryTree 
 **/
public class UdlDataDictionary implements StorableUdl
{
	// XML Constants.
	
	private static final String UDL_NAME = "DataDictionary";
	private static final String ATTR_REVISION_INFO = "RevisionInfo";
	
	// CVS Revision constants, used to generate and parse CVS revision messages.
	
	private static final String CVS_REVISION_QUOTE = "$";
	private static final String CVS_REVISION = "Revision";
	private static final String CVS_REVISION_LABEL_SPLIT = ":";
	private static final String CVS_REVISION_SPACE = " ";
	private static final String CVS_REVISION_SEPARATOR = ".";

	
	// Data dictionary file resident in the jar file / classpath.
	private static final String REPOSITORY_NAME = "datadictionary";
	private static final String FILE_NAME = "datadictionary.xml";
	
	// Static instance of the data dictionary, used as  the source for anyone asking for the data dictionary.
	private static UdlDataDictionary _udlDataDictionary = null;
	
	// Instance data attributes for the dictionary.
	private AlertDefinition _alertTree = null;
	private int _revisionMinor = 0;
	private int _revisionMajor = 1;
	
	
	/**
	 * Private constructor to force usage of the API that will load the data dictionary from the class
	 * path if this data dictionary is not found on the disk.
	 * 
	 * @param udl
	 * @throws Exception
	 */
	private UdlDataDictionary(Udl udl) throws Exception
	{
		// A null Udl is rejected so the instance never exists without data.
		if (udl == null)
		{
			Exception e = new Exception("Cannot load data dictionary, null data.");
			throw e;
		}
		
		fromUdl(udl);
	}
	
	/**
	 * Returns the major revision of the data dictionary.
	 * 
	 * @return
	 */
	@Deprecated
	public int getMajorRevision()
	{
		return _revisionMajor;
	}
	
	@Deprecated
	public int getMinorRevision()
	{
		return _revisionMinor;
	}
	
	@Deprecated
	static int parseMajorRevision(String cvsString)
	{
		// Major rev example "$Revision: 1.34 $"
		String revStr = cvsString.substring(cvsString.indexOf(CVS_REVISION_LABEL_SPLIT)+2, cvsString.indexOf(CVS_REVISION_SEPARATOR));
		// For "$Revision: 1.34 $" the text between ": " (colon plus one space) and the first "."
		// is "1", so 1 is returned. A string without ":" or "." makes substring or parseInt throw.
		return Integer.parseInt(revStr);
	}
	
	@Deprecated
	static int parseMinorRevision(String cvsString)
	{
		// Minor rev example "$Revision: 1.34 $"
		String revStr = cvsString.substring(cvsString.indexOf(CVS_REVISION_SEPARATOR)+1);  // Truncate off before the MINOR revision.
		
		// Some times there is a 3rd inner revision, only take the leading revision, such as "1" is returned if 
		// "1.2.3" is present.
		int div = revStr.indexOf(CVS_REVISION_SEPARATOR);
		// After the first "." the rest of "$Revision: 1.34 $" is "34 $". With no further "." the
		// cut falls one character before the closing "$", which gives "34". This depends on
		// exactly one space before that "$", as toUdl writes it. For "$Revision: 1.2.3 $" the rest
		// is "2.3 $", and the cut at the next "." gives 2.
		if (div < 0)
		{
			div = revStr.lastIndexOf(CVS_REVISION_QUOTE) - 1;  
		}
		revStr = revStr.substring(0, div); // truncate off anything after the minor revision.
		
		return Integer.parseInt(revStr);
	}
	
	
	/**
	 * Returns the event id associated with the provided String.
	 * 
	 * @param alert Name of the alert type being asked for.
	 * @return  Bytes that can be used as a unique identifier for each alert type (not every device).
	 */
	public byte[] getEventIDByName(String alert)
	{
		// Reads the shared static cache, which exists only after getUdlDataDictionary or
		// getUdlDataDictionary(Udl) has built it.
		return _dataDictionaryCache.getEventIDByName(alert);
	}
	
	/**
	 * Returns the event id associated with the provided String by using building the alert entry
	 * tree structure.
	 * 
	 * @param alert Name of the alert type being asked for.
	 * @return  Bytes that can be used as a unique identifier for each alert type (not every device).
	 */
	public byte[] getEventIDByNameBuildingCache(String alert)
	{
		// Walks the alert tree directly instead of using the cache.
		AlertDefinition alertTree = getAlertTree();
        
        return alertTree.getEventIDByName(alert);
	}
	
	
	/**
	 * Utility method to crop a event id. This is used since event ids are maintained as
	 * fields in the object structure. When returned the trailing zeros must be trimmed. This
	 * is the most accurate way.
	 * 
	 * It is safer that the byte [1, 4, 5, 0, 0] be considered to be event ID [1, 4, 5] vs. 
	 * being considered as variant of 130565. Since all permutations include 130565 the 
	 * longer larger bytes should take president.
	 * 
	 * @param eventID
	 * @return
	 */
	private byte[] cropEventID(byte[] eventID)
	{
		// Attempt to force trailing zeros to be removed since byte arrays are primative
		// data types and no null equiv is allowed, for these big arrays, its always zero.
		int length = eventID.length;
		// Cuts at the first zero byte, not only at a trailing run. [1, 4, 5, 0, 0] becomes [1, 4,
		// 5], [1, 0, 5] becomes [1], and an ID starting with 0 becomes an empty array. A null
		// array throws.
		for (int index = 0; index < eventID.length; index++)
		{
			if (eventID[index] == 0)
			{
				length = index;
				break;
			}
		}
		
		// Create a new array and populate.
		byte[] croppedEventID = new byte[length];
		for (int index = 0; index < length; index++)
		{
			croppedEventID[index] = eventID[index];
		}
		
		return croppedEventID;
	}
	

	/**
	 * Returns the event name associated with the provided event id.
	 * 
	 * @see #getEventNameBuildingCache(byte[])
	 * 
	 * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
	 * @return
	 */
	public String getEventName(byte[] eventID)
	{
		return _dataDictionaryCache.getEventName(eventID);
	}
   

   /**
    * Returns the event name associated with the provided event id.
    *
    * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
    * @return
    */
   public String getEventNameBuildingCache(byte[] eventID)
   {
	   // Returns null when no definition matches the event ID.
	   AlertDefinition ad = getAlertDefinition(eventID);
      if (ad != null)
      {
         return ad.getName();
      }
      
      return null;
   }
   
   
   public AlertDefinition getAlertTree()
   {
		return _alertTree;
   }
   
   public AlertDefinition getAlertDefinition(byte[] eventID)
   {
	   return _dataDictionaryCache.getAlertDefinition(eventID);
   }
   
   /**
    * Returns the alert definition for a particular alert type.
    *
    * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
    * @return
    */
   public AlertDefinition getAlertDefinitionBuildingCache(byte[] eventID)
   {
	  AlertDefinition alertTree = getAlertTree();

      // Ensure the event ID is cropped properly, trailing zeros are dropped.
      byte[] croppedEventID = cropEventID(eventID);
      
      // The tree is searched with the cropped ID, so trailing zero padding in the caller's array
      // does not affect the match.
      AlertDefinition ad = alertTree.getAlertDefinition(croppedEventID);
      if (ad != null)
      {
         return ad;
      }
      
      return null;
   }

   public AlertDefinition getAlertDefinition(String alert)
   {
	   return _dataDictionaryCache.getAlertDefinition(alert);
   }
   
   /**
    * Returns the alert definition for a particular alert type.
    *
    * @param alert Name of the alert.
    * @return
    */
   public AlertDefinition getAlertDefinitionBuildingCache(String alert)
   {
      // Resolves the name to an event ID first, then looks up the definition by that ID.
      byte[] eventID = getEventIDByNameBuildingCache(alert);

      return getAlertDefinitionBuildingCache(eventID);
   }

   
   /**
    * Returns the icon index associated with provided alert type.
    *
    * @param eventID event id of the alert.
    * @return
    */
   private int getAlertIconIndex(byte[] eventID)
   {
	   // -1 means no definition was found for the event ID.
	   int index = -1;
	   
	   AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
	   if (ad != null)
	   {
		   index = ad.getIconIndex();
	   }
	   
      return index;
   }
   
	public String[] getAllAlertNames(String alert) 
	{
		return _dataDictionaryCache.getAllAlertNames(alert);
	}
	
	public String[] getAllAlertNamesBuildingCache(String alert) 
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
        return getAllAlertNamesBuildingCache(eventID);
	}

	public String[] getAllAlertNames(byte[] eventID) 
	{
		return _dataDictionaryCache.getAllAlertNames(eventID);
	}

	public String[] getAllAlertNamesBuildingCache(byte[] eventID) 
	{
		AlertDefinition ad = getAlertTree();
		// Covers every alert name the tree gathers for this event ID, not just the single matching
		// definition.
		ArrayList<String> alerts = ad.getAllAlertNames(eventID);
		
		// An empty list yields a zero-length array rather than null.
		String[] names = new String[alerts.size()];
		alerts.toArray(names);
		
		return names;
	}

	
	public String[] getFieldNames(byte[] eventID) 
	{
		return _dataDictionaryCache.getFieldNames(eventID);
	}
	
	public String[] getFieldNamesBuildingCache(byte[] eventID) 
	{
		AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
      if (ad != null)
      {
			ArrayList<String> fieldList = ad.getFieldNames();
			String[] fields = new String[fieldList.size()];
			fieldList.toArray(fields);
			return fields;
      }

      // Unlike the getAll variants, this returns null when the event ID has no definition.
      return null;
	}

	public String[] getFieldNames(String alert) 
	{
		return _dataDictionaryCache.getFieldNames(alert);
	}
	
	public String[] getFieldNamesBuildingCache(String alert) 
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
        return getFieldNamesBuildingCache(eventID);
	}

	public String[] getAllFieldNames(byte[] eventID) 
	{
		return _dataDictionaryCache.getAllFieldNames(eventID);
	}
	
	public String[] getAllFieldNamesBuildingCache(byte[] eventID) 
	{
		AlertDefinition ad = getAlertTree();
		ArrayList<String> fieldList = ad.getAllFieldNames(eventID);
		String[] fields = new String[fieldList.size()];
		fieldList.toArray(fields);
		return fields;
	}

	public String[] getAllFieldNames(String alert) 
	{
		return _dataDictionaryCache.getAllFieldNames(alert);
	}
	
	public String[] getAllFieldNamesBuildingCache(String alert) 
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
        return getAllFieldNamesBuildingCache(eventID);
	}

	
	public String[] getFieldTypeNames(byte[] eventID) 
	{
		return _dataDictionaryCache.getFieldTypeNames(eventID);
	}
	
	public String[] getFieldTypeNamesBuildingCache(byte[] eventID) 
	{
		AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
      if (ad != null)
      {
			ArrayList<String> typesList = ad.getFieldTypeNames();
			String[] types = new String[typesList.size()];
			typesList.toArray(types);
			return types;
      }

      return null;
	}

	public String[] getFieldTypeNames(String alert) 
	{
		return _dataDictionaryCache.getFieldTypeNames(alert);
	}
	
	public String[] getFieldTypeNamesBuildingCache(String alert) 
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
		return getFieldTypeNamesBuildingCache(eventID);
	}

	public String[] getAllFieldTypeNames(byte[] eventID) 
	{
		return _dataDictionaryCache.getAllFieldTypeNames(eventID);
	}
	
	public String[] getAllFieldTypeNamesBuildingCache(byte[] eventID) 
	{
		AlertDefinition ad = getAlertTree();
		ArrayList<String> typesList = ad.getAllFieldTypeNames(eventID);
		String[] types = new String[typesList.size()];
		typesList.toArray(types);
		return types;
	}

	public String[] getAllFieldTypeNames(String alert) 
	{
		return _dataDictionaryCache.getAllFieldTypeNames(alert);
	}
	
	public String[] getAllFieldTypeNamesBuildingCache(String alert) 
	{
		// TODO: Move the gets all the way down to the AlertDefinition level to reduce the 
		// number of iterations over all alerts.
		byte[] eventID = getEventIDByNameBuildingCache(alert);
        return getAllFieldTypeNamesBuildingCache(eventID);
	}

	
	public int[] getFieldTypeIDs(byte[] eventID) 
	{
		return _dataDictionaryCache.getFieldTypeIDs(eventID);
	}
	
	public int[] getFieldTypeIDsBuildingCache(byte[] eventID) 
	{
		String[] types = getFieldTypeNamesBuildingCache(eventID);
		return getTypeIDs(types);
	}

	public int[] getFieldTypeIDs(String alert) 
	{
		return _dataDictionaryCache.getFieldTypeIDs(alert);
	}
	
	public int[] getFieldTypeIDsBuildingCache(String alert) 
	{
		String[] types = getFieldTypeNamesBuildingCache(alert);
		return getTypeIDs(types);
	}

	public int[] getAllFieldTypeIDs(byte[] eventID) 
	{
		return _dataDictionaryCache.getAllFieldTypeIDs(eventID);
	}
	
	public int[] getAllFieldTypeIDsBuildingCache(byte[] eventID) 
	{
		String[] types = getAllFieldTypeNamesBuildingCache(eventID);
		return getTypeIDs(types);
	}

	public int[] getAllFieldTypeIDs(String alert) 
	{
		return _dataDictionaryCache.getAllFieldTypeIDs(alert);
	}

	public int[] getAllFieldTypeIDsBuildingCache(String alert) 
	{
		String[] types = getAllFieldTypeNamesBuildingCache(alert);
		return getTypeIDs(types);
	}
	
	/**
	 * Maps each type name to its ID, keeping the same position. A null array throws, and the
	 * per-event BuildingCache variants can return null for an unknown event.
	 */
	public int[] getTypeIDs(String[] typeNames)
	{
		int[] types = new int[typeNames.length];
		for (int index = 0; index < types.length; index++)
		{
			String nextType = typeNames[index];
			int typeID = AlertTypes.getTypeId(nextType);
			types[index] = typeID;
		}
		
		return types;
	}

	
	public FieldDefinition[] getAllFieldDefinitions(byte[] eventID)
	{
		return _dataDictionaryCache.getAllFieldDefinitions(eventID);
	}
	
	public FieldDefinition[] getAllFieldDefinitionsBuildingCache(byte[] eventID)
	{
		AlertDefinition ad = getAlertTree();
		ArrayList<FieldDefinition> fieldList = ad.getAllFieldDefinitions(eventID);
		FieldDefinition[] fields = new FieldDefinition[fieldList.size()];
		fieldList.toArray(fields);
		return fields;
	}

	public FieldDefinition[] getAllFieldDefinitions(String alert)
	{
		return _dataDictionaryCache.getAllFieldDefinitions(alert);
	}
	
	public FieldDefinition[] getAllFieldDefinitionsBuildingCache(String alert)
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
		return getAllFieldDefinitionsBuildingCache(eventID); 
	}

   
   public String[] getFieldDescriptions(byte[] eventID) 
   {
	   return _dataDictionaryCache.getFieldDescriptions(eventID);
   }
   
   public String[] getFieldDescriptionsBuildingCache(byte[] eventID) 
   {
     AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
      if (ad != null)
      {
   	  ArrayList<String> descriptionList = ad.getFieldDescriptions();
			String[] descriptions = new String[descriptionList.size()];
			descriptionList.toArray(descriptions);
			return descriptions;
      }

      return null;
   }

   public String[] getFieldDescriptions(String alert) 
   {
	   return _dataDictionaryCache.getFieldDescriptions(alert);
   }
   
   public String[] getFieldDescriptionsBuildingCache(String alert) 
   {
      byte[] eventID = getEventIDByNameBuildingCache(alert);
      return getFieldDescriptionsBuildingCache(eventID);
   }

   public String[] getAllFieldDescriptions(byte[] eventID) 
   {
	   return _dataDictionaryCache.getAllFieldDescriptions(eventID);
   }
   
   public String[] getAllFieldDescriptionsBuildingCache(byte[] eventID) 
   {
      AlertDefinition ad = getAlertTree();
      ArrayList<String> descriptionList = ad.getAllFieldDescriptions(eventID);
      String[] descriptions = new String[descriptionList.size()];
      descriptionList.toArray(descriptions);
      return descriptions;
   }

   
   public String[] getAllFieldDescriptions(String alert)
   {
	   return _dataDictionaryCache.getAllFieldDescriptions(alert);
   }

   public String[] getAllFieldDescriptionsBuildingCache(String alert)
   {
      byte[] eventID = getEventIDByNameBuildingCache(alert);
      return getAllFieldDescriptionsBuildingCache(eventID);
   }
    
     
    public int[][] getFieldSpecificTypes(byte[] eventID)
    {
    	return _dataDictionaryCache.getFieldSpecificTypes(eventID);
    }
    
    public int[][] getFieldSpecificTypesBuildingCache(byte[] eventID)
	{
		// Defaults to an empty array so an unknown event ID never yields null here.
		int[][] specificTypes = new int[0][0];
		AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
		if (ad != null)
		{
			specificTypes = ad.getFieldSpecificTypes();
		}
		
		return specificTypes;
	}

    public int[][] getFieldSpecificTypes(String alert)
    {
    	return _dataDictionaryCache.getFieldSpecificTypes(alert);
    }

 	public int[][] getFieldSpecificTypesBuildingCache(String alert)
	{
		byte[] eventID = getEventIDByNameBuildingCache(alert);
		return getFieldSpecificTypesBuildingCache(eventID);
	}

 	public int[][] getAllFieldSpecificTypes(byte[] eventID)
    {
    	return _dataDictionaryCache.getAllFieldSpecificTypes(eventID);
    }

 	public int[][] getAllFieldSpecificTypesBuildingCache(byte[] eventID)
	{
		AlertDefinition ad = getAlertTree();
		return ad.getAllFieldSpecificTypes(eventID);
	}

   	public int[][] getAllFieldSpecificTypes(String alert)
    {
   		return _dataDictionaryCache.getAllFieldSpecificTypes(alert);
    }
	
   	public int[][] getAllFieldSpecificTypesBuildingCache(String alert)
	{
	   byte[] eventID = getEventIDByNameBuildingCache(alert);
      return getAllFieldSpecificTypesBuildingCache(eventID);
	}

    
    public int getAbsoluteFieldIndex(byte[] eventID, String field)
    {
    	return _dataDictionaryCache.getAbsoluteFieldIndex(eventID, field);
    }

   /**
    * Returns the absolute field index of the fields for a particular alert type.
    *
    * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
    * @return
    */
	public int getAbsoluteFieldIndexBuildingCache(byte[] eventID, String field)
	{
		// The index counts over all field names gathered for the event, not only the definition's
		// own fields.
		String[] fields = getAllFieldNamesBuildingCache(eventID);
		for (int index = 0; index < fields.length; index++)
		{
			String nextField = fields[index];
			// Names match case-insensitively and the first match wins. -1 is returned when none
			// match.
			if (nextField.equalsIgnoreCase(field))
			{
				return index;
			}
		}
		
		return -1;
	}
	
   /**
    * Attempts to get an icon index for the named alert using the data dictionary to resolve the
    * alert name to an icon.
    * <br/>
    * <br/>
    * If the data dictionary cache has been built the event id is resolved through the cache,
    * otherwise the call is forwarded to the alternative method (getIconIndexBuildingCache).
    * 
    * @param alert Name of the alert.
    * @return 
    */
   public static final int getIconIndex(String alert)
   {
	   UdlDataDictionary dd = getUdlDataDictionary();
	   
	   // When the cache exists the name is resolved through it, while the icon still comes from a
	   // tree lookup of the definition.
	   if (_dataDictionaryCache != null)
	   {
		   byte[] eventID = dd.getEventIDByName(alert);
		   return dd.getAlertIconIndex(eventID);
	   }
	   else
	   {
		   return getIconIndexBuildingCache(alert);
	   }
   }
    

   /**
    * Attempts to get an icon index for the named alert using the data dictionary to resolve the
    * alert name to an icon.
    * <br/>
    * <br/>
    * If the data dictionary has been loaded the event id is resolved by walking the alert
    * tree, otherwise -1 is returned.
    * 
    * @param alert Name of the alert.
    * @return 
    */
   public static final int getIconIndexBuildingCache(String alert)
   {
	   UdlDataDictionary dd = getUdlDataDictionary();
	   
	   if (dd != null)
	   {
		   // The name is resolved by walking the tree rather than through the cache.
		   byte[] eventID = dd.getEventIDByNameBuildingCache(alert);
		   return dd.getAlertIconIndex(eventID);
	   }
	   else
	   {
		   return -1;
	   }
   }

   /**
    * Return the recommended severity form a alert code.
    *
    * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
    * @return
    */
   public int getDefaultSeverity(byte[] eventID)
   {
	   return _dataDictionaryCache.getDefaultSeverity(eventID);
   }
   
   /**
    * Return the recommended severity form a alert code.
    *
    * @param eventID Bytes that can be used as a unique identifier for each alert type (not every device).
    * @return
    */
   public int getDefaultSeverityBuildingCache(byte[] eventID)
   {
		AlertDefinition ad = getAlertDefinitionBuildingCache(eventID);
		if (ad != null)
		{
			return ad.getDefaultSeverity();
		}
		        
		// -1 means no definition was found, so there is no default severity.
		return -1;
   }


   /**
    * Returns true is the alert dictionary already contains this unique ID.
    * <br/>
    * <br/>
    * <b>NOTE:</b> If a null string is passed in the returned value will <i>always</i> be false.
    * 
    * @see #createUniqueID(String)
    * 
    * @param uniqueID ID to verify as not being in use.
    * @return True if the unique is is already in use by the dictionary for any alert.
    */
   public boolean isUniqueIDInUse(String uniqueID)
   {
      //The big elephant in the room is how slow this loop will be, the only worked thought
      //so far is to keep a list of unique ids that cannot be reached and check against that
      //for now this loop will be slow.

      if (uniqueID != null)
      {
         // Any non-null ID is checked against every alert in the tree.
         AlertDefinition ad = getAlertTree();

         return ad.isUniqueIDInUse(uniqueID);
      }

      return false;
   }
   
   /**
    * Creates a unique ID with a specified prefix. 
    * <br/>
    * <br/>
    * The prefix must not be null or zero length.
    * 
    * @see #isUniqueIDInUse(String)
    * 
    * @param prefix Prefix that should prefix unique strings <b>cannot be<b> null / zero length.
    * @return
    */
   public String createUniqueID(String prefix)
   {
      // The ID is the prefix followed by the current milliseconds, e.g. "ABC" at 1000 gives
      // "ABC1000". If that is taken, the number is bumped to "ABC1001" and so on. Every attempt
      // walks the whole tree through isUniqueIDInUse.
      long time = System.currentTimeMillis();
      String uniqueID = prefix + time;
      
      // While the ID is in use keep trying to find the a unique ID, only bump the milliseconds value.
      while (isUniqueIDInUse(uniqueID))
      {
         ++time;
         uniqueID = prefix + time;
      }
      
      return uniqueID;
   }


   /**
    * On big lists it is very annoying to have the lists infested with AlertTypes that have duplicate
    * uniqueIDs. This call will ensure that all alerts in thi definition have a OPTIONALLY a transient
    * unique ID, if one has already been generated it will be used. If null it will be generated and
    * checked for uniqueness.
    */
   private void checkUniqueIDs()
   {
      // Passes this dictionary so the tree can call isUniqueIDInUse and createUniqueID against the
      // whole tree. It must therefore run only after _alertTree is assigned.
      AlertDefinition ad = getAlertTree();
      ad.checkUniqueIDs(this);
   }
   
   
   public Udl toUdl()
   {
		Udl udl = new Udl(UDL_NAME);

		// Add the revision information.
		int majorRevision = getMajorRevision();
		int minorRevision = getMinorRevision();
		// Builds the same "$Revision: 1.34 $" shape that parseMajorRevision and parseMinorRevision
		// read back. The single spaces after ":" and before the closing "$" are what those parsers
		// index on.
		String revisionStr = CVS_REVISION_QUOTE + CVS_REVISION + CVS_REVISION_LABEL_SPLIT + 
									CVS_REVISION_SPACE + // Put in a leading space.
									Integer.toString(majorRevision) +
									CVS_REVISION_SEPARATOR +
									Integer.toString(minorRevision) +
									CVS_REVISION_SPACE +
									CVS_REVISION_QUOTE;
		
		// Add the Major / Minor Revision info as an attribute.
		udl.addAttribute(ATTR_REVISION_INFO, revisionStr);
		
		// Add the alert tree.
		AlertDefinition alertTree = getAlertTree();
		Udl treeUdl = alertTree.toUdl();
		
		udl.addElement(treeUdl);
			
		return udl;
	}
   
	private void fromUdl(Udl udl)
	{
		if (udl != null)
		{
			String udlName = udl.getName();
			
			// Accepts two roots. A bare "AlertDefinition" root becomes the tree directly and keeps
			// the default revision 1.0. A "DataDictionary" root carries the revision attribute and
			// the tree as a child element.
			if (udlName.equals("AlertDefinition"))
			{
				_alertTree = new AlertDefinition(udl);
			}
			else if (udlName.equals(UDL_NAME))
			{
				// Get the top level elements in the Udl structure.
				Udl revisionUdl = udl.getAttribute(ATTR_REVISION_INFO);
				Udl alertUdl = udl.getElementByName("AlertDefinition");
				
				// Get the revision information.
				if (revisionUdl != null)
				{
					String revision = revisionUdl.getDataAsString();
					
					// TODO: Delete this, now just for informational purposes.
					CvsInfo cvsInfo = new CvsInfo(revision);

					
					// The revision is only overwritten when the attribute exists. Otherwise the
					// defaults of 1 and 0 stay in place.
					_revisionMajor = parseMajorRevision(revision);
					_revisionMinor = parseMinorRevision(revision);
				}
				
				// Get the alert tree structure.
				if (alertUdl != null)
				{
					_alertTree = new AlertDefinition(alertUdl);
				}
			}
			
			// Ensure all unique IDs on the tree are unique. Order is important this must
			// be done after the first proper individual has been built properly.
			checkUniqueIDs();
		}
	}
	
	public static final Udl readUdlFromClasspath()  throws IOException, XMLStreamException
	{		
		// The file is looked up relative to the Alert class's package. If it is not found, the
		// stream is null.
		InputStream instream = Alert.class.getResourceAsStream(FILE_NAME);
		
		XMLInputFactory xmlIF = XMLInputFactory.newInstance();
	    XMLStreamReader reader = xmlIF.createXMLStreamReader(instream);
	    
		// Parses the stream into a Udl with the fixed arguments false and 7 as given.
		return UdlXML.readUdlFromXMLStream(reader, false, 7);
	}
	
	
	public static final synchronized UdlDataDictionary getUdlDataDictionary()
	{
		// The instance is built once under the class lock. Later calls return the same object, or
		// null if every load attempt failed.
		if (_udlDataDictionary == null)
		{	
			DatabaseManager dm = DatabaseManager.getInstance();
			
			
			// If there is no database manager we use the data dictionary from the jar file.
			if (dm != null)
			{
				// Attempt to get the single record holding the entire data dictionary, this should 
				// always be the only UDL returned. Typically there should be onlt 1.
				Udl ddUdl = dm.executeQuery(REPOSITORY_NAME);
			
				// Check for multiple data dictionaries. If multiples exist pick the first one.
				if (ddUdl != null)
				{
					// The query result is a container. Its first child is the stored dictionary,
					// and an empty container counts as not installed.
					Iterator iter = ddUdl.elements().iterator();
					if (iter.hasNext())
					{
						ddUdl = (Udl)iter.next();
					}
					else
					{
						ddUdl = null;
					}
				}
				
				// A valid data dictionary was not found in the server.
				if (ddUdl == null)
				{
					// Attempt to load the file from the class path.
					Log.info("DataDictionary.getUdlDataDictionary[1]", "Data Dictionary is not installed, attempting to load from file.");
					
					try
					{
						// The classpath copy is posted back so the next start finds it in the
						// database.
						ddUdl = readUdlFromClasspath();
						
						// Store the new data dictionary.
						dm.postData(REPOSITORY_NAME, ddUdl);
					}
			    	catch (IOException e)
			    	{
			    		// If there is no data dictionary the system must exit.
			    		Log.error("DataDictionary.getUdlDataDictionary[1]", "ERROR: Failed to load data dictionary.  System will exit.\n" + e);
			    		// The process ends here because there is no dictionary to fall back on.
			    		System.exit(1);
			    	}
			    	catch (XMLStreamException e)
			    	{
			    		// If there is no data dictionary the system must exit.
			    		Log.error("DataDictionary.getUdlDataDictionary[1]", "ERROR: " + e.toString() + " System will exit.");
			    		System.exit(1);
			    	}
				}
				//	The server has a data dictionary installed, check to see if it the same as the dictionary 
				//  resident in the jar file.
				else
				{
					try
					{
						// The packaged file is read on every first load so its revision can be
						// compared with the stored one.
						Udl fileUdl = readUdlFromClasspath();
						String ddName = ddUdl.getName();
						String fileName = fileUdl.getName();
						String currentRev = null;
						String fileRev = null;
						
						// Check for the ability to compare revisions.
						if (ddName.equals(UDL_NAME) && fileName.equals(UDL_NAME))
						{
							Udl currentRevUdl = ddUdl.getAttribute(ATTR_REVISION_INFO);
							Udl fileRevUdl = fileUdl.getAttribute(ATTR_REVISION_INFO);
							
							// If the revision is available in both use it.
							if (currentRevUdl != null)
							{
								currentRev = currentRevUdl.getDataAsString();
							}
							
							if (fileRevUdl != null)
							{
								fileRev = fileRevUdl.getDataAsString();
							}
						}
						
						// Compare the revisions, if database version is less than file version then file version becomes the current revision.
						if (currentRev == null || CompareVersions.INSTANCE.compare(currentRev, fileRev) < 0)
						{
							Log.info("DataDictionary.getUdlDataDictionary[1]", "Updating data dictionary from version (" + currentRev + ") to (" + fileRev + ").");
							ddUdl = fileUdl;
							
							// Store the new data dictionary.
							dm.postData(REPOSITORY_NAME, ddUdl);
						}	
					}
					catch (Exception e)
					{
						// Any failure while comparing is logged and the database copy already
						// selected is kept.
						Log.exception("DataDictionary.getUdlDataDictionary[1]", e);
					}
				}
				
				
				// Build the dictionary instance from the selected data.
				try
				{
					// If construction throws, the failure is only logged and the static instance
					// stays null.
					_udlDataDictionary = new UdlDataDictionary(ddUdl);
				}
				catch (Exception e)
				{
					Log.exception("UdlDataDictionary.getUdlDataDictionary[1]", e);
				}
			}
			else
			{
				// If there is no database manager this indicates there is no server. Simply 
				// attempt to load the data data dictionary from the class path. 
	    		try
	    		{
					// Without a database manager the classpath copy is used directly and nothing
					// is stored.
					Udl fileUdl = readUdlFromClasspath();

					_udlDataDictionary = new UdlDataDictionary(fileUdl);
	    		}
	    		catch (Exception e)
	    		{
					Log.exception("UdlDataDictionary.getUdlDataDictionary[1]", e);
	    		}
			}
		}

		// Build the data dictionary cache
		buildDataDictionaryCacheIfNeeded();
		
		return _udlDataDictionary;
	}

	
	private static DataDictionaryCache _dataDictionaryCache = null;
	
	/**
	 * The cache is built only while none exists. Once built it is kept until the Udl-taking
	 * factory replaces _udlDataDictionary.
	 */
	private static void buildDataDictionaryCacheIfNeeded()
	{
		// Build the data dictionary cache
		if (_udlDataDictionary != null && _dataDictionaryCache == null)
		{
			// Flattens the alert tree into cache entries, which the non-BuildingCache lookups then
			// read without walking the tree.
			DataDictionaryEntry[] cache = (DataDictionaryEntry[]) HierarchyEntryTreeFactory.build(new TreeNodeBuilderForDataDictionary(), _udlDataDictionary);
			_dataDictionaryCache = new DataDictionaryCache(_udlDataDictionary, cache);
		}
	}
	
	/**
	 * Provides the ability attempt to set the UdlDataDictionary explicitly, this should not be in common
	 * usage but has been provided for testing / alternative usages. The static instance is replaced
	 * whenever the provided data can be loaded.
	 * 
	 * @see #getUdlDataDictionary()
	 * 
	 * @param udl Provided dictionary to perform the data dictionary set.
	 */
	public static synchronized UdlDataDictionary getUdlDataDictionary(Udl udl)
	{
		try
		{
			// The static instance is replaced only when construction succeeds. On failure the
			// previous instance is returned.
			_udlDataDictionary = new UdlDataDictionary(udl);
			_dataDictionaryCache = null;

			// Build the data dictionary cache
			buildDataDictionaryCacheIfNeeded();
		}
		catch (Exception e)
		{
			Log.exception("UdlDataDictionary.getUdlDataDictionary[2]", e);
		}
	
		return _udlDataDictionary;
	}	
	
}

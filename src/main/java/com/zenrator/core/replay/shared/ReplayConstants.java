/*
 * Replay constants grouped in nested classes. GSACommands holds the "rpl" identifier, the ";"
 * delimiter and integer codes for status, request operations and console actions. The other
 * classes hold element and attribute name strings plus integer type codes. ConfigSet declares a
 * ConfigList name and Config declares an ActionList name, the same layering the nested classes
 * follow. All values are compile-time constants, so they are read through the class names without
 * creating instances.
 */
package com.zenrator.core.replay.shared;

/**
 * Contains parameter constants used for replay
 * Sections are grouped by general commands or information sharing requests (GSACommands),
 * as well as the various configuration sets and settings.
 */
public class ReplayConstants 
{
	/*
	 * GSA Commands
	 */
	public class GSACommands
	{
		public static final String IDENTIFIER = "rpl";
		public static final String DELIMITER = ";";
		
		// Success or Failure
		public final static int SUCCESS = 0;
		/**
		 * The request operation and console action codes also start at 0, so a 0 must be read in
		 * the context of its field.
		 */
		public final static int FAILURE = 1;
		
		// Request Operations
		public static final int GET_CONFIG_SETS = 0;
		public static final int GET_CONFIG_SET = 1;
		
		// Consoles Actions	
		public static final int ACTION_INIT_INSTANCE = 0;
		/**
		 * Console action codes run from 0 to 2.
		 */
		public static final int ACTION_ACCESS_INSTANCE = 1;
		public static final int ACTION_KILL_ALL_INSTANCES_FOR_CONSOLE = 2;
	}
	
	
	/*
	 * Configuration Sets Settings
	 */
	public class ConfigSet
	{
		// ConfigSet 
		public static final String CONFIG_SETS = "ConfigSets";
		public static final String CONFIG_SET = "ConfigSet";
		/**
		 * Element names begin upper case ("ConfigSet", "ConfigList") and attribute names begin
		 * lower case ("name", "listOrder").
		 */
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String LIST_ORDER = "listOrder";
		public static final String CONFIG_LIST = "ConfigList";
	}
	
	
	/*
	 * Config Settings
	 */
	public class Config
	{
		// Config
		public static final String CONFIG = "Config";
		public static final String DISPLAY_NAME = "displayName";
		/**
		 * Same strings as ConfigSet's DESCRIPTION and LIST_ORDER, so lookups with either constant
		 * match the same attribute.
		 */
		public static final String DESCRIPTION = "description";
		public static final String CONFIG_ID = "configId";
		public static final String LIST_ORDER = "listOrder";
		public static final String ACTION_LIST = "ActionList";
		/**
		 * "ConfigId" and "configId" differ only in the case of the first letter, and String
		 * comparison by equals is case-sensitive, so they are separate keys.
		 */
		public static final String NAME_CONFIG_ID = "ConfigId";
	}
	
	
	/*
	 * Action Settings
	 */
	public class Action
	{
		// Action
		public static final String ACTION = "Action";
		public static final String ACTION_ID = "actionId";
		public static final String ALLOWED = "allowed";
		public static final String LIST_ORDER = "listOrder";
		
		public static final String NUMBER_OF_EXEC = "numberOfExecutions";
		/**
		 * A numberOfExecutions value of 0 is the unlimited marker, so 0 cannot be used as a finite
		 * count.
		 */
		public static final int NUMBER_OF_EXEC_UNLIMITED = 0;

		// Action Types
		public class ActionTypes
		{
			/**
			 * Action type codes run from 0 to 4.
			 */
			public final static int PLAY = 0;
			public final static int STOP = 1;
			public final static int PAUSE = 2;
			public final static int STATUS = 3;
			public final static int CHANGE_FIELD = 4;
		}
		
		// Data Rate
		public class DataRate
		{
			public static final String DATA_RATE = "DataRate";
			public static final String RATE_TYPE = "rateType";
			public static final String NUM_OF_ALERTS = "numOfAlerts";
			public static final String NUM_OF_SECONDS = "numOfSeconds";
			
			// Data Rate Types
			public class DataRateTypes
			{
				/**
				 * Rate type codes run from 0 to 4 and are separate from the ActionTypes codes of
				 * the same values.
				 */
				public static final int DEFINED_RATE = 0;
				public static final int UNLIMITED = 1;
				public static final int INSERTION_TIME_BASED = 2;
				public static final int DETECTION_TIME_BASED = 3;
				public static final int RAW_TIME_BASED = 4;
			}
		}
		
		public class Fields
		{
			// Fields
			public static final String FIELDS = "Fields";
			/**
			 * BuildInfo.Fields repeats the FIELDS, FIELD and ID strings but adds different
			 * attributes.
			 */
			public static final String FIELD = "Field";
			public static final String ID = "id";
			public static final String TYPE = "type";
			public static final String LABEL = "label";
			public static final String TOOLTIP = "tooltip";
		} 
	}
	
	
	/*
	 * Build Info Settings
	 */
	public class BuildInfo
	{
		// Build Info
		public static final String BUILD_INFO = "BuildInfo";

		// File Locations
		public class FileLocation
		{
			public static final String FILE_LOCATION = "ReplayFileLocation";
			public static final String PREFIX = "prefix";
			public static final String POSTFIX = "postfix";
			public static final String DIRECTORY = "directory";
		}
		
		// Time
		public class Time
		{
			public static final String TIME = "Time";
			public static final String INS_OVERWRITE = "insertionTimeOverwrite";
			public static final String DET_OVERWRITE = "detectionTimeOverwrite";
			public static final String RAW_TIME_OVERWRITE = "rawTimeOverwrite";
		}
		
		// Alert Distribution
		public class AlertDistribution
		{
			public static final String ALERT_DIST = "AlertDistribution";
			public static final String CONSOLE = "console";
			public static final String DATABASE = "database";
			public static final String WAREHOUSE = "warehouse";
			public static final String RULES = "rules";
			public static final String FORENSICDB = "forensicdb";
			public static final String RAW_STORAGE = "rawstroage";
		}
		
		// Fields
		public class Fields
		{
			// Fields
			public static final String FIELDS = "Fields";
			public static final String FIELD = "Field";
			public static final String ID = "id";
			public static final String FIELD_TO_MODIFY = "fieldToModify";
			public static final String MODIFY_TYPE = "modifyType";
			
			// Modify Types
			public class ModifyTypes
			{
				/**
				 * ALERT_DISTRIBUTION (0) is the only modify type code.
				 */
				public static final int ALERT_DISTRIBUTION = 0;
			}
		}
	}
}

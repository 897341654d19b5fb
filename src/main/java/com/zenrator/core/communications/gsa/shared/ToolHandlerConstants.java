package com.zenrator.core.communications.gsa.shared;

/**
 * Constants for use and shared by ToolHandlerClient and ToolHandlerServer.
 */
public class ToolHandlerConstants
{
   /*Define this class identifier to be used by client and server*/
   public static final String IDENTIFIER = "thl";
   /**
    * Separates fields in command strings shared by client and server.
    */
   public static final String DELIMITER = ";";

	/*possible configFile types*/
	public static final String CONFIG_TYPE_PROFILE = "profile";
	public static final String CONFIG_TYPE_MANAGER = "manager";
	public static final String CONFIG_TYPE_AGENT = "agent";

	public static final String CMD_SEND_DS_PNG = "png";			//Display stack PNG send
	public static final String CMD_SEND_EMAIL = "SEND_EMAIL";
	public static final String CMD_SEND_PAGER = "SEND_SEND_PAGER";

   /*Constants for for LoadToolUpdate()*/
   public static final String LEGACY_VERSION = "3.1.0alpha1";  
   /**
    * A version string used as a boundary for agent interface handling.
    */
   public static final String VERSION_5_AGENT_INTERFACE = "4.6.0alpha0";  
   //=========================================================================================
   
   // --- Messages destination
   public static final String MANAGER_DEST = "@localhost";
   
   // --- Messages Types ---
   public static final int GET_AVAIL_TOOLS             = 1;
   public static final int GET_DEFAULT_TOOL            = 2;
   public static final int GET_TOOL_NAME_BY_ALIAS      = 3;
   public static final int GET_LEGACY_DEFAULTS         = 4;
   public static final int SET_REMOVE_ALIAS            = 5;
   public static final int SET_REGISTER_ALIAS          = 6;
   public static final int SET_START_ALIAS             = 7;
   public static final int SET_TOOL					       = 8;
	public static final int GET_TOOL_CONFIG				    = 10;

	public static final int SET_SEND_CMD              	= 12;
	
	public static final int GET_LEGACY_CONFIG           = 13;	/*retrieve legacy version of file*/
	public static final int SET_LEGACY_CONFIG           = 14;	/*set legacy version of file*/

   public static final String LOAD_TYPE_DISK = "disk";						
   public static final String LOAD_TYPE_DATA = "data";	

   /**
    * Defined apart from the other codes but fills the gap between 8 and 10.
    */
   public static final int STOP_ALIAS                  = 9;
   public static final int GET_TOOLS_TREE			   = 15;  // get the tree structure of all the configured tools

	/**
	 * GET_CONFIG and TRIGGER_TOOL_UPDATE share the value 25, so a handler keyed by type cannot
	 * tell them apart.
	 */
	public static final int GET_CONFIG								= 25;		/*retrieve configured file.*/

	public static final int SET_TOOL_CONFIG						= 16;		/*set configured file.*/
	public static final int LOAD_TOOL_UPDATE					= 17;

	public static final int DELETE_TOOL_FROM_TREE			= 18;		/*Tool Tree Manipulation*/

	public static final int START_ALIAS                   = 19;

	public static final int GET_CONFIGURED_TOOLS_WITH_STATUS = 20;	/*retrieve all configured tool and its run time status.*/

	public static final int REQUEST_LOCK                  = 21;			/*requets the lock for a zone*/
	public static final int AQUIRE_LOCK                    = 22;			/*Lock the zone resource*/
	public static final int RELEASE_LOCK                  = 23;			/*Release the lock on a zone*/

	public static final int SEND_COMMAND                  = 24;			/*sends a command to the agent*/

	/**
	 * Shares its value with GET_CONFIG.
	 */
	public static final int TRIGGER_TOOL_UPDATE = 25;
	public static final int TRIGGER_TOOL_FILE_CLEANUP = 26;
}

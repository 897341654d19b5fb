/*
 * Gathers in one interface the string names of settings shared across the project, grouped by the
 * comments into areas, plus a few plain values: an int, a long and two default ports held as
 * strings. A name only finds a setting when its string matches exactly, because
 * ContegoCorePropertyMap.get looks up String.valueOf(key) directly. The Java constant name plays
 * no part in that lookup, and in several places it differs from the string. When adding or
 * renaming, the string value is what has to agree with the stored settings.
 */
package com.zenrator.core;

/**
 * Contego-Specific Properties that need to be made available to multiple project domains.
 *
 */
public interface ContegoConstants {
	
	//This represents the unique enterprise number for the software.
	public static final int ENTERPRISE_NUMBER = 23766;

		//MISC
	public static final String PROP_CONFIGDIR = "ConfigDir";
	public static final String PROP_CONFIGSERVERPORT = "ConfigServerPort";
	public static final String PROP_DEBUG = "Debug";
	public static final String PROP_OUTPUTLEVEL = "OutputLevel";
	public static final String PROP_LOGFILE = "LogFile";
	public static final String PROP_LOGFILETYPE = "LogFileType";
	/**
	 * The key string is "OutputLevelFile", not a LogLevel form, even though the constant says
	 * LOGLEVEL.
	 */
	public static final String PROP_LOGLEVEL_FILE = "OutputLevelFile";
	public static final String PROP_MANAGERINSTALLPORT = "ManagerInstallPort";
	public static final String PROP_MANAGERSECUREPORT = "ManagerSecurePort";
	/**
	 * SpopComm.start likewise takes the manager address, install port, secure port and NIO secure
	 * port as four separate arguments.
	 */
	public static final String PROP_NIOMANAGERSECUREPORT = "NioManagerSecurePort";
	
	
		//DATAHANDLING
	public static final String PROP_USEVERTICA = "UseDefaultDB";
	/**
	 * The key just above is named PROP_USEVERTICA but its string is "UseDefaultDB". This one keeps
	 * Vertica in its string.
	 */
	public static final String PROP_VERTICACONFIGFILE = "VerticaConfigFile";
	public static final String PROP_USEPOSTGRESQL = "UsePostgreSQL";
	public static final String PROP_POSTGRESQL = "PostgreSQL";
	public static final String PROP_PSQLACCOUNT = "PSQLAccount";
	/**
	 * Only the name of the password setting is held here, never a password. The same holds for the
	 * forensic and flow credential keys further down.
	 */
	public static final String PROP_PSQLPASSWORD = "PSQLPassword";
	public static final String PROP_FLATFILEPATH = "FlatFilePath";
	public static final String PROP_RMIPORT = "RMIPort";
	public static final String PROP_USECONSOLE = "UseConsole";
	/**
	 * The constant says CONSOLE_FLEX_BATCH, but the string looked up is "AMFAlertBatch".
	 */
	public static final String PROP_CONSOLE_FLEX_BATCH = "AMFAlertBatch";
	public static final String PROP_USECONFIGSERVER = "UseConfigServer";
	public static final String PROP_USERMI = "UseRMI";
	public static final String PROP_LOGRMI = "LogRMI";
	public static final String PROP_MANAGERADDRESS = "ManagerAddress";
	public static final String PROP_MONITORINGSERVICEADDRESS = "MonitoringServiceAddress";
	public static final String PROP_MONITORINGSERVICEINSTALLPORT = "MonitoringServiceInstallPort";
	public static final String PROP_MONITORINGSERVICESECUREPORT = "MonitoringServiceSecurePort";
	
		//POLICY
	public static final String PROP_MEMORY = "Memory";
	public static final String PROP_DEADZONE = "Deadzone";
	/**
	 * PROP_QUEUEDIR maps to the short key "Queue", and PROP_NPF_PROPERTY on the next line maps to
	 * "AlertsPerQueue", so search for these by their strings.
	 */
	public static final String PROP_QUEUEDIR = "Queue";
	public static final String PROP_NPF_PROPERTY = "AlertsPerQueue";
	public static final String PROP_MAX_SNAKE_QUEUE_FILES = "MaxSnakeQueueFiles";
	public static final String PROP_POLICY_CORR_INPUTS = "MaxCorrelationInputs";
	/**
	 * PROP_STATISTICS looks up "SystemMetrics".
	 */
	public static final String PROP_STATISTICS = "SystemMetrics";
	/**
	 * The queue size limit and the minimum free disk setting are separate keys, "QueueMaxSize" and
	 * "QueueMinDiskFree".
	 */
	public static final String PROP_QUEUE_MAX = "QueueMaxSize";
	public static final String PROP_QUEUE_MIN_DISK = "QueueMinDiskFree";
    public static final String PROP_SAFE_FASTCENTER = "SafeFastCenter";
	public static final String PROP_FAST_RESTRICT_PATTERN_FILENAMES = "RestrictPatternFilename";
	public static final String PROP_TOOLCONFIG_DUMP = "ToolconfigDump";
	/**
	 * Each of the five thread keys here drops the PROP_POLICY_ prefix from its string and ends in
	 * "Threads".
	 */
	public static final String PROP_POLICY_THTHREADS = "ThresholdThreads";
	public static final String PROP_POLICY_CORRTHREADS = "CorrelationThreads";
	public static final String PROP_POLICY_RTHREADS = "RequestThreads";
	public static final String PROP_POLICY_CRTHREADS = "ConflictThreads";
	public static final String PROP_POLICY_ATHREADS = "ActionThreads";
	public static final String PROP_POLICY_ENABLE_RULES_REGEX = "EnableRulesRegex";
	public static final String PROP_POLICY_RULES_CLEANUP_TIME = "RulesCleanupTime";
	public static final String PROP_POLICY_RULES_ENFORCE_RESPONSE_WINDOW = "EnforceResponseWindow";
	
		//SECURITY
	public static final String PROP_SECURITY_SCHEMA_FILE = "SecurityPermissionsFile";
	public static final String PROP_SECURITY_ROLES_FILE = "SecurityRolesFile";
	
		//MISCELLANEOUS FOR ALL
	public static final String PROP_POLICY_IP_CACHE_TIMEOUT = "IpCacheTimeout";
	public static final String PROP_POLICY_IP_MAINTENANCE_PERIOD = "IpMaintenancePeriod";
	/**
	 * The three heartbeat constants map to "HeartbeatDelay", "AgentTimeOut" and
	 * "AgentTimeOutCheck". Only the first string contains the word heartbeat.
	 */
	public static final String PROP_AGENT_HEART_BEAT_DELAY = "HeartbeatDelay";
	public static final String PROP_AGENT_HEART_BEAT_TIME_OUT = "AgentTimeOut";
	public static final String PROP_AGENT_HEART_BEAT_TIME_OUT_CHECK = "AgentTimeOutCheck";
	
	
		//Database Maintenance Parameters
	public static final String PROP_RTM_FORCED_ROTATE_COUNT = "RTM_ForcedRotateCount";
	/**
	 * "RtmCheckCountDB" and "RtmCheckCountDBWH" differ only by the trailing WH. The forced rotate
	 * key above is written "RTM_ForcedRotateCount", with capitals and an underscore.
	 */
	public static final String PROP_RTM_CHECK_COUNT_DB = "RtmCheckCountDB";
	public static final String PROP_RTM_CHECK_COUNT_DBWH = "RtmCheckCountDBWH";
	public static final String PROP_MSSQL_FREE_SPACE_WARNING_PCT = "MSSQLfreeSpaceWarningPct";
	
	/**
	 * The constant says MAXINSTALLTRIES, but its string is "AgentInstallAttempts".
	 */
	public static final String PROP_MAXINSTALLTRIES = "AgentInstallAttempts";
	
		//REPLAY
	public static final String PROP_REPLAY_USER = "ReplayUser";
	public static final String PROP_REPLAY_ENABLED = "ReplayEnabled";
	public static final String PROP_REPLAY_RAW_DATA_SERVER = "ReplayRawDataServer";
	
		//DATASPACE
	public static final String PROP_DATA_SPACE_BATCH_SIZE = "DataSpaceBatchSize";
	/**
	 * Besides the UseDataSpace switch and its batch, time limit and read stop keys, this group
	 * holds forensic database keys whose strings all start with "Forensic", plus the Splunk server
	 * key.
	 */
	public static final String PROP_DATA_SPACE_POST_TIME_LIMIT = "DataSpacePostTimeLimit";
	public static final String PROP_USE_DATA_SPACE = "UseDataSpace";
	public static final String PROP_DATA_SPACE_READ_HARD_STOP = "DataSpaceReadHardStop";
	public static final String PROP_DATA_SPACE_FORENSIC_PASSWORD = "ForensicPassword";
	public static final String PROP_DATA_SPACE_FORENSIC_USERNAME =  "ForensicUsername";
	public static final String PROP_DATA_SPACE_FORENSIC_URL = "ForensicUrl";
	public static final String PROP_MAX_RECORDS_RETURNABLE = "MaxRecordsReturnable";
	public static final String PROP_FORENSIC_DB_NUM_TABLES = "ForensicDBNumberOfTables";
	public static final String PROP_FORENSIC_DB_ROTATION_TIME = "ForensicDBRotationTime";
	public static final String PROP_FORENSIC_DB_MAINTENANCE_CHECK = "ForensicDBMaintenanceCheckTime";
	public static final String PROP_DATA_SPACE_SPLUNK_URL = "SplunkServerUrl";


		//ui/console comms
	public static final String PROP_COMMAND_CHANNEL_TIMEOUT = "CommandChannelTimeout";
	public static final String PROP_COMMAND_CHANNEL_THROTTLE = "CommandChannelThrottle";


	public static final String PROP_WRITE_ALERTRELATIONSDB = "DBWriteAlertRelations";
	/**
	 * COMMIT_FREQUENCY and COMM_QUEUE_SLEEP_TIME lack the PROP_ prefix, but like the rest they are
	 * key strings, "DBCommitFrequency" and "ComQueueSleepTime".
	 */
	public static final String COMMIT_FREQUENCY = "DBCommitFrequency";
	public static final String COMM_QUEUE_SLEEP_TIME = "ComQueueSleepTime";
    /**
     * This is a long value of 250, not a key. Apart from ENTERPRISE_NUMBER, it is the only
     * constant of a numeric type in this interface.
     */
    public static final long DEFAULT_SLEEP = 250L;  
	
	
	 //---------------------- ALERT QUEUE CONFIG --------------------------
	public static final String PROP_DBALERTQUEUE_INCOMING_CAPACITY = "DBAlertQueueIncomingCountCapacity";
	/**
	 * The DB, DBWS and COM groups start each string with their own prefix, followed by a shared
	 * suffix such as "MinMemAllocKB" or "MaxHeadFilesToBuffer".
	 */
	public static final String PROP_DBALERTQUEUE_MIN_MEM_ALLOC_KB = "DBAlertQueueMinMemAllocKB";
    public static final String PROP_DBALERTQUEUE_MAX_MEM_ALLOC_KB = "DBAlertQueueMaxMemAllocKB";
    public static final String PROP_DBALERTQUEUE_BURST_SIZE_KB = "DBAlertQueueBurstSizeKB";
    public static final String PROP_DBALERTQUEUE_DEBOUNCE_SIZE_KB = "DBAlertQueueDebounceSizeKB";
    public static final String PROP_DBALERTQUEUE_FILE_SIZE_KB = "DBAlertQueueFileSizeKB";
    public static final String PROP_DBALERTQUEUE_MAX_DISK_KB = "DBAlertQueueMaxDiskKB";
    public static final String PROP_DBALERTQUEUE_MAX_HEADFILESTOBUFFER = "DBAlertQueueMaxHeadFilesToBuffer";
    /**
     * Status keys leave AlertQueue out of the string, so this is "DBStatusDirectory" rather than a
     * DBAlertQueue form. The DBWS and COM groups do the same.
     */
    public static final String PROP_DBALERTQUEUE_STATUS_DIRECTORY = "DBStatusDirectory";
    public static final String PROP_DBALERTQUEUE_STATUS_INTERVAL = "DBStatusInterval";
    public static final String PROP_DBALERTQUEUE_STATUS_LOG = "DBStatusLog";
    /**
     * The DB and DBWS groups each end with a commit delay key, but the COM group has none.
     */
    public static final String PROP_DBALERTQUEUE_COMMIT_DELAY_SECONDS = "DBCommitDelaySeconds";
    
    public static final String PROP_DBWSALERTQUEUE_INCOMING_CAPACITY = "DBWSAlertQueueIncomingCountCapacity";
    public static final String PROP_DBWSALERTQUEUE_MIN_MEM_ALLOC_KB = "DBWSAlertQueueMinMemAllocKB";
    public static final String PROP_DBWSALERTQUEUE_MAX_MEM_ALLOC_KB = "DBWSAlertQueueMaxMemAllocKB";
    public static final String PROP_DBWSALERTQUEUE_BURST_SIZE_KB = "DBWSAlertQueueBurstSizeKB";
    public static final String PROP_DBWSALERTQUEUE_DEBOUNCE_SIZE_KB = "DBWSAlertQueueDebounceSizeKB";
    public static final String PROP_DBWSALERTQUEUE_FILE_SIZE_KB = "DBWSAlertQueueFileSizeKB";
    public static final String PROP_DBWSALERTQUEUE_MAX_DISK_KB = "DBWSAlertQueueMaxDiskKB";
    public static final String PROP_DBWSALERTQUEUE_MAX_HEADFILESTOBUFFER = "DBWSAlertQueueMaxHeadFilesToBuffer";
    public static final String PROP_DBWSALERTQUEUE_STATUS_DIRECTORY = "DBWSStatusDirectory";
    public static final String PROP_DBWSALERTQUEUE_STATUS_INTERVAL = "DBWSStatusInterval";
    public static final String PROP_DBWSALERTQUEUE_STATUS_LOG = "DBWSStatusLog";
    public static final String PROP_DBWSALERTQUEUE_COMMIT_DELAY_SECONDS = "DBWSCommitDelaySeconds";
    
    /**
     * The constants say COMAGENTQUEUE, while their strings say COMAlertQueue.
     */
    public static final String PROP_COMAGENTQUEUE_INCOMING_CAPACITY = "COMAlertQueueIncomingCountCapacity";
    public static final String PROP_COMAGENTQUEUE_MIN_MEM_ALLOC_KB = "COMAlertQueueMinMemAllocKB";
    public static final String PROP_COMAGENTQUEUE_MAX_MEM_ALLOC_KB = "COMAlertQueueMaxMemAllocKB";
    public static final String PROP_COMAGENTQUEUE_BURST_SIZE_KB = "COMAlertQueueBurstSizeKB";
    public static final String PROP_COMAGENTQUEUE_DEBOUNCE_SIZE_KB = "COMAlertQueueDebounceSizeKB";
    public static final String PROP_COMAGENTQUEUE_FILE_SIZE_KB = "COMAlertQueueFileSizeKB";
    public static final String PROP_COMAGENTQUEUE_MAX_DISK_KB = "COMAlertQueueMaxDiskKB";
    public static final String PROP_COMAGENTQUEUE_MAX_HEADFILESTOBUFFER = "COMAlertQueueMaxHeadFilesToBuffer";
    public static final String PROP_COMAGENTQUEUE_STATUS_DIRECTORY = "COMStatusDirectory";
    public static final String PROP_COMAGENTQUEUE_STATUS_INTERVAL = "COMStatusInterval";
    public static final String PROP_COMAGENTQUEUE_STATUS_LOG = "COMStatusLog";
    
    // Netflow properties
  	public static final String PROP_FLOW_DB_URL = "FlowUrl";
  	public static final String PROP_FLOW_DB_USER = "FlowUsername";
  	public static final String PROP_FLOW_DB_PW = "FlowPassword";
  	public static final String PROP_FLOW_DB_NAME = "FlowDatabaseName";
  	/**
  	 * PROP_FLOW_ENABLE looks up "NetFlowActive", not a Flow-prefixed key like the four above.
  	 */
  	public static final String PROP_FLOW_ENABLE = "NetFlowActive";
    
    public static final String PROP_AGENTLOWPORT = "AgentLowPort";
    public static final String PROP_AGENTHIGHPORT = "AgentHighPort";
    /**
     * Unlike the keys around them, these two are values: port numbers 37893 and 37896 held as
     * strings, paired by name with the AgentLowPort and AgentHighPort keys. The low default is
     * smaller than the high one, and both need parsing before numeric use.
     */
    public static final String PROP_DEFAULT_AGENTLOWPORT = "37893";
    public static final String PROP_DEFAULT_AGENTHIGHPORT = "37896";
    
    
    //NIO COMMUNICATION PROPERTIES 
    
    public static final String PROP_NIO_CONNECTION_TIMEOUT = "NIOConnectionTimeout";
    public static final String PROP_NIO_OUTPUTPENDING_QUEUE_SIZE = "NIOOutputPendingQueueSize";
    public static final String PROP_NIO_OUTPUTPENDING_THRESHOLD_SIZE = "NIOOutputPendingThresholdSize";
    public static final String PROP_NIO_SOCKET_RESPONSE_TIMOUT = "NIOSocketResponseTimeout";
    
    
    public static final String PROP_NIO_SEND_SOCEKT_BUFFER_SIZE = "NIOSendSocketBufferSize";
    public static final String PROP_NIO_RECEIVE_SOCEKT_BUFFER_SIZE = "NIOReceiveSocketBufferSize";
    
    
    /**
     * These are two enable keys, one per channel. The command channel also has the timeout and
     * throttle keys listed under ui/console comms.
     */
    public static final String PROP_COMMAND_CHANNEL_ENABLED = "CommandChannelEnabled";
    public static final String PROP_PRIORITY_CHANNEL_ENABLED = "PriorityChannelEnabled";
	
	
	
	
}

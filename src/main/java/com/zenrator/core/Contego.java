/*
 * Abstract base shared by the manager and agent processes, holding the global property set, the
 * process role flags and a singleton set by the first instance built. The constructor records the
 * role, hands the alert listener to UAIDGenerator, registers the property map with a callback that
 * saves properties to disk, and refreshes configuration files. Startup is sequenced with
 * MutableMutex flags: the database step signals mutDatabase, the tools thread waits for it and
 * then signals mutTools, and startReaders waits for mutTools (and for mutRules on the manager)
 * before FastCenter starts its readers. Static helpers parse command-line options into Properties,
 * print or store properties, and the SIGTERM handler saves FastCenter state and exits.
 */
package com.zenrator.core;

import com.zenrator.core.communications.common.comminfo.CommInfoInterface;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.core.communications.common.lmi.RawDataAbstract;
import com.zenrator.core.communications.common.query.DataRequestManager;
import com.zenrator.core.communications.common.query.DataResponseManager;
import com.zenrator.core.datacenter.AlertValidator;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.puma.util.UAIDGenerator;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.PumaProperties;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.core.Unsecurable;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 *  Base class for the manager and agent processes.
 */
public abstract class Contego implements Runnable, SignalHandler, CvsVersionInterface, Unsecurable {

    /**
     * Returns the fixed CVSVERSION constant, built once when the class loads.
     */
    @Override
    public CvsInfo version() {
        return CVSVERSION;
    }
    protected boolean debugMode = true;
    /**
     * Static and empty until setupConfigDir succeeds; initDatabases uses it as the fallback when
     * FlatFilePath is not set.
     */
    protected static String configDir = "";
    /**
     * Set only by the -showproperties option; showProperties prints and exits only when it is
     * true.
     */
    protected static boolean showProps = false;
    /**
     * Startup flags, each starting false; waitFor blocks on one until signalCompleted sets it
     * true. The database flag gates the tools thread, and the tools flag gates startReaders.
     */
    protected MutableMutex mutDatabase = new MutableMutex();
    /**
     * Signalled by startReaders when the process is not the manager.
     */
    protected MutableMutex mutCommunications = new MutableMutex();
    /**
     * Waited on by startReaders on the manager only, so it must be signalled before the manager's
     * readers can start.
     */
    protected MutableMutex mutRules = new MutableMutex();
    /**
     * Signalled by the tools thread in loadTools once FAST is configured; startReaders blocks on
     * it in both roles.
     */
    protected MutableMutex mutTools = new MutableMutex();
    /**
     * Static and null until assigned; its value at construction is handed to the property map, and
     * storeProperties resolves it, where new File(null) would throw NullPointerException.
     */
    protected static String _propertiesPath = null;
    // Temporary accessor to the request manager.
    protected DataRequestManager _dataRequestMgr = null;
    // Temporary accessor to the response manager.
    protected DataResponseManager _dataResponseMgr = null;
    /**
     * Static role flags written by the constructor as exact opposites; every construction
     * overwrites them, even when the singleton is not replaced.
     */
    private static boolean _isManager;
    private static boolean _isAgent;

    public static String getPropertiesPath() {
        return _propertiesPath;
    }

    /**
     * Used as the comment line of the stored properties file; the millisecond timestamp makes each
     * saved header differ.
     */
    public static String getPropertiesHeader() {
        return "ZenraTor Properties " + System.currentTimeMillis();
    }
    /**
     * Creates a new Contego.
     */
    protected Contego(boolean managerExecution) {
        // The role is set first so that isManager and isAgent answer correctly for the rest of
        // construction, including updateConfigurationFiles.
        _isManager = managerExecution;
        _isAgent = !_isManager;
        Log.getInstance().setRelease(VERSION);
        // The class lock makes the first constructed instance the singleton; later instances leave
        // _instance unchanged.
        synchronized (Contego.class) {
            if (_instance == null) {
                _instance = this;
            }
        }

        // Set the alert listener method that will receive any new alerts posted by the UAIDGenerator during a synchronization operation.
        UAIDGenerator.createInstance(RULES_LISTENER);

        // Create the available properties map; the callback stores the properties to the config file.
        ContegoCorePropertyMap.createInstance( properties, managerExecution, _propertiesPath, new Callable<Void>(){
            // Runs whenever the property map asks for persistence, writing Contego.properties
            // through storeProperties; any IOException propagates to the map's caller.
            public Void call() throws Exception {
                storeProperties();
                return null;
            }}
         );
        // The properties may require updated configuration files, so update those before we get going...
        updateConfigurationFiles();

    }

    /**
     * Return the Contego instance
     */
    public final static Contego getInstance() {
        // Returns the first Contego constructed, or null if none has been built yet.
        return _instance;
    }

    // Blocks until the mutex has been signalled as completed.
    protected void waitFor(MutableMutex mutex) {
        // The check and the wait happen under the mutex's own monitor, so a signal sent before the
        // wait is seen through the flag and the call returns at once. An interrupt is logged and
        // the method returns without the flag being set.
        synchronized (mutex) {
            if (!mutex.getValue()) {
                try {
                    mutex.wait();
                } catch (InterruptedException ex) {
                    Log.exception(LOG_MODULE, ex);
                }
            }
        }
    }

    /**
     * Setting the flag and calling notifyAll under the same monitor wakes every waiter, and
     * because the flag stays true, later waitFor calls return immediately.
     */
    protected void signalCompleted(MutableMutex mutex) {
        synchronized (mutex) {
            mutex.setValue(true);
            mutex.notifyAll();
        }
    }

    protected void initDatabases() {
        Log.status(LOG_MODULE, "Initializing database");
        // Both paths come from FlatFilePath, falling back to configDir; for example FlatFilePath
        // "/opt/z" gives the config file "/opt/z/database_cfg.xml" with root "/opt/z".
        String basePath = properties.getProperty(PROP_FLATFILEPATH, configDir);
        String configFile = basePath + "/database_cfg.xml";
        String rootPath   = properties.getProperty(PROP_FLATFILEPATH, configDir);

        DatabaseManager dm = DatabaseManager.start(configFile, rootPath);
        // A null manager means startup cannot continue, so the process exits with status 1.
        if (dm == null) {
            Log.error(LOG_MODULE, "Catastrophic Failure: Database Manager Initialization Failed, Shutting Down...");
            System.exit(1);
        }

        // Only the agent signals mutDatabase here; on the manager, the tools thread in loadTools
        // keeps waiting until mutDatabase is signalled elsewhere.
        if (isAgent()) // Only set this flag as complete for the agent
        {
            Log.status(LOG_MODULE, "Database Initialized");
            signalCompleted(mutDatabase);
        }
    }

    public static boolean isManager() {
        return _isManager;
    }

    public static boolean isAgent() {
        return _isAgent;
    }
    /**
     * Package-private hook that subclasses implement to set up logging.
     */
    abstract void initLog();

    /**
     * Catches unix signals; on SIGTERM saves the FastCenter state and shuts down.
     *
     * @param sig
     */
    public void handle(Signal sig) {
        // Every signal is logged at debug level 4, but only SIGTERM triggers a shutdown.
        Log.debug("Signals", "Caught " + sig.toString() + " (" + sig.getNumber() + ")", 4);
        if (sig.toString().equals("SIGTERM")) {
            FastCenter fc = FastCenter.getInstance();
            // FastCenter state is saved before the raw data center is shut down, and the process
            // then exits with -1, which Unix reports as status 255.
            fc.saveState();
            shuttingDown();
            Log.status(LOG_MODULE, "ZenraTor has been stopped");
            System.exit(-1);

        }

    }
    /**
     * Shuts down the raw data center.
     */

    protected void shuttingDown() {
        // Skips the shutdown when the subclass has no raw data center.
        RawDataAbstract rd = getRawDataCenter();
        if (rd != null) {
            rd.shutDown();
        }
    }

    /**
     * Empty hook; subclasses may override it, and nothing in this class calls it.
     */
    protected void postAlert(Alert alert) {
    }
    /**
     * Instance field initialized before the constructor body runs, so it is already non-null when
     * the constructor passes it to UAIDGenerator; each alert goes to the subclass's sendToRules.
     */
    public final AlertListener RULES_LISTENER = new AlertListener() {

        @Override
        public void postAlert(Alert a) {
            sendToRules(a);
        }
    };
    /**
     * Allows a module that implements the alert listener interface to send alerts to the rules
     */
    public abstract void sendToRules(Alert a);

    protected void loadTools() {
        // Tool setup runs on a ThreadCenter thread so the caller is not blocked while the database
        // step completes.
        Thread troot = ThreadCenter.getInstance().newThread("Initialize Tools", new Runnable() {

            @Override
            public void run() {

                // NewToolApi and FAST configuration require the database, so this thread blocks
                // until mutDatabase is signalled.
                waitFor(mutDatabase);

                Log.status(Contego.LOG_MODULE, "Initializing ToolAPI");
                NewToolApi.getInstance();
                FastCenter fc = FastCenter.getInstance();
                Log.status(Contego.LOG_MODULE, "Initializing FAST");
                fc.configureFastCenter();

                // Releases startReaders, which waits on mutTools in both roles.
                signalCompleted(mutTools);
            }
        });

        troot.start();
    }
    // startReaders may be called more than once
    private volatile boolean startReadersCalled = false;

    /**
     * The first call does the work; later calls return at once because the volatile flag is set
     * before any blocking wait.
     */
    public void startReaders() {
        // ensure the readers are started only once
        if (startReadersCalled) {
            return;
        }
        startReadersCalled = true;

        // The agent marks communications ready itself, while the manager must wait for its rules
        // flag; both roles then wait for the tools thread, so readers start only after FAST is
        // configured.
        if (!isManager())
        {
            signalCompleted(mutCommunications);
        } else {
            waitFor(mutRules);
        }
        waitFor(mutTools);

        FastCenter.getInstance().startupReaders();
    }

    public static int getRccPort() {
        try {
            // Reads RMIPort with default "10009"; a non-numeric value such as "abc" throws
            // NumberFormatException, which is caught here and also yields 10009.
            return Integer.parseInt(properties.getProperty(PROP_RMIPORT, "10009"));
        } catch (Exception ex) {
            return 10009; // default
        }
    }

    protected void setupConfigDir(String newConfigDir) {
        // An existing directory is used as is; otherwise one level is created with File.mkdir,
        // which does not create missing parents. A path naming an existing regular file fails
        // mkdir and logs an error.
        File configDirFile = new File(newConfigDir);
        if (configDirFile.exists() && configDirFile.isDirectory()) {
            configDir = newConfigDir;
        } else {
            Log.info(LOG_MODULE, "Creating config dir: " + newConfigDir);
            if (configDirFile.mkdir()) {
                configDir = newConfigDir;
            } else {
                Log.error(LOG_MODULE, "Couldn't Create Dir");
            }
        }
        // set COM manager directory
        ComConstants.COM_MANAGER = configDir;
        // set UAIDGenerator path
        UAIDGenerator.getInstance().setUpInstance(configDir);
    }

    public static String getConfigDir() {
        return configDir;
    }

    //-------------------------------------------------------------------------------------------
    //--- Command Line Processing
    //-------------------------------------------------------------------------------------------
    protected static Vector getCommandLineHelp() {
        // These lines are printed, one per line, when the -? option is given.
        Vector v = new Vector();

        v.add(" -conf < file> => Read configuration from a files");
        v.add(" -lf < file>   => Log output to a plaintext file");
        v.add(" -lx < file>   => Log output to an xml file");
        v.add(" -normi       => Do not load the rmi server");
        v.add(" -cs          => Load the old-style config server");
        v.add(" -man <addr>  => Set the manager address (Agent only)");
        v.add(" -mip <port>  => Set the manager install port");
        v.add(" -msp <port>  => Set the manager secure port");
        v.add(" -showproperties => Show the property variables and its respective values");

        return v;
    }

    protected static Properties parseCommandLine(String[] args) {
        Properties props = new Properties();
        Vector v;
        // Declared outside the loop so the outer catch can report which argument index failed.
        int i = 0;
        try {
            for (i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-?")) {
                    System.out.println("ZenraTor command line options:");
                    v = getCommandLineHelp();
                    for (int j = 0; j < v.size(); j++) {
                        System.out.println((String) v.get(j));
                    }
                    // Help output ends the process with status 0, skipping any options that
                    // follow.
                    System.exit(0);
                } else if (args[i].equalsIgnoreCase("-conf")) {
                    try {
                        i++;
                        // The file's settings are merged into the parsed props. A missing
                        // argument throws at args[i] and is caught below.
                        props.putAll(loadProperties(args[i]));
                        Log.info(LOG_MODULE, "Loading configuration settings from file: " + args[i]);
                    } catch (IndexOutOfBoundsException ioobe) {
                        Log.error(LOG_MODULE, "No file name passed to -conf option, parameter ignored");
                    } catch (Exception ex) {
                        // Any other load failure is logged, and parsing continues with the next
                        // argument.
                        Log.error(LOG_MODULE, "Error loading configuration file" + args[i]);
                    }
                } else if (args[i].equalsIgnoreCase("-lf")) {
                    // Both -lf and -lx write LogFile and LogFileType, so whichever appears last
                    // wins.
                    props.setProperty("LogFileType", "File");
                    i++;
                    // A missing value throws ArrayIndexOutOfBoundsException, which the outer catch
                    // handles, so parsing stops and the options read so far are returned without
                    // calling showProperties.
                    props.setProperty("LogFile", args[i]);
                    Log.info(LOG_MODULE, "Setting output to plaintext log file: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-lx")) {
                    props.setProperty("LogFileType", "XML");
                    i++;
                    props.setProperty("LogFile", args[i]);
                    Log.info(LOG_MODULE, "Setting output to xml log file: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-normi")) {
                    props.setProperty("UseRMI", "False");
                    Log.info(LOG_MODULE, "Preventing loading of RMI configuration system.");
                } else if (args[i].equalsIgnoreCase("-cs")) {
                    props.setProperty("UseConfigServer", "True");
                    Log.info(LOG_MODULE, "Forcing loading of the config-server configuration system.");
                } else if (args[i].equalsIgnoreCase("-man")) {
                    i++;
                    props.setProperty("ManagerAddress", args[i]);
                    Log.info(LOG_MODULE, "Using manager address: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-mip")) {
                    i++;
                    props.setProperty("ManagerInstallPort", args[i]);
                    Log.info(LOG_MODULE, "Using manager install port: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-msp")) {
                    i++;
                    props.setProperty("ManagerSecurePort", args[i]);
                    Log.info(LOG_MODULE, "Using manager secure port: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-nmsp")) {
                    i++;
                    props.setProperty("NioManagerSecurePort", args[i]);
                    Log.info(LOG_MODULE, "Using nio manager secure port: " + args[i]);
                } else if (args[i].equalsIgnoreCase("-showproperties")) {
                    // Only records the flag; the printing happens after the loop.
                    showProps = true;
                } else {
                    // Unknown options are logged and skipped; parsing goes on.
                    Log.info(LOG_MODULE, "Unrecognized command line option: " + args[i]);
                }

            }
            // This runs after the whole loop, so -showproperties takes effect whatever its
            // position. It prints the global properties with the parsed props over them, and then
            // exits.
            showProperties(props);
        } catch (Exception ex) {
            // Reports the index reached, which equals args.length when the last option lacked its
            // value.
            Log.error(LOG_MODULE, "Command-line parameter error, parameter #" + i);
        }
        
        return props;
    }

    //-------------------------------------------------------------------------------------------
    //--- File operations
    //-------------------------------------------------------------------------------------------
    protected static Properties loadProperties(String filename) throws Exception {
        // Any open or parse failure propagates to the caller; the -conf branch catches it and logs
        // it.
        java.io.FileInputStream fis = new java.io.FileInputStream(filename);
        Properties props = new Properties();
        props.load(fis);
        fis.close();
        return props;
    }

    protected static void showProperties(Properties p) {
        // No-op unless -showproperties was given.
        if(showProps == true){
            Properties all = new Properties();
            all.putAll(properties);
            // The parsed options are applied after the globals, so command-line values override
            // matching global keys.
            all.putAll(p);
            Object[] objs = all.keySet().toArray();
            // Sorting the keys relies on them being mutually comparable, as String keys are.
            Arrays.sort(objs);
            for (int i = 0; i < objs.length; i++) {
                Object value = all.get(objs[i]);
                // Non-String keys and values are printed with their class name in front, so the
                // values stored in PumaProperties show their type.
                String s = (objs[i] instanceof String) ? (String) objs[i] : objs[i].getClass().getName() + " : " + objs[i].toString();
                String t = (value instanceof String) ? (String) value : value.getClass().getName() + " : " + value.toString();
                System.out.println("Property: " + s + " value: " + t);
            }
            // Showing properties always ends the process with status 0.
            System.exit(0);
        }
    }

    public static boolean getDebug() {
        String debugProp = properties.getProperty(Contego.PROP_DEBUG);
        if (debugProp == null) {
            return false;
        }
        // Trimmed and case-insensitive: " TRUE " gives true, a missing key gives false, and any
        // other text gives false.
        return debugProp.trim().toLowerCase().equals("true");
    }

    //-------------------------------------------------------------------------------------------
    //--- Purists would agree this shouldn't be here...
    //-------------------------------------------------------------------------------------------
    protected class MutableMutex {

        private boolean value;

        public MutableMutex() {
            this.value = false;
        }

        /**
         * Starting with true makes waitFor return immediately on this mutex.
         */
        public MutableMutex(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    /**
     * Gets the current OS signature
     */
    public static final String getOsSignature() {
        // Joins name, version and architecture with semicolons, for example "Linux;5.4.0;amd64".
        String sig = System.getProperty("os.name") + ";"
                + System.getProperty("os.version") + ";"
                + System.getProperty("os.arch");
        return sig;
    }

    /**
     * Saves the current properties to a config file.
     */
    public static void storeProperties() throws IOException {
        String propertiesFile = getPropertiesPath();
        // Resolving to an absolute file gives a parent directory even for a bare relative name, so
        // the temp file is created beside the target.
        File dst = new File(propertiesFile).getAbsoluteFile();
        // A temp file in the same directory keeps the later rename on one filesystem; for
        // "zen.properties" the temp name has the form "zen.properties<digits>.tmp".
        File src = File.createTempFile(dst.getName(), ".tmp", dst.getParentFile());

        FileOutputStream wr = new FileOutputStream(src);
        // Properties.store writes the header as a comment line, followed by a date comment line
        // and then the entries.
        Contego.properties.store(wr, getPropertiesHeader());
        wr.close();
        // The target is deleted first because File.renameTo can fail when the destination already
        // exists on some platforms.
        dst.delete();
        if (!src.renameTo(dst)) {
            throw new IOException("Failed to rename file to " + dst.getAbsolutePath());
        }
    }

    /**
     * Temporary accessor to DataRequestManager
     */
    public DataRequestManager getRequestManager() {
        // Returns null unless a subclass has assigned _dataRequestMgr.
        return _dataRequestMgr;
    }

    /**
     * Temporary accessor to DataResponseManager
     */
    public DataResponseManager getResponseManager() {
        // Returns null unless a subclass has assigned _dataResponseMgr.
        return _dataResponseMgr;
    }

    public abstract LogManagementRegistryClient getLogManagementClient();

    /**
     * May return null; shuttingDown checks for this before shutting it down.
     */
    public abstract RawDataAbstract getRawDataCenter();

    public abstract AlertValidator getAlertValidator();

    public abstract CommInfoInterface getCommInfo();

    /**
     * Redeclared abstract from Runnable, so each subclass supplies its own main loop.
     */
    public abstract void run();

    protected abstract String getCypheredProperty(String property);

    /**
     * Called from the base constructor, so implementations must not depend on the subclass's own
     * initialized fields.
     */
    protected abstract void updateConfigurationFiles();
    /**
     * Module tag passed to every Log call in this class, including the tools thread.
     */
    protected static final String LOG_MODULE = "Contego";
    /**
     * Passed to Log.setRelease in the constructor.
     */
    public static final String VERSION = "5.3.1";
    public static final String BUILD_VERSION = "[release]";
    public final static int ENTERPRISE_NUMBER = 23766;
    public final static CvsInfo CVSVERSION = new CvsInfo("$Id: Contego.java 24763 2011-09-28 23:54:35Z builduser $");
    /**
     * Assigned once, under the class lock, by the first constructor call.
     */
    private static Contego _instance = null;
    // --- Configuration Parameters ---
    public static final PumaProperties properties = new PumaProperties();
    public static final String PROP_CONFIGDIR = "ConfigDir";
    public static final String PROP_CONFIGSERVERPORT = "ConfigServerPort";
    /**
     * Read by getDebug, which treats only the text "true" as enabled.
     */
    public static final String PROP_DEBUG = "Debug";
    public static final String PROP_OUTPUTLEVEL = "OutputLevel";
    /**
     * Set by the -lf and -lx options.
     */
    public static final String PROP_LOGFILE = "LogFile";
    public static final String PROP_LOGFILETYPE = "LogFileType";
    public static final String PROP_LOGLEVEL_FILE = "OutputLevelFile";
    /**
     * Set by the -mip option; the next two keys are set by -msp and -nmsp.
     */
    public static final String PROP_MANAGERINSTALLPORT = "ManagerInstallPort";
    public static final String PROP_MANAGERSECUREPORT = "ManagerSecurePort";
    public static final String PROP_NIOMANAGERSECUREPORT = "NioManagerSecurePort";
    public static final String PROP_CONSOLE_COMMUNICATION_TIMEOUT_MAX_SECONDS = "consoleCommunicationTimeoutMaxSeconds";
	/**
	 * Default value of 300 seconds for the console timeout key above.
	 */
	public static final int PROP_CONSOLE_COMMUNICATION_TIMEOUT_MAX_SECONDS_DEFAULT = 300;
    public static final String PROP_USEVERTICA = "UseDefaultDB";
    public static final String PROP_VERTICACONFIGFILE = "VerticaConfigFile";
    public static final String PROP_USEPOSTGRESQL = "UsePostgreSQL";
    public static final String PROP_POSTGRESQL = "PostgreSQL";
    public static final String PROP_PSQLACCOUNT = "PSQLAccount";
    public static final String PROP_PSQLPASSWORD = "PSQLPassword";
    /**
     * Read by initDatabases to locate database_cfg.xml; configDir is used when it is absent.
     */
    public static final String PROP_FLATFILEPATH = "FlatFilePath";
    /**
     * Read by getRccPort, which falls back to 10009.
     */
    public static final String PROP_RMIPORT = "RMIPort";
    public static final String PROP_USECONSOLE = "UseConsole";
    public static final String PROP_CONSOLE_FLEX_BATCH = "AMFAlertBatch";
    /**
     * Set to "True" by the -cs option; the next key is set to "False" by -normi.
     */
    public static final String PROP_USECONFIGSERVER = "UseConfigServer";
    public static final String PROP_USERMI = "UseRMI";
    public static final String PROP_LOGRMI = "LogRMI";
    /**
     * Set by the -man option.
     */
    public static final String PROP_MANAGERADDRESS = "ManagerAddress";
    public static final String PROP_MONITORINGSERVICEADDRESS = "MonitoringServiceAddress";
    public static final String PROP_MONITORINGSERVICEINSTALLPORT = "MonitoringServiceInstallPort";
    public static final String PROP_MONITORINGSERVICESECUREPORT = "MonitoringServiceSecurePort";
    public static final String PROP_MEMORY = "Memory";
    public static final String PROP_DEADZONE = "Deadzone";
    public static final String PROP_QUEUEDIR = "Queue";
    public static final String PROP_NPF_PROPERTY = "AlertsPerQueue";

    public static final String PROP_MAX_SNAKE_QUEUE_FILES = "MaxSnakeQueueFiles";
    public static final String PROP_POLICY_CORR_INPUTS = "MaxCorrelationInputs";
    public static final String PROP_STATISTICS = "SystemMetrics";
    public static final String PROP_QUEUE_MAX = "QueueMaxSize";
    public static final String PROP_QUEUE_MIN_DISK = "QueueMinDiskFree";
    public final static String PROP_SAFE_FASTCENTER = "SafeFastCenter";
    public final static String PROP_FAST_RESTRICT_PATTERN_FILENAMES = "RestrictPatternFilename";
    /**
     * Property Tools:ToolconfigDump
     */
    public static final String PROP_TOOLCONFIG_DUMP = "ToolconfigDump";
    public static final String PROP_POLICY_THTHREADS = "ThresholdThreads";
    public static final String PROP_POLICY_CORRTHREADS = "CorrelationThreads";
    public static final String PROP_POLICY_RTHREADS = "RequestThreads";
    public static final String PROP_POLICY_CRTHREADS = "ConflictThreads";
    public static final String PROP_POLICY_ATHREADS = "ActionThreads";
    public static final String PROP_POLICY_ENABLE_RULES_REGEX = "EnableRulesRegex";
    public static final String PROP_POLICY_RULES_CLEANUP_TIME = "RulesCleanupTime";
    public static final String PROP_POLICY_RULES_ENFORCE_RESPONSE_WINDOW = "EnforceResponseWindow";
    /**
     * Property Security:Security Schema Resource Path
     */
    public static final String PROP_SECURITY_SCHEMA_FILE = "SecurityPermissionsFile";
    public static final String PROP_SECURITY_ROLES_FILE = "SecurityRolesFile";
    public static final String PROP_POLICY_IP_CACHE_TIMEOUT = "IpCacheTimeout";
    public static final String PROP_POLICY_IP_MAINTENANCE_PERIOD = "IpMaintenancePeriod";
    /**
     * Property Agent:Heart Beat Delay
     */
    public static final String PROP_AGENT_HEART_BEAT_DELAY = "HeartbeatDelay";
    /**
     * Property Agent:Agent Timeout
     */
    public static final String PROP_AGENT_HEART_BEAT_TIME_OUT = "AgentTimeOut";
    /**
     * Property Security: Agent Time out Check
     */
    public static final String PROP_AGENT_HEART_BEAT_TIME_OUT_CHECK = "AgentTimeOutCheck";
    /**
     * Property RTM:Force Rotate Count
     */
    public static final String PROP_RTM_FORCED_ROTATE_COUNT = "RTM_ForcedRotateCount";
    /**
     * Property RTM:Check Count for Database
     */
    public static final String PROP_RTM_CHECK_COUNT_DB = "RtmCheckCountDB";
    /**
     * Property RTM:Check Count for Database Warehouse
     */
    public static final String PROP_RTM_CHECK_COUNT_DBWH = "RtmCheckCountDBWH";
    /**
     * Property RTM:Free Space Check Warning for SQL servers
     */
    public static final String PROP_MSSQL_FREE_SPACE_WARNING_PCT = "MSSQLfreeSpaceWarningPct";
    /**
     * Property: AgentInstallAttempts
     */
    public static final String PROP_MAXINSTALLTRIES = "AgentInstallAttempts";
    /**
     * Property: ReplayUser
     */
    public static final String PROP_REPLAY_USER = "ReplayUser";
    /**
     * Property: ReplayEnabled
     */
    public static final String PROP_REPLAY_ENABLED = "ReplayEnabled";
    /**
     * Property: ReplayRawDataServer
     */
    public static final String PROP_REPLAY_RAW_DATA_SERVER = "ReplayRawDataServer";
    /**
     * Property Forensic DataSpace: Batch Size
     */
    public static final String PROP_DATA_SPACE_BATCH_SIZE = "DataSpaceBatchSize";
    public static final String PROP_DATA_SPACE_POST_TIME_LIMIT = "DataSpacePostTimeLimit";
    public static final String PROP_USE_DATA_SPACE = "UseDataSpace";
    public static final String PROP_DATA_SPACE_READ_HARD_STOP = "DataSpaceReadHardStop";
    public static final String PROP_DATA_SPACE_FORENSIC_PASSWORD = "ForensicPassword";
    public static final String PROP_DATA_SPACE_FORENSIC_USERNAME = "ForensicUsername";
    public static final String PROP_DATA_SPACE_FORENSIC_URL = "ForensicUrl";
    public static final String PROP_MAX_RECORDS_RETURNABLE = "MaxRecordsReturnable";
    public static final String PROP_FORENSIC_DB_NUM_TABLES = "ForensicDBNumberOfTables";
    public static final String PROP_FORENSIC_DB_ROTATION_TIME = "ForensicDBRotationTime";
    public static final String PROP_FORENSIC_DB_MAINTENANCE_CHECK = "ForensicDBMaintenanceCheckTime";
    /**
     * Property Forensic DataSpace: Splunk server url
     */
    public static final String PROP_DATA_SPACE_SPLUNK_URL = "SplunkServerUrl";
    public static final String PROP_COMMAND_CHANNEL_TIMEOUT = "CommandChannelTimeout";
    public static final String PROP_COMMAND_CHANNEL_THROTTLE = "CommandChannelThrottle";
    public static final String PROP_WRITE_ALERTRELATIONSDB = "DBWriteAlertRelations";
    public static final String COMMIT_FREQUENCY = "DBCommitFrequency";
    public static final String COMM_QUEUE_SLEEP_TIME = "ComQueueSleepTime";
    public static final long DEFAULT_SLEEP = 250;
    public static final String PROP_DBALERTQUEUE_INCOMING_CAPACITY = "DBAlertQueueIncomingCountCapacity";
    public static final String PROP_DBALERTQUEUE_MIN_MEM_ALLOC_KB = "DBAlertQueueMinMemAllocKB";
    public static final String PROP_DBALERTQUEUE_MAX_MEM_ALLOC_KB = "DBAlertQueueMaxMemAllocKB";
    public static final String PROP_DBALERTQUEUE_BURST_SIZE_KB = "DBAlertQueueBurstSizeKB";
    public static final String PROP_DBALERTQUEUE_DEBOUNCE_SIZE_KB = "DBAlertQueueDebounceSizeKB";
    public static final String PROP_DBALERTQUEUE_FILE_SIZE_KB = "DBAlertQueueFileSizeKB";
    public static final String PROP_DBALERTQUEUE_MAX_DISK_KB = "DBAlertQueueMaxDiskKB";
    public static final String PROP_DBALERTQUEUE_MAX_HEADFILESTOBUFFER = "DBAlertQueueMaxHeadFilesToBuffer";
    public static final String PROP_DBALERTQUEUE_STATUS_DIRECTORY = "DBStatusDirectory";
    public static final String PROP_DBALERTQUEUE_STATUS_INTERVAL = "DBStatusInterval";
    public static final String PROP_DBALERTQUEUE_STATUS_LOG = "DBStatusLog";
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
    public static final String PROP_FLOW_DB_URL = "FlowUrl";
    public static final String PROP_FLOW_DB_USER = "FlowUsername";
    public static final String PROP_FLOW_DB_PW = "FlowPassword";
    public static final String PROP_FLOW_DB_NAME = "FlowDatabaseName";
    public static final String PROP_FLOW_ENABLE = "NetFlowActive";
    public static final String PROP_AGENTLOWPORT = "AgentLowPort";
    public static final String PROP_AGENTHIGHPORT = "AgentHighPort";
    /**
     * Held as strings so they can be passed straight to Properties.getProperty as default values
     * for the two agent port keys.
     */
    public static final String PROP_DEFAULT_AGENTLOWPORT = "37893";
    public static final String PROP_DEFAULT_AGENTHIGHPORT = "37896";
    public static final String PROP_NIO_CONNECTION_TIMEOUT = "NIOConnectionTimeout";
    public static final String PROP_NIO_OUTPUTPENDING_QUEUE_SIZE = "NIOOutputPendingQueueSize";
    public static final String PROP_NIO_OUTPUTPENDING_THRESHOLD_SIZE = "NIOOutputPendingThresholdSize";
    public static final String PROP_NIO_SOCKET_RESPONSE_TIMOUT = "NIOSocketResponseTimeout";
    public static final String PROP_NIO_SEND_SOCEKT_BUFFER_SIZE = "NIOSendSocketBufferSize";
    public static final String PROP_NIO_RECEIVE_SOCEKT_BUFFER_SIZE = "NIOReceiveSocketBufferSize";
    public static final String PROP_COMMAND_CHANNEL_ENABLED = "CommandChannelEnabled";
    public static final String PROP_PRIORITY_CHANNEL_ENABLED = "PriorityChannelEnabled";
}

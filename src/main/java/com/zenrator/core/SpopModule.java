/*
 * Starts and wires up the agent process. main lays config-file and command-line settings over the
 * defaults set in the constructor, copies a few of them into system properties, and runs the
 * module on its own thread. run sets up logging, then calls the init methods in sequence. Most of
 * those start threads that block on the inherited mutCommunications, mutDatabase and mutTools
 * signals, so those waits, not the call order, decide the real startup order. A pending
 * upgrade.xml is run as an Ant build and then deleted. A shutdown hook stops the readers and saves
 * FastCenter state.
 */
package com.zenrator.core;

import com.zenrator.agent.update.UpdateClient;
import com.zenrator.agent.update.UpdateResponse;
import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.comminfo.CommInfoAgent;
import com.zenrator.core.communications.common.comminfo.CommInfoInterface;
import com.zenrator.core.communications.common.lmi.InDepthConfigProps;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.core.communications.common.query.ComAdapter;
import com.zenrator.core.communications.common.query.DataRequestManager;
import com.zenrator.core.communications.common.query.DataResponseManager;
import com.zenrator.core.communications.spop.ComModuleSpop;
import com.zenrator.core.communications.spop.lmi.RawDataClient;
import com.zenrator.core.datacenter.AlertValidator;
import com.zenrator.core.tools.toolmanager.ToolManagerModule;
import com.zenrator.core.tools.toolmanager.ToolManagerModuleImpl;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.support.UniqueId;
import com.zenrator.puma.commands.agent.CommandResponse;
import com.zenrator.puma.datacenter.agent.AgentAlertValidator;
import com.zenrator.puma.toolconfig.agent.OPSECSam460AuxFileSupport;
import com.zenrator.puma.toolconfig.agent.ToolConfigAgent;
import com.zenrator.puma.toolconfig.agent.ToolResponse;
import com.zenrator.puma.tools.NewToolApi;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.StatusMonitorAndController;
import com.zenrator.util.stat.StatFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import sun.misc.Signal;

/**
 * Uses the shared properties, the mutex wait/signal helpers and the config directory inherited
 * from Contego; main reads properties without an instance, so those settings are static and
 * shared.
 */
public class SpopModule
extends Contego
implements CvsVersionInterface
{
    public static final CvsInfo CVSVERSION = new CvsInfo("$Id: SpopModule.java 24798 2011-10-14 21:12:09Z jdoe $");
    public CvsInfo version() { return CVSVERSION; }
    /**
     * Always returns null.
     */
    public String module() { return null; }

    /**
     * Set by initUpdateService early in run; null before then.
     */
    private UpdateClient _updateClient = null;

    /**
     * Starts as an AgentAlertValidator, and nothing in this class replaces it, so
     * getAlertValidator returns that instance.
     */
    private final AtomicReference<AlertValidator> _alertValidator = new AtomicReference<>(new AgentAlertValidator());

    private String managerIp;

    /**
     * Both this field and rawDataClient are fixed in the constructor and are null unless in-depth
     * mode was enabled then, so callers of the getters must handle null.
     */
    private final LogManagementRegistryClient _logManagementClient;
    private final RawDataClient rawDataClient;
    
    /**
     * Created without a SpopComm; initCommunications attaches one once communications start.
     */
    private final CommInfoAgent _commInfo;

    /**
     * Assigned on the communications thread just before mutCommunications is signaled, so it is
     * null until then.
     */
    private ToolConfigAgent toolConfigAgent;

    public ToolConfigAgent getToolConfigAgent()
    {
        return toolConfigAgent;
    }

    /**
     * Entry point: merges settings, exports a few as system properties, then starts run on a named
     * thread and returns.
     */
    public static void main(final String[] args)
    {
        String java_version = System.getProperty("java.version");
        String java_home = System.getProperty("java.home");
        Log.info("Contego", "Java version: "+java_version +" Java home: "+java_home);

        // Must be set before getPropertiesPath is read below.
        _propertiesPath = "spop.conf";
        
        // Building the module first writes the defaults into properties, so the file and
        // command-line values merged next can replace them.
        final SpopModule spop = 
        new SpopModule();

        try
        {
            properties.putAll (loadProperties (getPropertiesPath ()));
        }
        catch (final Exception ex)
        {
            // Ignore missing properties; reasonable defaults should be set above.
        }     
        // Merged last, so command-line values win. For example, Memory defaults to 1000, a Memory
        // entry in spop.conf replaces it, and one on the command line replaces that.
        properties.putAll (parseCommandLine(args));
        StatusMonitorAndController.initiate(properties);
        String memory = null;
        // The constructor gives Memory, Deadzone and AlertsPerQueue defaults, so those three are
        // always exported; Queue has no default and is exported only when configured.
        memory = properties.getProperty ("Memory");
        if (memory != null)
        {
            System.setProperty ("Memory", memory);
            Log.info("Contego", "Alert memory was set to: "+memory);
        }
        memory = null;

        String deadzone = null;
        deadzone = properties.getProperty ("Deadzone");
        if (deadzone != null) System.setProperty ("Deadzone", deadzone);
        deadzone = null;

        String queue = null;
        queue = properties.getProperty ("Queue");
        if (queue != null)
        {
            System.setProperty ("Queue", queue);
            Log.info("Contego", "Queue directory was set to: "+queue);
        }
        queue = null;    

        String alertsperq = null;
        alertsperq = properties.getProperty ("AlertsPerQueue");
        if (alertsperq != null)
        {
            System.setProperty ("AlertsPerQueue", alertsperq);
            Log.info("Contego", "Alerts per queue was set to: "+alertsperq);
        }    
        alertsperq = null;

        // Runs this module's run method.
        final ZenraTorThread t = new ZenraTorThread(spop, "SPOP");
        t.start();
    }

    /**
     * Fills in default settings that main and run rely on, and builds the in-depth clients only
     * when that mode is on.
     */
    public SpopModule ()
    {
        super(false);

        properties.setProperty("ConfigDir","spop");
        properties.setProperty("ConfigServerPort","12001");
        properties.setProperty("LogFile","spop.out");
        properties.setProperty("LogFileType","Default");
        properties.setProperty("ManagerAddress","localhost");
        properties.setProperty("ManagerInstallPort","37890");
        properties.setProperty("ManagerSecurePort","37891");
        // These port defaults match the fallback values in initCommunications, so they must be
        // changed together.
        properties.setProperty("NioManagerSecurePort",Integer.toString(37892));
        properties.setProperty("RMIPort","10010");
        properties.setProperty("UseConsole","false");
        properties.setProperty("UseConfigServer","false");
        properties.setProperty("UseRMI","false");
        properties.setProperty("UsePostgreSQL","false");

        properties.setProperty("Memory","1000");
        properties.setProperty("Deadzone","10000");
        properties.setProperty("AlertsPerQueue","100000");
        properties.setProperty("SafeFastCenter","true");
        properties.setProperty("RestrictPatternFilename","false");
        // Checked once here; initCommunications checks it again before using _logManagementClient,
        // so both checks must agree or that call sees null.
        if (InDepthConfigProps.inDepthEnabled() == true)
        {
            _logManagementClient = new LogManagementRegistryClient();
            rawDataClient = RawDataClient.getInstance();
        }
        else
        {
            _logManagementClient = null;
            rawDataClient = null;
        }

        _commInfo = new CommInfoAgent(null);
    }

    /**
     * Brings the agent up. It returns once verifyUpgrade finishes and the remaining init threads
     * are started, not once they have completed.
     */
    public void run ()
    {
        // Logging is configured first, so every later step writes to the configured file and
        // level.
        initLog();
        Log.status("Contego","Starting ZenraTor Agent (Release 5.3.1) build [release]");
        Log.notice(this, "build server version string: " + this.getClass().getPackage().getImplementationVersion());
        setupConfigDir (properties.getProperty("ConfigDir"));

        // Log SPOP's default status interface settings.
        if (rawDataClient != null)
        {
            rawDataClient.logDefaultActiveStatusInterfaceSettings();
        }
        else
            InDepthConfigProps.logInDepthConfAccessInfo();
        
        // Runs synchronously, so _updateClient is set before any of the threads started below.
        initUpdateService();
        initDatabases();
        // Returns at once; its thread waits for mutDatabase, then creates SpopComm and signals
        // mutCommunications.
        initCommunications();
        initSecretCenter();
        initToolCenter();
        loadTools();

        // Only logs an error; no config server is started whatever the value is.
        if (properties.getProperty("UseConfigServer").trim().equalsIgnoreCase("true")) Log.error("ZenraTor", "The config server service is no longer available.");
        
        // Runs on this thread and may block for up to about 256 seconds waiting for SpopComm. On
        // the fail-back path it exits before the update service starts or the shutdown hook is
        // added.
        verifyUpgrade();
        
        // Readers start only after communications are up, on their own thread.
        initUpdateClientService();

        // On exit, readers are stopped before FastCenter state is saved, so the saved state is not
        // changed after it is written; the save cycle is paused so that the save is written on
        // this thread before the hook returns.
        Runtime.getRuntime().addShutdownHook (new Thread()
        {
            @Override
            public void run()
            {
                FastCenter.getInstance().stopAllReaders(false);
                FastCenter.getInstance().pauseSaveCycle(Long.MAX_VALUE, null);
                FastCenter.getInstance().saveState();
            }
        });
    }
    
    /**
     * Runs upgrade.xml as an Ant build. post-upgrade runs when the communications module reports
     * its parent alive; otherwise fail-back runs and the process exits. The file is deleted either
     * way, so it runs at most once.
     */
    private void verifyUpgrade() // e.g., software upgrade ant patch
    {
        final File upgrade = new File("upgrade.xml");
        if(upgrade.exists())
        {
            // Stays null until the communications thread calls SpopComm.start.
            SpopComm sc = SpopComm.getInstance();
            // Shared by both polling loops below.
            int count = 1000;
            // Polls every 256 ms with a budget of 1000 tries, about 256 seconds, shared with the
            // loop below. If SpopComm never appears, the upgrade file is kept and nothing runs.
            while (count-- > 0 && sc == null)
            {
                try { Thread.sleep(256); } catch (InterruptedException ex) { }
                sc = SpopComm.getInstance();
            }
            if (sc == null)
            {
                Log.error("Contego", "Communications not started, upgrade verification skipped");
                return;
            }
            ComModuleSpop cms = sc.getComModuleSpop();
            // Uses whatever count is left from the first loop, so both waits together take at most
            // 1000 polls. If cms is still null when they end, the upgrade file is kept and nothing runs.
            while (count-- > 0 && cms == null)
            {
                try { Thread.sleep(256); } catch (InterruptedException ex) { }
                cms = sc.getComModuleSpop();
            }
            if (cms == null)
            {
                Log.error("Contego", "Communications not started, upgrade verification skipped");
                return;
            }
            try
            {
                // Sets ant.file to the build file's absolute path, as Ant's own launcher does.
                Project p = new Project();
                p.setUserProperty("ant.file", upgrade.getAbsolutePath());

                // Echoes INFO-level build output to the console.
                final DefaultLogger consoleLogger = new DefaultLogger();   
                consoleLogger.setErrorPrintStream(System.err);
                consoleLogger.setOutputPrintStream(System.out);
                consoleLogger.setMessageOutputLevel(Project.MSG_INFO);
                p.addBuildListener(consoleLogger);

                // Opens the build here so that each path below can close it with
                // fireBuildFinished.
                p.fireBuildStarted();
                p.init();
                ProjectHelper helper = ProjectHelper.getProjectHelper();
                p.addReference("ant.projectHelper", helper);

                // Sends VERBOSE-level build messages to Log: error priority goes to Log.err,
                // everything else to notice, both tagged with UpdateClient.
                final DefaultLogger logger = new DefaultLogger()
                {
                    @Override
                    protected void printMessage(final String message, final PrintStream stream, final int priority)
                    {
                        if (priority == Project.MSG_ERR) Log.err(version(), UpdateClient.class, message);
                        else Log.notice(version(), UpdateClient.class, message);
                    }
                };

                logger.setMessageOutputLevel(Project.MSG_VERBOSE);
                p.addBuildListener(logger);

                // A BuildException from parsing is not caught here; the finally block deletes the
                // file and the exception leaves run.
                helper.parse(p, upgrade);

                // Picks the target: post-upgrade if the parent is alive, otherwise fail-back
                // followed by exit.
                if (cms.isParentAlive())
                {
                    try
                    {
                        p.executeTarget("post-upgrade");
                        p.fireBuildFinished(null);
                    } 
                    catch (final BuildException ex)
                    {
                        // A failed target is reported to the listeners rather than thrown, so
                        // startup continues and the file is still deleted.
                        p.fireBuildFinished(ex);
                    }
                }
                else
                {
                    try
                    {
                        p.executeTarget("fail-back");
                        p.fireBuildFinished(null);
                    } 
                    catch (final BuildException ex)
                    {
                        p.fireBuildFinished(ex);
                    }
                    // exit runs no finally block, so the file goes first
                    upgrade.delete();
                    // The shutdown hook is added later in run, so it is not registered yet at this
                    // point and no FastCenter state is saved on this exit.
                    System.exit(-1);
                }
            } 
            finally
            {
                // Reached on success and on any exception, so a bad upgrade file is not retried on
                // the next start.
                upgrade.delete();
            }
        }
    }
    
    /**
     * Applies the logging settings and system-metric switch, sets the size limit, and installs INT
     * and HUP handlers.
     */
    protected void initLog()
    {
        final String logFileType = properties.getProperty("LogFileType","Default");
        final String logFileName = properties.getProperty("LogFile");
        final String logLevelFile = properties.getProperty ("OutputLevelFile");
        // Metrics stay off unless SystemMetrics is "true" in any letter case.
        final boolean systemMetrics=Boolean.parseBoolean(properties.getProperty("SystemMetrics","false"));
        if (false==systemMetrics)
        {
            // Disable system metrics collection.
            StatFactory.disable();
        }

        // Optional; a missing or unreadable file is logged and the levels stay as they are.
        if (logLevelFile != null)
        {
            try
            {
                final FileReader fr = new FileReader (logLevelFile);
                Log.getInstance().loadPrefs (fr);
                fr.close();
                Log.notice (this, "Loaded logging levels from: " + logLevelFile);
                Log.return_debug (this, "Levels load successful");
            }
            catch (final IOException ioex)
            {
                Log.notice (this, "Could not load logging levels from: " + logLevelFile);
            }
        }

        // Only the value "File", in any letter case, redirects output; the default "Default"
        // leaves the log where it is.
        if (logFileType.equalsIgnoreCase("File"))
        {
            if (logFileName == null) { Log.err (this, "Log file name not set"); }
            else
            {
                try
                {
                    Log.getInstance().setLoggingFile(new File(logFileName));
                }
                catch (final IOException ex)
                {
                    Log.err(this, "Cannot create log file: "+logFileName);
                }
            }
        }
        // A non-numeric OutputLevel is ignored and the current level is kept.
        final String outputLevel = properties.getProperty("OutputLevel");
        if (outputLevel != null)
        {
            try
            {
                Log.getInstance().setOutputLevel(Integer.parseInt(outputLevel));
            }
            catch (final Exception ignored) { /* ignore  */ }
        }
        if (Contego.getDebug()) Log.info(this, "Debugging enabled");
        
        // 2 × 1024 × 1024 = 2,097,152 bytes, used when LogLimit is absent or not a number.
        long fileSize = 2L*1024L*1024L; // default 2 MB
        try {
            fileSize = Long.parseLong(ContegoCorePropertyMap.getInstance().puma().getProperty("LogLimit",Long.toString(fileSize)));
        }
        catch (NumberFormatException ntfe)
        {
            //purposely empty
        }
        Log.getInstance().setFileSizeLimit(fileSize);
        
        // Handle signals INT and HUP, but ignore errors
        try  { Signal.handle (new Signal ("INT"), this); }
        catch (final IllegalArgumentException e) { Log.debug ("Signals", e.toString(), 4); }
        // Signal throws IllegalArgumentException when the platform lacks the signal or the VM
        // reserves it; startup goes on without that handler.
        try  { Signal.handle (new Signal ("HUP"), this); }
        catch (final IllegalArgumentException e) { Log.debug ("Signals", e.toString(), 4); }
    }
    
    /**
     * Sets the tool properties file and the encrypted-database flag before the inherited loader
     * runs.
     */
    @Override
    protected void loadTools()
    {
        try
        {
            // A failure here is logged, and tool loading still proceeds.
            NewToolApi.setPropertiesFile("Spop.properties" );
        }
        catch (final Exception e)
        {
            Log.exception("Contego", e);
        }
        NewToolApi.setEncryptedDatabaseFlag( true );
        super.loadTools();
    }
    
    /**
     * The secret request goes out only after both communications and the database are ready.
     */
    public void initSecretCenter()
    {
        new ZenraTorThread( new Runnable()
        {
            
            @Override
            public void run()
            {
                waitFor(mutCommunications);
                waitFor(mutDatabase);
                Log.status("Contego","Initializing the secret center");
                final SecretClient sc = SecretClient.getInstance();
                sc.sendRequest();
            }
        }, "Initialize Secret Center").start();
    }
    
    /**
     * Builds the communications stack on its own thread. The order matters: the queue starts,
     * SpopComm starts, the managers and handlers are built, then after mutTools the tool config
     * agent is built and the queue's output is attached.
     */
    protected void initCommunications()
    {
        new ZenraTorThread( new Runnable()
        {
            @Override
            public void run()
            {
                waitFor(mutDatabase);
                Log.status("Contego","Initializing Agent communications");
                String managerIp = null;

                int installPort;
                int securePort;
                int nioSecurePort;

                // If any port fails to parse, all three revert to defaults. For example,
                // ManagerSecurePort=abc also resets a configured install port of 40000 back to
                // 37890.
                try
                {
                    managerIp = properties.getProperty("ManagerAddress","localhost");
                    installPort = Integer.parseInt(properties.getProperty("ManagerInstallPort","37890"));
                    securePort = Integer.parseInt(properties.getProperty("ManagerSecurePort","37891"));
                    nioSecurePort = Integer.parseInt(properties.getProperty("NioManagerSecurePort",Integer.toString(37892)));
                }
                catch (final Exception ignored)
                {
                    installPort = 37890;
                    securePort = 37891;
                    nioSecurePort = 37892;
                    Log.error("Contego", "Cannot parse manager port numbers, using defaults");
                }

                // The queue starts before SpopComm, but it gets its output only near the end of
                // this thread.
                final CommAlertQueue queue = CommAlertQueue.createInstance(RULES_LISTENER);
                queue.startAlertQueue(configDir);

                final SpopComm spopComm = SpopComm.start(managerIp, installPort, securePort, nioSecurePort, _commInfo);
                // Gives the static UniqueId the identifier assigned by SpopComm.
                UniqueId.uniqueId = spopComm.getUniqueId();
                final ComModule comModule = spopComm.getComModuleSpop();
                _commInfo.setSpopComm(spopComm);

                final ComAdapter comAdapter = comModule.getAdapter();

                // Both managers share one adapter, so requests and responses go over the same
                // channel.
                _dataRequestMgr = new DataRequestManager(comAdapter, null, null);
                _dataResponseMgr = new DataResponseManager(comAdapter, null);

                // Migrate old sam460.aux files to new file location
                OPSECSam460AuxFileSupport.migrateFiles();

                // Register all data handlers with the DataResponseManager used for FastCenter
                // messaging regardless of whether they are used/allowed.
                _dataResponseMgr.registerRequestType(FastCenter.getInstance().getConfigHandler());

                if ( InDepthConfigProps.inDepthEnabled())
                    _logManagementClient.initCom(comAdapter, _dataRequestMgr, _dataResponseMgr, null);

                // The tool config agent needs the tool manager, so it waits here for tools to be
                // loaded.
                waitFor(mutTools);

                final FastCenter fc = FastCenter.getInstance();
                final ToolManagerModule tmm = ToolManagerModuleImpl.getInstance();
                toolConfigAgent = new ToolConfigAgent(comAdapter.getNewMessageSource(),fc,tmm);

                queue.setOutput(comModule);

                // Signaled last, so waiting threads see SpopComm, the managers and toolConfigAgent
                // already set.
                signalCompleted(mutCommunications);
            }
        }, "Initialize Communications").start();
    }
  
    /**
     * Registers the tool message and command centers on SpopComm, plus the tool and command
     * response listeners, once communications, the database and tools are all ready.
     */
    protected void initToolCenter()
    {
        new ZenraTorThread( new Runnable()
        {
            
            @Override
            public void run()
            {
                waitFor(mutCommunications);
                waitFor(mutDatabase);
                waitFor(mutTools);
                Log.status("Contego","Initializing the Tool Message Center");
                final ToolApiMessageCenter tamc = ToolApiMessageCenter.getInstance();
                // Not null here, because mutCommunications is signaled only after SpopComm.start
                // has returned.
                SpopComm.getInstance().addMessageListener( 500, tamc);
                        
                Log.status("Contego","Initializing the Tool API Command Center");
                final ToolApiCommandCenter tacc = ToolApiCommandCenter.getInstance();
                SpopComm.getInstance().addMessageListener( 501, tacc);

                ToolResponse.INSTANCE.registerMessageListener();
                CommandResponse.INSTANCE.registerMessageListener();
            }
        }, "Initialize RCC Server").start();
    }

    /**
     * Uses the process's working directory.
     */
    protected void initUpdateService()
    {
        _updateClient = new UpdateClient(new File(System.getProperty("user.dir")));
    }

    /**
     * Registers update responses and starts the readers only after communications are signaled.
     */
    protected void initUpdateClientService()
    {
        new ZenraTorThread( new Runnable()
        {          
            @Override
            public void run()
            {
                waitFor(mutCommunications);
                UpdateResponse.INSTANCE.registerMessageListener();
                startReaders();
            }
        }, "Initialize Update Server Service").start();
    }
    
    public final AlertValidator getAlertValidator()
    {
        return _alertValidator.get();
    }

    public LogManagementRegistryClient getLogManagementClient()
    {
        return _logManagementClient;
    }
    
    /**
     * Null unless in-depth mode was enabled when the module was built.
     */
    @Override
    public RawDataClient getRawDataCenter()
    {
        return rawDataClient;
    }
    
    public CommInfoInterface getCommInfo()
    {
        return _commInfo;
    }

    /**
     * Does nothing.
     */
    protected void updateConfigurationFiles() { }

    /**
     * Always logs an error and returns null.
     */
    protected String getCypheredProperty(final String propName)
    {
        Log._3_err(this, "Agent should not be calling this method: getCypheredProperty.");
        return null;
    }

    /**
     * Uses the queue created on the communications thread, and may block until the queue accepts
     * the alert.
     */
    public void sendToRules(final Alert alert)
    {
        CommAlertQueue.getInstance().writeAlertBlocking(alert);
    }

    /**
     * Null until initUpdateService has run.
     */
    public UpdateClient getUpdateClient()
    {
        return _updateClient;
    }
}

package com.zenrator.core.communications.common.lmi;

import com.zenrator.core.Contego;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.SimpleFileProperties;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;

import java.io.File;

/**
 * Static holder for the settings read from indepth.conf, plus the cached nDepth enable state.
 * Callers read it through the static getters after initializeForUse() has run.
 */
public class InDepthConfigProps implements CvsVersionInterface
{
    public static final CvsInfo VERSION = new CvsInfo("$Id: InDepthConfigProps.java 24744 2011-09-23 23:27:56Z jdoe $");
    
    
    @Override
    public CvsInfo version()
    {
        return VERSION;
    }

    public static final String MODULE = "InDepthConfigProps";

    @Override
    public String module()
    {
        return MODULE;
    }

    // name of properties file for InDepth configuration
    public static final String FILE_INDEPTH_PROPERTIES = "indepth.conf";

    /**
     * Boolean indicating if Agent/Server should automatically clean up Agent dirs on first connect
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true, false, T, or F</li>
     * <li><b>Default:</b> true</li>
     * <li><b>Used By:</b> Manager</li>
     * </ul>
     * 
     */
    public static final String PROP_AGENT_CLEANUP = "InDepthAgentCleanup";
    
    /**
     * Boolean should the proxy gzip protocol streams before using it on the output?
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true, false, T, or F</li>
     * <li><b>Default:</b> true</li>
     * <li><b>Used By:</b> Manager Proxy/nDepth writer</li>
     * </ul>
     */
    public static final String PROP_PROXY_GZIP = "InDepthProxyGzipStream";

    /**
     * Integer interval in seconds that AgentToWriterProxy will wait between sending out gzipped fake message to nDepth
     * for pegging activity.
     * <ul>
     * <li><b>Units:</b> seconds</li>
     * <li><b>Range:</b> (5, MAX_VALUE]</li>
     * <li><b>Default:</b> 300</li>
     * <li><b>Used By:</b> Manager Proxy/nDepth writer</li>
     * </ul>
     */
    public static final String PROP_AGENT_MSG_WAIT = "InDepthAgentMsgWait";

    /**
     * Boolean indicating if nDepth is enabled.  By default, this is true for Agents and Manager Proxies, but false
     * for the Manager.  Set this to true for Manager to override that.
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true, false, T, or F</li>
     * <li><b>Default:</b> false for Manager, true elsewhere</li>
     * <li><b>Used By:</b> Agents, Proxies, Manager</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_ENABLE = "InDepthEnable";

    
    /**
     * Boolean indicating if legacy (solr-based) nDepth is enabled.  By default, set to false.  
     * Set to true and InDepthEnable to false for Solr-only.
     * Set both to true for Forensics+Solr mode.
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true, false, T, or F</li>
     * <li><b>Default:</b> false</li>
     * <li><b>Used By:</b> Agents, Proxies, Manager</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_ENABLE_LEGACY = "InDepthLegacyEnable";

    /**
     * Communication protocol used for connection to nDepth
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> "none", "direct-tcpip"</li>
     * <li><b>Default:</b> "none"</li>
     * <li><b>Used By:</b> nDepth manager, Agent servers, Manager Proxy servers</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_PROTO = "InDepthProtocol";

    /**
     * Communication hostname used for connection to nDepth
     * <ul>
     * <li><b>Units:</b> InetAddress hostname</li>
     * <li><b>Range:</b> any valid hostname or ip</li>
     * <li><b>Default:</b> localhost</li>
     * <li><b>Used By:</b> nDepth manager, Agent servers, Manager Proxy servers</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_HOST = "InDepthServerHostname";

    /**
     * Indicates the admin user name
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> valid login name</li>
     * <li><b>Default:</b> zenrator</li>
     * <li><b>Used By:</b> nDepth manager, Agent servers, Manager Proxy servers</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_ADMINUSER = "InDepthAdminUser";

    /**
     * Password for the maintenance interface
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> any non-null, non-empty string</li>
     * <li><b>Used By:</b> nDepth manager, Agent servers, Manager Proxy servers</li>
     * </ul>
     * 
     */
    public static final String PROP_MAINTEN_PASSWORD = "InDepthMaintenPassword";

    /**
     * Password for the manager interface
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> any non-null, non-empty string</li>
     * <li><b>Used By:</b> nDepth manager, Agent servers, Manager Proxy servers</li>
     * </ul>
     * 
     */
    public static final String PROP_MANAGER_PASSWORD = "InDepthManagerPassword";



    /**
     * Name of the JAAS realm for searcher (note, this is NOT the InDepth server, but the actual searcher from nDepth)
     * <ul>
     * <li><b>Units:</b> String (language: UTF-8)</li>
     * <li><b>Range:</b> non-null string</li>
     * <li><b>Default:</b> ZenraTor Search JAAS Realm</li>
     * <li><b>Used By:</b> Searcher</li>
     * </ul>
     */
    public static final String PROP_USER_REALM = "InDepthUserRealm";
    
    /**
     * Default value of the JAAS realm for searcher.
     */
    public static final String VAL_USER_REALM = "ZenraTor Search JAAS Realm";
    
    /**
     * Name of the associated indepth.conf value to indicate the hostname for the first legacy Solr server
     */
    public static final String SEARCH1_LEGACY_HOST_FORK = "Search1LegacyHostFork";

    /**
     * Name of the associated indepth.conf value to indicate the hostname for the second legacy Solr server
     */
    public static final String SEARCH2_LEGACY_HOST_FORK = "Search2LegacyHostFork";
    
    /**
     * Name of the associated indepth.conf value to indicate the wait-time in ms for connection to second legacy Solr server
     */
    public static final String SEARCH2_SOCKET_CONFIRMATION_WAIT_MS = "Search2SocketConfirmationWaitms";
    
    
    /**
     * Acceptable socket timeout in nDepth.
     * <ul>
     * <li><b>Units:</b> ms</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 90000</li>
     * <li><b>Used By:</b> nDepth manager, Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_SOCKET_TIMEOUT = "InDepthSocketTimeout";

    /**
     * Reader minimum memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 10</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_READER_minMemAllocKB = "RDR_minMemAllocKB";

    /**
     * Reader maximum memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 1024</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_maxMemAllocKB = "RDR_maxMemAllocKB";

    /**
     * Reader burst memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 10</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_burstMemSizeKB = "RDR_burstMemSizeKB";

    /**
     * Reader debounce memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 256</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_debounceMemSizeKB = "RDR_debounceMemSizeKB";

    /**
     * Reader disk store file size in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 1536</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_fileSizeKB = "RDR_fileSizeKB";

    /**
     * Reader disk minimum free in megabytes
     * <ul>
     * <li><b>Units:</b> MB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 4</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_minDiskFreeMB = "RDR_minDiskFreeMB";

    /**
     * Reader maximum disk space to use in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 8192</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_maxDiskAllocKB = "RDR_maxDiskAllocKB";

    /**
     * Reader boolean to indicate if writes should block when full
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true or false</li>
     * <li><b>Default:</b> true</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_blockWhenFull = "RDR_blockWhenFull";

    /**
     * Reader maximum number of head files (on disk) that can be buffered before data is thrown out
     * <ul>
     * <li><b>Units:</b> number of files</li>
     * <li><b>Range:</b> int > 1</li>
     * <li><b>Default:</b> n/a</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_READER_maxHeadFilesToBuffer = "RDR_maxHeadFilesToBuffer";

    /**
     * Reader disk storage path for agent
     * <ul>
     * <li><b>Units:</b> String, UTF-8</li>
     * <li><b>Range:</b> valid pathname</li>
     * <li><b>Default:</b> traffic/store</li>
     * <li><b>Used By:</b> Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_READER_DISK_PATH = "RDR_InDepthDiskPath";

    /**
     * COM minimum memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 10</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_COM_minMemAllocKB = "COM_minMemAllocKB";

    /**
     * COM maximum memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 1024</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_maxMemAllocKB = "COM_maxMemAllocKB";

    /**
     * COM burst memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 1024</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_burstMemSizeKB = "COM_burstMemSizeKB";

    /**
     * COM debounce memory allocation in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 256</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_debounceMemSizeKB = "COM_debounceMemSizeKB";

    /**
     * COM disk store file size in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 1536</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_fileSizeKB = "COM_fileSizeKB";

    /**
     * COM disk minimum free in megabytes
     * <ul>
     * <li><b>Units:</b> MB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 4</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_minDiskFreeMB = "COM_minDiskFreeMB";

    /**
     * COM maximum disk space to use in kilobytes
     * <ul>
     * <li><b>Units:</b> KB</li>
     * <li><b>Range:</b> positive int</li>
     * <li><b>Default:</b> 8192</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_maxDiskAllocKB = "COM_maxDiskAllocKB";

    /**
     * COM boolean to indicate if writes should block when full
     * <ul>
     * <li><b>Units:</b> boolean</li>
     * <li><b>Range:</b> true or false</li>
     * <li><b>Default:</b> true</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_blockWhenFull = "COM_blockWhenFull";

    /**
     * COM maximum number of head files (on disk) that can be buffered before data is thrown out
     * <ul>
     * <li><b>Units:</b> number of files</li>
     * <li><b>Range:</b> int > 1</li>
     * <li><b>Default:</b> n/a</li>
     * <li><b>Used By:</b> Agent server, Manager Proxy server/writer</li>
     * </ul>
     * 
     */
    public static final String PROP_INDEPTH_COM_maxHeadFilesToBuffer = "COM_maxHeadFilesToBuffer";

    /**
     * COM disk storage path for agent
     * <ul>
     * <li><b>Units:</b> String, UTF-8</li>
     * <li><b>Range:</b> valid pathname</li>
     * <li><b>Default:</b> traffic/storeCOM</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_COM_DISK_PATH = "COM_InDepthDiskPath";

    /**
     * IR status directory
     * <ul>
     * <li><b>Units:</b> String, UTF-8</li>
     * <li><b>Range:</b> valid pathname</li>
     * <li><b>Default:</b> traffic/IRstatus</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_READER_STATUS_DIRECTORY = "IRStatusDirectory";

    /**
     * IR status interval
     * <ul>
     * <li><b>Units:</b> Integer</li>
     * <li><b>Range:</b> int > 0</li>
     * <li><b>Default:</b> 0</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_READER_STATUS_INTERVAL = "IRStatusInterval";

    /**
     * IR status log
     * <ul>
     * <li><b>Units:</b> Boolean, UTF-8</li>
     * <li><b>Range:</b> true or false</li>
     * <li><b>Default:</b> false</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_READER_STATUS_LOG = "IRStatusLog";

    /**
     * IC status directory
     * <ul>
     * <li><b>Units:</b> String, UTF-8</li>
     * <li><b>Range:</b> valid pathname</li>
     * <li><b>Default:</b> traffic/ICstatus</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_COM_STATUS_DIRECTORY = "ICStatusDirectory";

    /**
     * IC status interval
     * <ul>
     * <li><b>Units:</b> long</li>
     * <li><b>Range:</b> long > 0</li>
     * <li><b>Default:</b> 0</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_COM_STATUS_INTERVAL = "ICStatusInterval";

    /**
     * IC status log
     * <ul>
     * <li><b>Units:</b> Boolean, UTF-8</li>
     * <li><b>Range:</b> true or false</li>
     * <li><b>Default:</b> false</li>
     * <li><b>Used By:</b> Solr Agent server</li>
     * </ul>
     */
    public static final String PROP_INDEPTH_COM_STATUS_LOG = "ICStatusLog";



    /**
     * Determines whether the manager should use the deprecated normalized metadata handler.
     */
    public static final String USE_DEPRECATED_NORMALIZED_FORENSICS_HANDLER = "use_dep_norm_forensics";
    /**
     * Determines whether the execution or file queues should load SAMs at startup.
     */
    public static final String SKIP_EARLY_STARTUP_QUEUE_LOADING = "skip_early_startup_queue_loading";

    /**
     * Url of Solr server in ndepth config file
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> valid URL</li>
     * <li><b>Default:</b> See VAL_DEF_SOLR_URL</li>
     * <li><b>Used By:</b> Solr interface in manager.</li>
     * </ul>
     * 
     * @see #VAL_DEF_SOLR_URL
     */
    public static final String PROP_NDEPTH_SOLR_URL = "SolrURL";
    
    /**
     * Default URL of Solr server in ndepth config file
     * <ul>
     * <li><b>Units:</b> String</li>
     * <li><b>Range:</b> valid URL</li>
     * <li><b>Default:</b> n/a</li>
     * <li><b>Used By:</b> Solr interface in manager.</li>
     * </ul>
     * 
     * @see #PROP_NDEPTH_SOLR_URL
     */
    public static final String VAL_DEF_SOLR_URL = "http://localhost:8983/solr/";
    
    /**
     * Indicates maximum number of concurrent connections that can be made to Solr
     * <ul>
     * <li><b>Units:</b> int</li>
     * <li><b>Range:</b> strictly positive int</li>
     * <li><b>Default:</b> See PROP_NDEPTH_CONCURRENT_SEARCHES_DEFAULT</li>
     * <li><b>Used By:</b> nDepth manager</li>
     * </ul>
     * 
     * @see #PROP_NDEPTH_CONCURRENT_SEARCHES_DEFAULT
     */
    public static final String PROP_NDEPTH_CONCURRENT_SEARCHES = "NDepthConcurrentSearches";
    
    /**
     * Default value for the number of concurrent searches supported by nDepth
     * 
     * @see #PROP_NDEPTH_CONCURRENT_SEARCHES
     */
    public static final int PROP_NDEPTH_CONCURRENT_SEARCHES_DEFAULT = 1;
    
    
    // properties object; will be loaded during initialization
    private static SimplePropertyMap properties;
    
    /**
     * Explicit state tracking for the initialization status of this class
     */
    private static volatile boolean mInitialized = false;
    
    
    /**
     * Explicit state tracking for the enable state
     */
    private static volatile boolean enabled, enabledSet;
    
    /**
     * Record the path and file-known data
     */
    private static String inDepthConfFile;
    /**
     * This flag and the path above are written only by initializeForUse(). They keep their
     * defaults (false or null) until it has succeeded.
     */
    private static boolean inDepthConfFileExists;
    /**
     * This is true only if InDepthEnable is present in the file. It tells a value that was set
     * apart from one that fell back to the per-role default.
     */
    private static boolean wasExplicitEnableProp;
    
    
    
    /**
     * Retrieve the current static initialization state of this class
     */
    public static final boolean isInitialized()
    {
        // This only reports the state and does not trigger loading. Use initializeForUse() to
        // force loading.
        return mInitialized;
    }

    
    /**
     * Status check for whether the Class is initialized or not, and if not throw an exception
     * 
     * @throws Exception check may be thrown if isInitialized() == false
     */
    private static final void checkInitialized() throws Exception
    {
        // Callers that need loaded properties fail fast here rather than dereferencing a null map.
        if (!mInitialized)
        {
            throw new Exception("static class InDepthConfigProps not initialized");
        }
    }

    /**
     * Force static initialization, without incurring exception/retry loop stack traces like isInitialized->checkInitialized. Useful for
     * initial feature state determination.
     * 
     * @return true if we ended up initialized
     */
    public static final boolean initializeForUse()
    {
        // Once the load has succeeded, later calls return at once and never reread the file.
        if (isInitialized())
        {
            return true;
        }

        // Any Throwable is logged and swallowed, and mInitialized stays false. A later call
        // therefore tries the load again instead of staying broken.
        try
        {
            // load configuration file
            File f = new File(FILE_INDEPTH_PROPERTIES);
            // The path is relative to the process working directory. The absolute form is kept so
            // that logs show where the file was looked for.
            inDepthConfFile = f.getAbsolutePath();
            // Existence is recorded even when the file is absent, so logInDepthConfAccessInfo can
            // report "not found at".
            inDepthConfFileExists = f.exists();

            // log the place where we get our indepth properties from
            if (Log.test(InDepthConfigProps.class, 7))
                Log.debug(VERSION, MODULE, InDepthConfigProps.class, "Using nDepth configuration at: " + f.getAbsolutePath());

            // The map is assigned before mInitialized is set. A true flag therefore always comes
            // with a non-null properties map.
            properties = new SimpleFileProperties(f, null);

            // flag static initialization is complete
            mInitialized = true;
            
            // record whether the enable property was given explicitly
            wasExplicitEnableProp=properties.containsKey(PROP_INDEPTH_ENABLE);

        }
        catch (Throwable t)
        {
            Log.err(VERSION, MODULE, InDepthConfigProps.class, new Object[] { "Initialization failed ", t });
        }

        // The result is false when loading threw, so callers can tell whether properties may be
        // used.
        return mInitialized;
    }

    /**
     * 
     * @return the static SimplePropertyMap for the in-depth config file
     */
    public static final SimplePropertyMap getInDepthProperties()
    {
        // Triggers the load on first use. The result may still be null if loading failed.
        initializeForUse();
        return properties;
    }

    /**
     * Helper method indicates if nDepth is enabled. By default, this is true for Agents and Manager Proxies, but false
     * for the Manager. Set PROP_INDEPTH_ENABLE to true to override the defaults.
     * 
     * @return true if nDepth is enabled
     */
    public static boolean inDepthEnabled()
    {
        // The result is computed once and cached. Later edits to the file, or a later role change,
        // are not picked up. disableInDepth() also sets the cache, so after it runs this returns
        // false without reading the file.
        if(!enabledSet)
        {
            initializeForUse();
            // The default of InDepthEnable depends on role. It is true when not running as Manager
            // and false on the Manager.
            boolean isManager=Contego.getInstance().isManager();
            // On the Manager only, InDepthLegacyEnable=true also turns nDepth on, even when
            // InDepthEnable is false. On other roles the legacy flag has no effect here.
            enabled=properties.getPropertyBool(PROP_INDEPTH_ENABLE, !isManager) || 
            		(isManager && properties.getPropertyBool(PROP_INDEPTH_ENABLE_LEGACY, false));
            // Set after enabled is written. A reader that sees enabledSet true therefore also sees
            // the computed value.
            enabledSet=true;
        }
        return enabled;
    }
    
    
    /**
     * Determine whether legacy (solr-based) nDEpth has been enabled
     * 
     * @return true IFF legacy is enabled
     */
    public static boolean inDepthLegacyEnabled()
    {
        // The default is false when the key is absent.
        return (properties.getPropertyBool(PROP_INDEPTH_ENABLE_LEGACY, false));
    }
    
    /**
     * Helper method extracting the host name from the configured Solr URL.
     * 
     * @return the host part of the Solr URL
     */
    public static String getSearchHostname()
    {
    	// This falls back to VAL_DEF_SOLR_URL when SolrURL is not set.
    	String urlBase = InDepthConfigProps.getInDepthProperties().getProperty(InDepthConfigProps.PROP_NDEPTH_SOLR_URL, VAL_DEF_SOLR_URL);
    	int beginningOfHost = urlBase.indexOf("//") + 2;
    	// An explicit port ends the host at the colon. In the default URL the colon is at 16, so
    	// the host is "localhost".
    	int endOfHost = urlBase.indexOf(":", beginningOfHost);
    	// no explicit port: the host ends at the path or at the end of the URL
    	if (endOfHost < 0)
    	{
    		endOfHost = urlBase.indexOf("/", beginningOfHost);
    		if (endOfHost < 0)
    			endOfHost = urlBase.length();
    	}
    	return urlBase.substring(beginningOfHost, endOfHost);
    }
    
    /**
     * Helper method for disabling nDepth (i.e. pegging, writer, etc) without eliding configuration file statics
     */
    public static void disableInDepth()
    {
        // The value stays disabled for the rest of the process, because inDepthEnabled() never
        // recomputes once enabledSet is true. The loaded properties are left untouched.
        enabled=false;
        enabledSet=true;
    }


    
    /**
     * Getter to retrieve the location of the configuration file, as stored during initialization.
     * @return String containing the location of the configuration file for nDepth
     */
    public static final String getInDepthConfFile()
    {
        // Before initialization this returns a fixed text instead of null, so log lines never
        // print "null".
        return inDepthConfFile != null ? inDepthConfFile : "Unassigned file location";
    }

    /**
     * Method to retrieve the existence condition of the indepth.conf file.
     * @return true if the file exists (truth evidenced during the statics fetch)
     */
    public static final boolean getInDepthConfFileExists()
    {
        return inDepthConfFileExists;
    }

    
    /**
     * Method to retrieve whether the enable flag was explicitly present in the properties
     * @return true if the enable property is present in props, else false
     */
    public static final boolean getWasExplicitEnableProp()
    {
        return wasExplicitEnableProp;
    }
    
    
    /**
     * Logs the enable state of nDepth, whether it came from an explicit property, and where the
     * configuration file is (or was expected to be).
     */
    public static void logInDepthConfAccessInfo()
    {
        String s1,enableStatus,s2,enablePropExplicit,fileExistsStatus;

        // This goes through inDepthEnabled(), so the reported state matches the cached value. The
        // two flags below are then reread only to label which mode applies.
        if(inDepthEnabled())
        {
            boolean isManager=Contego.getInstance().isManager();
            // These expressions must match those in inDepthEnabled(). Otherwise the label could
            // disagree with the cached state.
            boolean standardIndepthEnabled = properties.getPropertyBool(PROP_INDEPTH_ENABLE, !isManager);
            boolean legacyIndepthEnabled = isManager && properties.getPropertyBool(PROP_INDEPTH_ENABLE_LEGACY, false);
            
            // The last branch can only mean legacy-only on the Manager, because the enabled state
            // was already established.
            if (standardIndepthEnabled && legacyIndepthEnabled)			   
    				enableStatus = "enabled [default and legacy]";
            else if (standardIndepthEnabled)	
            	enableStatus = "enabled";
            else
            	enableStatus = "enabled [legacy]";
        }
        else
        {
            enableStatus="disabled";
        }

        if (getWasExplicitEnableProp())
        {
            enablePropExplicit="property "+PROP_INDEPTH_ENABLE+" set explicitly";
        }
        else
        {
            enablePropExplicit="default because "+PROP_INDEPTH_ENABLE+" not present";
        }

        if (getInDepthConfFileExists())
        {
            fileExistsStatus="exists at";
        }
        else
        {
            fileExistsStatus="not found at";
        }

        // Build the detail sentences and put them to Log entries
        s1 = "nDepth " + enableStatus + " via " + enablePropExplicit;
        // Example: "indepth.conf exists at /opt/app/indepth.conf".
        s2 = FILE_INDEPTH_PROPERTIES + " " + fileExistsStatus + ' ' + getInDepthConfFile();
        Log.notice(VERSION, MODULE, InDepthConfigProps.class, s1);
        Log.notice(VERSION, MODULE, InDepthConfigProps.class, s2);
    }
}

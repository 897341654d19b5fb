package com.zenrator.core;

import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalException;
import com.zenrator.puma.alerts.InternalFailure;
import com.zenrator.puma.alerts.InternalToolOffline;
import com.zenrator.puma.alerts.InternalToolOnline;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.toolconfig.common.ToolStatus;
import com.zenrator.puma.toolconfig.common.ToolUtil;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastAlertPattern;
import com.zenrator.tools.fast.FastCenterException;
import com.zenrator.tools.fast.FastDebugListener;
import com.zenrator.tools.fast.FastEvaluator;
import com.zenrator.tools.fast.FastException;
import com.zenrator.tools.fast.FastPatternApacheRegex;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.tools.fast.FastToolConfigHandler;
import com.zenrator.tools.fast.FastToolId;
import com.zenrator.tools.fast.rawdata.RawDataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ExceptionConverter;
import com.zenrator.util.ParameterizedFactory;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.ZenraTorCollections;
import com.zenrator.util.concurrent.CallbackRegistry;
import com.zenrator.util.concurrent.CompletedFuture;
import com.zenrator.util.concurrent.FilterFuture;
import com.zenrator.util.concurrent.SetContainsFilter;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;
import com.zenrator.util.stat.EpsStat;
import com.zenrator.util.stat.StatFactory;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlCompare;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlMap;
import com.zenrator.util.udl.UdlXML;
import com.zenrator.utilities.ByteArray;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.stream.XMLStreamException;

/**
 * The FastCenter is the core grammar engine of the FAST tool.  It handles
 * the following:<ul>
 * <li>Testing XML configurations against grammars</li>
 * <li>Starting, stoping, and configuring {@link FastReader}s</li>
 * <li>Loading ToolPacks</li>
 * </ul>
 */
public class FastCenter
implements CvsVersionInterface, AlertListener, IFastCenter
{
  public static final String DEFAULT_CONFIG_NAME = "DefaultReaderConfiguration";

	public static final CvsInfo VERSION = new CvsInfo("$Id: FastCenter.java 23961 2011-04-07 21:10:07Z devuser $");

	public CvsInfo version()
	{
		return VERSION;
	}

	public String module()
	{
		return null;
	}

	private static final double CONFIG_VERSION_4 = 4.0;

  /** FastCenter property controlling the ConfigSave wait interval **/
  public static final String PROP_SAVE_CYCLE = "ReaderSaveDelay";
  /** FastCenter property controlling the ConfigSave minimum duration between saves **/
  public static final String PROP_MIN_SAVE_CYCLE = "ReaderSaveMininum";
  /** Default ConfigSave wait interval **/
  public static final int SAVE_CYCLE = 60000;
  /** Default ConfigSave minimum duration between saves **/
  public static final int MIN_SAVE_CYCLE = 10000;

  /**
   * The module name used as the first parameter to Log calls.
   */
  private static final String MODULE = "FASTCenter";

  /** The name of the root XML block **/
  public static final String CONFIG_root = "FASTConfiguration";
  /** The name of the FastToolId XML block **/
  public static final String CONFIG_toolId = "FastToolId";
  /** The name of the FastPattern XML block **/
  public static final String CONFIG_pattern = "FastPattern";
  /** The name of the FastField XML block **/
  public static final String CONFIG_field = "FastField";
  /** The name of the State XML block **/
  public static final String CONFIG_state = "configState";
  /** The name of the StateVars XML Element **/
  public static final String CONFIG_stateVars = "stateVars";
  /** The name of the id Attribute in the XML block **/
  private static final String PATTERN_ID = "id";

  public static final String PROP_agentConfigTimeout = "agentConfigTimeout";

  public static final String FILE_state = "readerState.xml";

  private static final int DEBUG_4 = 4;
  private static final int DEBUG_6 = 6;

  /**
   * single instance of the FastCenter
   */
  private static FastCenter _instance = null;
  /**
	 * encapsulates the regex grammar logic
	 */
  private static  FastEvaluator _fastEvaluator = null;

  /**
   * tracks the event statistics.
   */
  private final EpsStat _statEvent = StatFactory.getEpsStat(10000);
  public static final int STAT_PATTERN = 0;
  public static final int STAT_MATCHER = 1;
  public static final int STAT_FORMATTER = 2;
  private final EpsStat[] _statRegex = new EpsStat[] { 
      StatFactory.getEpsStat(100000),
      StatFactory.getEpsStat(10000),
      StatFactory.getEpsStat(20000) };
  private volatile long _firstInputTime = 0;
  private volatile long _lastInputTime = 0;
  private final AtomicLong _count = new AtomicLong(0);
  private final SmacPublisher _smacRef;

  /**
   * map of all the currently existing FastReaders
   * the key is the name of the reader
   */
  private final Map<String, FastReader> _readers =
      Collections.synchronizedMap(new HashMap<String, FastReader>(10));

  private static final Map<String, Udl> _defaults =
      Collections.synchronizedMap(new HashMap<String, Udl>(30));
  /**
   * map of the available ToolPacks.
   * the key is the ID of the ToolPack, the value is the file name
   * of the tool pack.
   */
  private final Map<String, String> _fastpacks =
      Collections.synchronizedMap(new HashMap<String, String>(30));

  private String _debugToolId = null;
  private FastDebugListener _debugListener = null;
  private volatile Thread _stateThread = null;
  private final ConfigSave _stateSaver = new ConfigSave();
  private final boolean _safeProcessing;
  private final ThreadLocal<ExecutorService> _executorLocal;

  private ParameterizedFactory<FastAlertPattern, Udl> _patternFactory;

  private final File _toolPath;
  private FastToolConfigHandler _fastConfigHandler;

  private int _agentConfigTimeoutSeconds = 2 * 60;

  private final String _localhost;

  private final CallbackRegistry<CharSequence, EnumSet<ToolStatus>> _controlCallback;

  private final PropertyMap _properties;

	private static AlertListener _fateListener = null;

	private Map<String, Udl> _tempPreloadedTools = null;

	private final AlertListener rulesListener;

	public FastCenter(PropertyMap prop, AlertListener rulesListener)
  {
  	// The instance is published before the rest of construction, so getInstance can return a
  	// partly built object to another thread.
  	_instance = this;

    _properties = prop;

    _safeProcessing = _properties.getPropertyBool("SafeFastCenter", false );
    _executorLocal = new ThreadLocal<ExecutorService>( ) {
      @Override
      protected ExecutorService initialValue( ) {
        return Executors.newSingleThreadExecutor( ThreadCenter.getInstance( ).getThreadFactory( "FASTDataProcessor" ) );
      }
    };

    _agentConfigTimeoutSeconds = _properties.getPropertyInt( PROP_agentConfigTimeout, _agentConfigTimeoutSeconds );

    _patternFactory = FastPatternApacheRegex.getFactory();
    _toolPath = new File("tools").getAbsoluteFile();
    _fastConfigHandler = new FastToolConfigHandler(this);

    // An unresolvable host name leaves _localhost as the empty string.
    String host = "";
    try
    {
      host = InetAddress.getLocalHost().getHostName();
    }
    catch(final UnknownHostException e)
    {
      Log.crit(this, e);
    }
    _localhost = host;

    _smacRef = new SmacPublisher() {
      @Override
      public void getSmacInfo( final SmacResponse smacres ) {
        smacres.setLong(0, _count.get() );
      }
    };
    // The published value in slot 0 is the raw line count since the last clearCount.
    StatusMonitorAndController.getInstance().registerPublisher( _smacRef, new SmacSchema( new int[] { 0, 1, 0 }, "raw-loglines" ), "<FastCenter>" );

    _controlCallback = new CallbackRegistry<CharSequence, EnumSet<ToolStatus>>();

    this.rulesListener = rulesListener;

    // The evaluator is static but replaced by each new FastCenter, and is shared with the regex
    // statistics of that newest instance.
    _fastEvaluator = new FastEvaluator(_instance._statRegex);
  }

	public FastToolConfigHandler getConfigHandler(){
		return _fastConfigHandler;
	}

	public Udl getAllDefaultReaderConfigurations(String clientId) throws InterruptedException, ExecutionException{
		Future<Map<String, Udl>> f = Contego.getInstance().getRequestManager().request(
				clientId, _fastConfigHandler, _agentConfigTimeoutSeconds, TimeUnit.SECONDS, 
				ZenraTorCollections.constList(new String[] { "defaults" }));
		return f.get().get("defaults");
	}

	public void setPatternImpl( ParameterizedFactory<FastAlertPattern,Udl> patternFactory ) {
	  this._patternFactory = patternFactory;
	}

  /**
   * provides a pointer to the single instance of the FastCenter
   * @return pointer to the current FastCenter
   */
  public synchronized static FastCenter getInstance()
  {
    if(_instance == null)
    {
      _instance = new FastCenter( ContegoCorePropertyMap.getInstance(), Contego.getInstance().RULES_LISTENER );
    }
    return _instance;
  }

  public File getToolDirectory()
  {
    return _toolPath;
  }

  public EpsStat getEps() {
    return _statEvent;
  }

  public EpsStat[] getRegexEps() {
    return _statRegex;
  }

  public String getFastIdFilename(String toolId)
  {
    return _fastpacks.get(toolId);
  }

	public void postError(String toolName, String error, Throwable e
			, boolean normal)
	{
		postError(toolName, error, e, normal, null);
	}

  /**
   * this is a wrapper for constructing Errors from this module
   * and posting them as alerts.
   * @param error the error that is being reported
   * @param e the stack associated with the error, if available
   * @param normal whether or not this is an expected error
   * @param extraDetail - extra error data to be added to the error info
   */
  public void postError(String toolName, String error, Throwable e
			, boolean normal, String extraDetail)
  {
  	if(toolName == null)
  	{
  		Log.exception(MODULE,
  				new NullPointerException("Unknown tool attempted to postError: " + error));
  	}

    final Timestamp now = new Timestamp(System.currentTimeMillis());
    InternalFailure err = null;

    if(normal)
    {
      if(DEBUG_4 <= Log.getOutputLevel())
        Log.debug(toolName, "warning: " + error, DEBUG_4);

      err = new InternalWarning(toolName);
      err.setProviderSID("FASTCenter normal error");
      err.setSeverity(new Integer(2));
    }
    else
    {
      if(DEBUG_4 <= Log.getOutputLevel())
        Log.debug(toolName, "error: " + error, DEBUG_4);

      err = new InternalException(toolName);
      err.setProviderSID("FASTCenter unexpected error");
      err.setSeverity(new Integer(1));
    }
    err.setEventInfo(error);// allow this to be logged
    err.setComponent(MODULE + ":" + toolName);
    err.setDescription(error);
    err.setDetectionTime(now);

    if(e != null)
    {
      if(DEBUG_4 <= Log.getOutputLevel())
        Log.debug(toolName, e, DEBUG_4);
      err.setDetail(e.toString());
      err.setStackTrace(new ByteArray(ExceptionConverter.exceptionToStackTrace(e).getBytes()));
    }

    if(extraDetail != null) {
    	err.setExtraneousInfo(extraDetail);
    }
    // post the error
    postAlert(err);
  }

  public void postAlert(Alert newAlert)
  {
    // A FATE listener overrides all other routing; otherwise the manager sends alerts to the rules
    // listener and agents queue them, blocking until written.
    if(_fateListener == null) {
      Contego.getInstance();
      if(Contego.isManager())
        this.rulesListener.postAlert(newAlert);
      else {
        CommAlertQueue.getInstance().writeAlertBlocking(newAlert);
      }
    } else {
      _fateListener.postAlert(newAlert);
    }
  }

  /**
   * Get the timestamp of the first input event received
   * @return the timestamp (in milliseconds since epoch) of the first input event.
   */
  public long getFirstInputTime() {
    return _firstInputTime;
  }

  /**
   * Get the timestamp of the last received input event
   * @return the timestamp (in milliseconds since epoch) of the last received input event.
   */
  public long getLastInputTime() {
    return _lastInputTime;
  }
  /**
   * Clear the first input time.
   */
  public void clearFirstInputTime() {
    _firstInputTime = 0;
  }

  /**
   * Reports the total number of event received by the FastCenter
   */
  public long getCount() {
    return _count.get();
  }

  @SuppressWarnings("boxing")
  public void clearCount() {
    _count.set(0);
  }

  /**
   * this method posts data that came from a FastReader.  It can come
   * from any FastReader.
   * this will be parsed, formatted and posted appropriately
   * @param toolId the toolId of the reader that this data came from
   * @param readerName the name of the reader where the data came from.
   * @param toolData the raw data from the tool reader
   */
  public void processToolData(final String toolId,
                                final String readerName,
                                final String toolData)
  {
    // The first call sets both times to the same instant; clearFirstInputTime resets this.
    if (_firstInputTime == 0) {
      _firstInputTime = _lastInputTime = System.currentTimeMillis();
    } else {
      _lastInputTime = System.currentTimeMillis();
    }

    _count.incrementAndGet();

    // In safe mode every evaluation runs on a single-thread executor owned by the calling thread,
    // and the caller blocks for the result; an interrupt drops the result without reporting it.
    if ( _safeProcessing ) {
      final ExecutorService exec = _executorLocal.get();
      final Future<Object> task = exec.submit( new ProcessData( toolId, readerName, toolData ) );
      try {
        task.get();
      } catch ( final ExecutionException ex ) {
        postError( toolId, "Evaluate caused an error in reader: " + readerName, ex.getCause(), false, "Data: " + toolData );
        Log.debug( MODULE, ex, 5 );
      } catch ( final InterruptedException ex ) {
      }
    } else {
      // _debugToolId is a prefix, so one debug id matches every tool whose id starts with the
      // given tool id.
      if ( _debugListener != null && _debugToolId.startsWith( toolId ) ) {
        _debugListener.postEventData( toolId, readerName, toolData );
      }

      try {
        _fastEvaluator.evaluate( toolId, readerName, toolData );
      } catch ( final Throwable t ) {
        postError( toolId, "Evaluate caused an error in reader: " + readerName, t, false, "Data: " + toolData );
        Log.debug( MODULE, t, 5 );
      }
      if ( toolData != null && _statEvent.post() ) {
        Log.info( MODULE + "-EPS", _statEvent.toString() );
      }
    }
  }

	public static void setFATEListener(AlertListener newListener)
	{
		_fateListener = newListener;
	}

  /**
   * Stops every reader, resets its log start point to 0 and starts it again.
   */
  @SuppressWarnings("boxing")
  public void resetAllReaders()
  {
    Log.info(MODULE, "resetting all readers.");
    synchronized(_readers)
    {
      final Iterator<String> i = _readers.keySet().iterator();
      while(i.hasNext())
      {
        final String alias = i.next();
        final FastReader fr = _readers.get(alias);
        if(!stopReader(alias))
        {
          continue;
        }

        final Udl state = fr.getConfiguration();
        // The reader must be stopped before its start point is reset to the beginning; a reader
        // that fails to stop is skipped.
        state.addAttribute("logStartPoint", 0);
        state.addAttribute("autoStart", true);

        if(!fr.setConfiguration(state))
        {
          String errstr = "Error resetting config";
          final Object o = ErrorCenter.getInstance().getLastError();
          if(o instanceof Exception)
            postError(alias, "Error resetting config", (Exception)o, false);
          else if(o != null)
            postError(alias, "Error resetting config: " + o.toString(), null, false);
        }

        if(!fr.startReading())
        {
          String errstr = "Error restarting reader";
          final Object o = ErrorCenter.getInstance().getLastError();
          if(o instanceof Exception)
            postError(alias, "Error restarting reader", (Exception)o, false);
          else if(o != null)
            postError(alias, "Error restarting reader: " + o.toString(), null, false);
        }
      }

    }
    Log.info(MODULE, "Completed resetting all readers.");
  }
  /**
   * This is an advisory method.  Will try to stop readers;
   * if any reader fails to stop, the readers are not removed.
   * @param unload - also remove the reader.
   */
  @SuppressWarnings("boxing")
  public void stopAllReaders(boolean unload) {
    Log.info(MODULE, "stopping all readers");
    synchronized(_readers)
    {
      for(final Map.Entry<String, FastReader> entry : _readers.entrySet())
      {
        final String key = entry.getKey();
        final FastReader fr = entry.getValue();
        // readers record their position only while running, so it is taken before the stop
        fr.getConfiguration();
        if ( false == fr.stopReading( unload ) ) {
          final Object o = ErrorCenter.getInstance().getLastError();
          String errstr = "Error stopping reader";
          if (o instanceof Exception)
            postError(key, "Error stopping reader", (Exception)o, false);
          else if(o != null)
            postError(key, "Error stopping reader: " + o.toString(), null, false);
          // don't attempt to clear readers.
          unload = false;
        }
      }
      if ( unload ) {
      	_readers.clear();
      }
    }
  }

	public synchronized void configureFastCenter()
	{
		Udl readerUdl = null;
	  Log.info(MODULE, "Initializing");
    File f = getToolDirectory();
  	boolean fileExists = f.exists();
  	boolean isDirectory = f.isDirectory();
    if( fileExists && !isDirectory )
    {
      Log.info(MODULE, "'" + f.getAbsolutePath() + "' is not a directory," +
      		" deleting.");
      f.delete();
      fileExists = false;
    }

    if( !fileExists )
    {
      Log.info(MODULE, "Directory '" + f.getAbsolutePath() + "' does not "
      		 	+ "exist, creating.");
      f.mkdirs();
    }

    File state = new File(f, FILE_state);
    if(state.exists() && state.canRead())
    {
	    // The reader state is loaded before the tool packs so preLoadToolId can see which readers
	    // exist.
	    readerUdl = loadFastData(state.getPath());
	    configureReaderStateUdl(readerUdl);
    }

    Map<String, Udl> preloadedTools = new HashMap<String, Udl>();
    File[] files = f.listFiles();
    for(int i=0; i<files.length; i++)
    {
      if(!files[i].isDirectory()) {
        String fileName = files[i].getPath();
        if (fileName.endsWith(".xml")) {
        	try {
        		Udl fastUdl = loadFastData(fileName);
	          if( fastUdl == null )
	          {
	            Log.error(MODULE, "Failed to load toolpack : " + fileName);
	          }
	          else
	          {
	          	// The state file sits in the same directory and ends in .xml, so it is skipped
	          	// here to avoid treating it as a tool pack.
	          	if(!files[i].getName().equals(FILE_state)) {
	          		configureFastCenterUdl(fastUdl, files[i], true, preloadedTools
			          	, false);
				      Log.info(MODULE, "Loaded toolpack : " + fileName);
	          	}
	          }
        	}
        	catch (IllegalArgumentException e){
        		Log.err(this, e);
        	}
        }
      }
    }
    // Kept until startupReaders consumes it; startupReaders clears it, so the preload happens
    // once.
    _tempPreloadedTools = preloadedTools;
    Log.info(MODULE, "Online");
	}

  private void configureReaderStateUdl(Udl readerState)
  {
  	if (readerState == null) {
  	  return;
  	}

    if(!readerState.getName().equals(CONFIG_state))
  	{
    	Log.info(MODULE, "Warning: reader state XML has incorrect tag.");
  	}

    Enumeration<Udl> elements =
      readerState.getElements();

  	while(elements.hasMoreElements())
    {
      try
      {
        final Udl elem = elements.nextElement();
        if(elem.getName().equals("ReaderConfiguration"))
          addReader(elem, true);
        else
          Log.error(MODULE, "Unknown element in Reader State: " + elem.getName());
      }
      catch(final FastCenterException fce)
      {
        Log.error(MODULE, fce.getMessage());
        Log.debug(MODULE, fce, DEBUG_4);
      }
      catch(final FastException ue)
      {
        Log.error(MODULE, ue.getMessage());
        Log.debug(MODULE, ue, DEBUG_4);
      } catch (Exception e) {
        Log.crit(this, e);
      }
    }

  }

  /**
   * collects the configuration of all the FASTReaders in the system to
   * be used for reconstruction of the FAST system
   * @return - the config of all FASTReaders
   */
	public final Udl getAllReaderConfiguration()
  {
    Udl conf =
      new Udl(CONFIG_state);
    synchronized(_readers)
    {
      Iterator<FastReader> i = _readers.values().iterator();
      while(i.hasNext())
      {
        Udl u = i.next().getConfiguration();
        if(u != null)
          conf.addElement(u);
      }
    }
    return conf;
  }

  private void preLoadToolId(Udl fastToolId, File path
  		, Map<String, Udl> preloadedTools)
  throws IllegalArgumentException
  {
    Udl uid = fastToolId.getAttribute(PATTERN_ID);
    if (uid == null){
    	throw new IllegalArgumentException("FastToolId Udl missing ID!");
    }
  	String id = uid.getDataAsString();
  	// Every tool pack is registered by id even when not preloaded, so loadToolId can load it
  	// lazily later.
  	_fastpacks.put(id, path.getAbsolutePath());
  	if(preloadedTools == null) {
  		Log.debug(this, "Not preloading ", path);
  		return;
  	}

  	boolean isReaderTool = false;
  	Iterator<FastReader> readers = _readers.values().iterator();
  	// Only packs used by an existing reader are queued for preload, so configureReaderStateUdl
  	// must run before the packs are scanned.
  	while(readers.hasNext() && isReaderTool == false){
  		FastReader rdr = readers.next();
  		if(rdr.getPatternToolId().equals(id)){
  			isReaderTool = true;
  			preloadedTools.put(id, fastToolId);
  		}
  	}
  }

  /**
   * Return a File whose name agrees with the ID of the first FastPattern
   * (or the original path if no modification is necessary.)
   */
  private File validatePatternId(String id, final File path, final boolean commit)
  throws IllegalArgumentException
  {
    assert null != path;

    if ( null == id ) {
      return path;
    }

    id = id.toLowerCase( );
    String fileName = path.getName( );
    final int i = fileName.lastIndexOf( '.');
    // A file name without an extension cannot be matched to an id.
    if ( 0 > i ) {
      throw new IllegalArgumentException( String.valueOf( path ) );
    }
    final String extension = fileName.substring( i );
    fileName = fileName.substring( 0, i );

    // With RestrictPatternFilename, the file name must equal the lowercased id of the first
    // FastToolId holding patterns; "Foo.xml" with id "bar" becomes "bar.xml".
    if ( !fileName.equals( id ) ) {
      final File dst = new File( path.getParentFile(), id + extension );
      if ( dst.exists( ) ) {
        // If the target name is already taken, the rename must happen and succeed, otherwise the
        // pack is refused; in test mode it is always refused.
        if ( ! ( commit && path.renameTo( dst ) ) ) {
          throw new IllegalArgumentException( "Pattern filename " + path + " must match first pattern id " + id );
        }
      } else if ( commit ) {
        // The rename result is not checked; the returned path is the target name either way.
        path.renameTo( dst );
      }
      return dst;
    }

    return path;
  }

  /**
   * loads the tool id from its registered tool pack file unless it is
   * already loaded.
   * @param id
   * @return false if no tool pack file is registered for the id
   */
  public boolean loadToolId(String id) throws FastCenterException
  {
    return loadToolId( id, false );
  }

   private synchronized boolean loadToolId(String id, boolean allowOverwrite)
   throws FastCenterException
  {
    String path = _fastpacks.get(id);
    if(path == null)
    {
      return false;
    }
    else if(toolIdExists(id) && allowOverwrite == false){
      return true;
    }
    Udl toolid = loadFastData(path);
    configureFastCenterUdl(toolid);
    return true;
  }
  /**
   * allows for the reader provided in the argument to be
   * loaded into the system in place of any existing tool
   * with the same toolId
   * @param newfile
   */
  @Deprecated
  public void configureFastTool(File newfile)
  {
  	Udl toolid = loadFastData(newfile.getAbsolutePath());
  	configureFastCenterUdl(toolid, newfile, true, null, false);
  }

  /**
   * this method allows FastCenter to be configured with a given
   * Udl object.  see the class doc or a sample tool pack for
   * configuration details
   * @param fastXML
   */
  public void configureFastCenterUdl(Udl fastXML)
  {
    // allow configuration to be added
    configureFastCenterUdl(fastXML, null, true, null, true);
  }

  public boolean testConfigureFastCenterUdl(Udl fastXML)
  {
    return configureFastCenterUdl(fastXML, null, false, null, false);
  }

	public boolean configureFastCenterUdl(Udl fastXML, File path
		, boolean commit, Map<String, Udl> preloadedTools
		, boolean allowOverwrite)
	{
		if(fastXML == null)
		{
			return false;
		}
		Enumeration<Udl> elements = fastXML.getElements();

		String mainPatternId = "";

		if (null != path && _properties.requirePropertyBool("RestrictPatternFilename") ) {
			mainPatternId = getPatternToolIdFromUdl( fastXML );
			try {
				path = validatePatternId( mainPatternId, path, commit );
			} catch ( final IllegalArgumentException e ) {
				Log.err( this, e );
				ErrorCenter.getInstance( ).postError( e );
				return false;
			}
		}

		while(elements.hasMoreElements())
		{
			try
			{
        final Udl elem = elements.nextElement();
        if(elem.getName().equals(CONFIG_toolId))
        {
          if(path == null)
          	addToolId(elem, commit);
          else {
          	if(commit) {
          		preLoadToolId(elem, path, preloadedTools);
          		// With path set and commit, the pack is only registered and possibly queued for
          		// preload; it is added to the evaluator immediately only when overwriting a tool
          		// that is already loaded.
          		if(allowOverwrite == true){
          			if (_fastEvaluator.getToolId(mainPatternId) != null){
          				// tool exists, and it is okay to overwrite it (allowOverwrite==true)
          				FastToolId fid = new FastToolId(elem, _patternFactory);
          				_fastEvaluator.addFastToolId(fid);
          			}

          		}
          	}
          }
        }
        else if(elem.getName().equals(DEFAULT_CONFIG_NAME))
        {
					if(commit)
						addDefaultReader(elem);
        }
        else if(elem.getName().equals("ReaderConfiguration"))
        {
        	// Reader configurations are accepted only from inline XML or the state file, never
        	// from a tool pack file; one found there rejects the whole pack.
        	if(path == null){
        		addReader(elem, commit);
        	}
        	else{
        		Log.error(MODULE, "Warning: will not configure reader" +
        			" from FAST Tool Id Pattern file: " + path.getName() +
        			" (reader state should only exist in " + FILE_state + ").");
        		return false;
        	}
        }
        else
        {
          Log.error(MODULE, "Unknown element in FAST configuration: " + elem.getName());
          // Any unrecognized element stops processing and returns false, though elements before it
          // have already been applied.
          return false;
        }


			} catch (final FastCenterException fce) {
				Log.error(MODULE, fce.getMessage());
				Log.debug(MODULE, fce, DEBUG_4);
				return false;
			} catch (final FastException ue) {
				Log.error(MODULE, ue.getMessage());
				Log.debug(MODULE, ue, DEBUG_4);
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops and removes all readers and clears the reader defaults.
	 */
	public void purgeReaders() {
		stopAllReaders( true );
	  _defaults.clear();
	}

	/**
	 * Removes the FATE and debug listeners.
	 */
  public void clearListeners() {
    setFATEListener( null );
    setDebugTool( null, null );
  }

  public void purgeToolIds() {
  	_tempPreloadedTools = null;
  	_fastpacks.clear();
  	_fastEvaluator.clear( );
  }

  /**
   * this method provides a utility for the converting of an existing
   * UDL into a file at the given path.  The data is first written to
   * path + ".save" and then renamed.  This data will be
   *    saved with data type of 7
   * @param path
   * @param config
   * @return true if data was written to file successfully, false otherwise
   */
	public static final boolean saveFastData(String path
                                       ,Udl config)
  {
  	File	saveFile = new File(path);

    try
    {

    	File f = new File(path + ".save");
      UdlXML.getInstance().writeUdlToXMLFile(config, f, 7);

      // The XOR is true when the old file is absent, or when it exists and its delete succeeded;
      // only then is the rename tried, so a stale file that cannot be removed leaves the new data
      // in the ".save" file.
      if(saveFile.exists() ^ !saveFile.delete()) {
      	if(f.renameTo(saveFile)) {
      		return true;
      	}
      	Log.error(MODULE, "Couldn't rename " + f.getName() + " to " + saveFile.getName());
      } else {
      	Log.error(MODULE, "Couldn't delete old file " + saveFile.getName() + ". New data is in file " + f.getName());
      }
    }
    catch(final IOException ie)
    {
    	Log.error(MODULE, "Unable to open " + path + " - " + ie);
      Log.exception(MODULE, ie);
    }
    catch(final UdlException ue)
    {
    	Log.error(MODULE, "Invalid data in " + path + " - " + ue);
      Log.exception(MODULE, ue);
    }
    catch(final XMLStreamException e)
    {
    	Log.error(MODULE, "Error writing data to " + path + " - " + e);
      Log.exception(MODULE, e);
    }

    return false;
  }

	public static final Udl loadFastData
		(String path)
	{
  	try
    {
      File f = new File(path);
      return UdlXML.getInstance().readUdlFromXMLFile(f, 7);
    }
    catch(final IOException ie)
    {
    	Log.error(MODULE, "Unable to open " + path);
      Log.exception(MODULE, ie);
    }
    catch(final UdlException ue)
    {
    	Log.error(MODULE, "Invalid data in " + path);
      Log.exception(MODULE, ue);
    }
    catch(final XMLStreamException e)
    {
    	Log.error(MODULE, "Invalid data in " + path);
      Log.exception(MODULE, e);
    }

    return null;
	}

  public synchronized FastDebugListener setDebugTool(String toolId, FastDebugListener listener)
  {
    FastDebugListener old = _debugListener;
    _debugToolId = toolId;
    _debugListener = listener;
    return old;
  }

  private void addDefaultReader(Udl defaultConfig)
	throws FastCenterException
	{
		Udl u = defaultConfig.getAttribute("toolId");
		if ( null == u ) {
		  postError( "addDefaultReader", "Bad DefaultReaderConfiguration", null, false );
		  return;
		}
		String toolId = u.getDataAsString();
		synchronized(_defaults) {
			_defaults.put(toolId, defaultConfig);
		}
	}

  /**
   * this method will add a new FastReader to the FastReader pool.
   * the readername of the config cannot be presently
   * attributed to any of the running readers in the system
   * @param readerConfig the config for the new reader
   * false if the readerConfig is somehow improper
   */
  private synchronized boolean addReader(Udl readerConfig, boolean commit)
  throws FastCenterException
  {
    if(readerConfig == null)
    {

      Log.error(MODULE, "Unable to add a reader from empty config");
      return false;
    }
    Udl rnU = readerConfig.getAttribute("readerName");
    if ( null == rnU ) {
      throw new FastCenterException( "ReaderConfig requires attribute 'readerName'" );

    }
    String readerName = rnU.getDataAsString();
    if(readerName == null)
    {
      throw new FastCenterException("readerName is null");
    }

    final Udl readerType = readerConfig.getAttribute("logType");
    if ( null == readerType ) {
      throw new FastCenterException( "ReaderConfig requires attribute 'logType'" );
    }
    final String rt = readerType.getDataAsString();

    FastReader fr = null;

    Throwable reason = null;
    try{
    	// logType is a simple class name under com.zenrator.puma.tools.fast.readers, loaded by
    	// reflection and needing a no-arg constructor.
    	fr = (FastReader)Class.forName(
    			"com.zenrator.puma.tools.fast.readers."
    			+ rt).newInstance();
    }catch (ClassNotFoundException cnfe){
    	reason = cnfe;
    }catch (InstantiationException ie){
    	reason = ie;
    }catch (IllegalAccessException iae){
    	reason = iae;
    }catch (ExceptionInInitializerError eiie){
    	reason = eiie;
    }catch (UnsatisfiedLinkError ule){
    	reason = ule;
    }
    if(fr == null){
    	Log.error(MODULE, "Unable to load class " + rt + " for reader "
    			+ readerName + " reason: " + reason.toString());
    	if(reason != null)
    		Log.exception(MODULE, reason);
    	return false;
    }

    fr.setFastCenter(this);
    boolean testReader = false;
    testReader = fr.setConfiguration(readerConfig);
    if(testReader){
      synchronized(_readers)
      {
        // Duplicate reader names are rejected after setConfiguration, so the discarded reader has
        // already been configured.
        if(_readers.get(readerName) != null)
          throw new FastCenterException("ReaderName " + readerName + " already exists");
        _readers.put(readerName, fr);
      }

      if(DEBUG_4 <= Log.getOutputLevel())
        Log.debug(MODULE, "Successfully configured reader for " + readerName, DEBUG_4);
      return true;

    }else{
    	String errstr = "Error configuring new reader";
    	Object o = ErrorCenter.getInstance().getLastError();
    	if(o instanceof Exception)
    		postError(readerName, "Error configuring new reader", (Exception)o, true);
    	else if(o != null)
    		postError(readerName, "Error configuring new reader: " + o.toString(), null, true);
    	return false;
    }
  }

  /**
   * this will build a toolid from the given config and, when commit is
   * set, add it to the evaluator.
   * @param toolIdUdl
   */
  private void addToolId(Udl toolIdUdl, boolean commit)
  throws FastException
  {
    final FastToolId ftid = new FastToolId(toolIdUdl, _patternFactory);
    if ( commit ) {
      _fastEvaluator.addFastToolId(ftid);
    }
  }

  public FastToolId getFastPack(String toolId){
    return _fastEvaluator.getToolId(toolId);
  }

  public Set<String> getFastPackNames(){
    return Collections.unmodifiableSet(_fastEvaluator.getToolIds());
  }

  private boolean toolIdExists(String toolId)
  {
    return _fastEvaluator.getToolId(toolId) != null;
  }

  /**
   * Iterate through the readers and start the ones that has a autoStart attribute
   */
  public synchronized void startupReaders(){
  	// Taken and cleared together under the monitor so a second call does nothing.
  	Map<String, Udl> preloadedTools = _tempPreloadedTools;
  	_tempPreloadedTools = null;
  	if (preloadedTools == null){
  		return;
  	}
  	else{
  		startupReaders(preloadedTools);
  	}
  }

	public synchronized void startupReaders(Map<String, Udl> preloadedTools) {
  	synchronized(_readers){
			Iterator<FastReader> i = _readers.values().iterator();
			while(i.hasNext()){
				FastReader fr = i.next();
				Udl conf = fr.getConfiguration();
				Udl start = conf.getAttribute("autoStart");
				if(start != null) {
					if(start.getDataAsBoolean()) {
						if (!checkReaderToolId(fr, fr.toString(), preloadedTools)) {
						  // Cannot startup, continue onto next reader
							continue;
						}
						if(!fr.startReading()) {
							Log.error(MODULE, "Error starting reader(s)");
	            Udl readerUdl = fr.getConfiguration();
	            if(readerUdl == null) {
	              Log.error(MODULE, "Unable to get reader configuration for " + fr.toString());
	              continue;
	            }else{
	              Udl nameUdl = readerUdl.getAttribute("readerName");
	              if(nameUdl == null) {
	                Log.error(MODULE, "Unable to get reader name for " + fr.toString());
	                continue;
	              }
	              Log.error(MODULE, "Could not start : " + nameUdl.getDataAsString());
	            }
						}
					}
				}
			}
		}
  	ensureStateThreadRunning();
	}

	public void ensureStateThreadRunning(){
    // Start thread to save the Udl file.
    if (_stateThread == null) {
      _stateThread = new Thread(ThreadCenter.getInstance(),
          _stateSaver,
          "readerState");
      // A thread that has died is replaced, so repeated calls keep exactly one saver running.
      _stateThread.start();
    } else if (! _stateThread.isAlive()) {
    	_stateThread = null;
    	ensureStateThreadRunning();
    }
	}

	public Udl getAllDefaultReaderConfigurations() {
		Udl u = new Udl("FASTDefaults");

		u.elements().addAll( _defaults.values() );
		return u;
	}

	public static boolean updateConfiguration(final Udl currentState, final Udl newConfiguration, boolean resetStatevar)
	{
		boolean changed = false;
		Udl config = currentState;
		if (config == null) {
			config = newConfiguration;
			resetStatevar = true;
		}
		final Udl toolIdUdl = config.getAttribute("toolId");
		String toolId = toolIdUdl == null ? null : toolIdUdl.getDataAsString();
		// The toolId must have a registered DefaultReaderConfiguration, since its elements and
		// stateVars drive what is kept.
		Udl defaultsAndBindings = _defaults.get(toolId);
		Set<String> preserveConfig = getConfigVars(defaultsAndBindings.elements());
		preserveConfig.add("readerName");

		// With resetStatevar, every attribute of the new configuration replaces the current one;
		// otherwise the stateVars listed in the defaults keep their current values.
		if(resetStatevar){
			// First the defaults fill the new configuration, keeping its own values for
			// UI-configured attributes and readerName, then the result is merged into the current
			// state.
			copyConfiguration(newConfiguration, defaultsAndBindings, preserveConfig);
			changed = copyConfiguration(config, newConfiguration, Collections.<String> emptySet());
		}else{
			Set<String> preserveState = getStateVars(defaultsAndBindings);
			copyConfiguration(newConfiguration, defaultsAndBindings, preserveConfig);
			changed = copyConfiguration(config, newConfiguration, preserveState);
		}
		return changed;
	}

	public static Set<String> getConfigVars(Collection<Udl> uiElements){
		HashSet<String> result = new HashSet<String>();
		for(Udl uiElem : uiElements){
			Udl attrNameUdl = uiElem.getAttribute("attributeName");
			if(attrNameUdl == null){
				continue;
			}
			String attrName = attrNameUdl.getDataAsString();
			Udl udlEnabled = uiElem.getAttribute("enabled");
			Udl guiVersion = uiElem.getAttribute("guiVersion");
			// An attribute keeps the user's value if its UI element is enabled or declares
			// guiVersion 4.0 or higher.
			boolean preserveOld = ((udlEnabled != null && udlEnabled.getDataAsBoolean()) || (guiVersion != null && guiVersion.getDataAsDouble() >= CONFIG_VERSION_4));
			if(preserveOld){
				result.add(attrName);
			}
		}
		return result;
	}

	public static Set<String> getStateVars(Udl newDefaultConfig){
		Udl stateVarUdl = newDefaultConfig.getAttribute(CONFIG_stateVars);
		if(stateVarUdl == null){
			throw new IllegalArgumentException(CONFIG_stateVars);
		}
		String stateAttributes = stateVarUdl.getDataAsString();
		// stateVars is a comma-separated list, e.g. "logStartPoint,lastPos" gives two names; no
		// spaces are trimmed.
		return new HashSet<String>(Arrays.asList(stateAttributes.split(",")));
	}

	public static boolean copyConfiguration(final Udl config, final Udl newDefault, final Set<String> preserveSet){
		if(newDefault == null || config == null){
			throw new IllegalArgumentException();
		}
		boolean changed=false;
		for(final Udl srcAttr : newDefault.attributes() ){
			final String name = srcAttr.getName();
			Udl dstAttr = config.getAttribute(name);
			// Missing attributes are always added; present ones are overwritten only when not
			// preserved and not equal, so "changed" reflects real differences.
			if(dstAttr == null){
				changed = true;
				// Cloned so later edits to the config do not alter the shared default Udl.
				config.addAttribute(srcAttr.clone());
			}else if(preserveSet.contains(name)){
				// do nothing, preserve old value.
			}else{
				if (! UdlCompare.equals(srcAttr, dstAttr)) {
					// copy not preserve
					changed = true;
					config.addAttribute(srcAttr.clone());
				}
			}
		}
		return changed;
	}

  /**
   * returns a copy of the default ReaderConfiguration for the given tool id,
   * named with the given reader name.
   * It is expected that this should be retrieved and edited before it is provided
   * to createReader
   * @param newReaderName what it is to be called
   * @return the default ReaderConfiguration, or null if none exists
   */
  public Udl getDefaultReaderConfiguration(String toolId, String newReaderName)
  {
    Udl u = _defaults.get(toolId);
    if(u == null)
    {
    	if(toolId == null)
    		toolId = newReaderName;
      postError(toolId, "Could not find default configuration for: " + newReaderName, null, false);
      return null;
    }
    // The stored default is cloned before renaming so the shared default in _defaults stays
    // unchanged.
    u = u.clone();
    u.addAttribute("readerName", newReaderName);
    u.setName("ReaderConfiguration");
    return u;
  }

  /**
   * returns then name of all the readers in the system
   * @return the name of all the readers in the system
   */
  public Collection<String> getReaderNames()
  {
    return Collections.unmodifiableCollection(_readers.keySet());
  }

  public FastReader getReader(String readerName)
  {
    return _readers.get(readerName);
  }

  /**
   * returns all of the tool id's configure in the system
   * @return all of the tool id's configure in the system
   */
  public List<String> getAllToolIds()
  {
    return new Vector<String>(_fastpacks.keySet());
  }

  /**
   * return the ReaderConfiguration's that can be used to create a reader
   * @return the ReaderConfiguration's that can be used to create a reader
   */
  public Map<String, Udl> getReaderDefaults()
  {
    return Collections.unmodifiableMap(new HashMap<String, Udl>(_defaults));
  }

  /**
   * get the reader configuration associated with the given readerName
   * @param readerName the name of the desired reader configuration
   * @return the requested configuration, null if the config cannot be obtained
   *         (this reader does not exist)
   */
  public synchronized Udl getReaderConfiguration(String readerName)
  {
    FastReader rdr = _readers.get(readerName);
    if(rdr == null)
      return null;
    Udl u = rdr.getConfiguration();
    if(u == null)
      return null;
    // The default is looked up only so a warning is posted when the tool has none; the reader's
    // own configuration is returned either way.
    Udl d = getDefaultReaderConfiguration(rdr.getToolId(), readerName);
    if(d == null)
    {
      postError(readerName, "WARNING: reader configured without available default", null, false);
    }
    return u;
  }


  /**
   * get the description of a specific FastReader
   * @return null if the reader does not exist
   */
  public String getReaderDescription(String readerName)
  {
    Udl u = getReaderConfiguration(readerName);
    if(u == null)
      return null;
    u = u.getAttribute("description");
    return (u == null)? null : u.getDataAsString();
  }

  /**
   * get the FastReader's path information for logging
   */
  public Properties getReaderLoggingProperties(String readerName)
  {
    Udl u = getReaderConfiguration(readerName);
    if(u == null)
      return null;
    u = u.getAttribute("logLocation");
    Properties p = new Properties();
    // When no log location is configured, the location reported is "0".
    p.put("logLocation", u == null ? "0" : u.getDataAsString());
    return p;
  }

  /**
   *
   * @return null if the reader does not exist
   */
  public String getReaderToolId(String readerName)
  {
    FastReader rdr = getReader(readerName);
    return (rdr == null)? null : rdr.getToolId();
  }

  /**
   * Get the version of the pattern tool id currently in use on this reader
   *
   * @param readerName
   *
   * @return the version of the running pattern tool id
   * @return -1 if the pattern was not found
   */
  public String getReadersToolIdVersion(String readerName) {
    String toolId = getReaderToolId(readerName);
    if (toolId == null) {
      return null;
    }
    FastToolId tid = _fastEvaluator.getToolId(toolId);

    // -1 means the reader's tool id is not loaded in the evaluator.
    return String.valueOf( (tid == null ? -1 : tid.getVersion()) );
  }

  /**
   * determine if the specified reader is in the reading state
   * @param readerName the name of the reader for which status is desired
   * @return true if the reader is running, false otherwise
   */
  public boolean isReading(String readerName)
  {
    FastReader rdr = _readers.get(readerName);
    if(rdr == null)
      return false;
    return rdr.isRunning();
  }

  /**
   * Creates a new reader based on the configuration
   * @param readerConfiguration the configuration of the new reader
   * @return true if the reader was added, false otherwise
   */
  public boolean createReader(Udl readerConfiguration)
  {
    boolean started = false;
    try
    {
      return addReader(readerConfiguration, true);
    }
    catch(final FastCenterException e)
    {
      Log.exception(MODULE, e);
    } catch (Exception e) {
      Log.exception(MODULE, e);
    }
    return started;
  }

  public synchronized void destroyReader(String readerName)
  {
    FastReader rdr = _readers.get(readerName);
    // The reader is removed from the map even when it fails to stop.
    if(rdr == null || rdr.stopReading(true))
    {
    	// don't return - we must destroy the reader
    }
    else
    {
      String errstr = "Error destroying reader";
      final Object o = ErrorCenter.getInstance().getLastError();
      if(o instanceof Exception)
        postError(readerName, "Error destroying reader", (Exception)o, false);
      else if(o != null) {
        postError( readerName, "Error destroying reader: " + o.toString( ), null, false );
      }

      if(DEBUG_6 <= Log.getOutputLevel())
        Log.debug(MODULE + ':' + readerName, "Error destroying reader", DEBUG_6);
    }
    _readers.remove(readerName);
  }

	public synchronized boolean setReaderConfiguration(String readerName
		, Udl readerConfig)
	{
		FastReader rdr = _readers.get(readerName);
		if(rdr == null) {
			return false;
		}
		// Reconfiguration is destroy then create; if creation fails the old reader is already
		// gone.
		destroyReader(readerName);
		boolean configd = createReader(readerConfig);
		if(!configd) {
			String errstr = "Error setting config";
			final Object o = ErrorCenter.getInstance().getLastError();
			if(o instanceof Exception)
				postError(readerName, "Error setting config", (Exception)o, true);
			else if(o != null)
				postError(readerName, "Error setting config: " + o.toString(), null, true);
		}
		return configd;
	}

  /**
   * this will try to set a new log location for an existing reader
   * @param readerName the name of a currently existing reader
   * @param LoggingProperties a the set of keys used by the logging tool
   * @return true if the change can/will be made, false otherwise.
   * false will be returned if the reader does not exist or the log
   *  location is not a number
   */
  public boolean setReaderLoggingProperties(String readerName
                                          ,Properties loggingProperties)
  {
    Udl u = getReaderConfiguration(readerName);
    if(u == null)
      return false;

    //
    // get and verify the logging properties
    // currently only the log location is allowed to change.
    //


    String loc = loggingProperties.getProperty("logLocation");
    long l;
    try
    {
      l = Long.parseLong(loc);
    }
    catch(final NumberFormatException e){ return false; }

    u.addAttribute("logLocation", l);
    return setReaderConfiguration(readerName, u);
  }

	/**
	 * This method attempts to load the specified tool id into the FastCenter
	 * if it does not already exist.
	 *
	 * @param rdr FastReader to have it's tool id verified
	 * @param readerName
	 *
	 * @return true if tool id was already loaded or it was successfully loaded
	 *         false if tool id is not a defined and cannot be loaded
	 */
	private boolean checkReaderToolId(FastReader rdr, String readerName, Map<String, Udl> preloadedTools){
		String id = rdr.getToolId();
    if(preloadedTools != null){
    	// Removed so each preloaded pack is added to the evaluator once, by the first reader that
    	// uses it.
    	Udl fastToolId = preloadedTools.remove(id);
    	if(fastToolId != null){
				try {
					addToolId(fastToolId, true);
				} catch (FastException e) {
					Log.error(MODULE, "Unable to get tool id " + rdr.getToolId() + " for " + readerName);
					return false;
				}
    	}
    }
		if(!toolIdExists(id))
		{
      try
      {
        String err = "Could not load ToolId: ";

        // Overwrite is allowed here, but the caller has just found the tool missing, so this is a
        // fresh load.
        if(!loadToolId(id, true))
      	{
      		postError(readerName, "Could not load ToolId: " + id + ". No id of that name loaded."
            , null, false);
        	return false;
      	}
      }
      catch(final FastCenterException e)
      {
        postError(readerName, "Could not load ToolId: " + id, e, true);
        Log.exception(MODULE, e);
      }
		}
		return true;
	}

  /**
   * start an existing reader
   * @param readerName the name of the reader to start
   * @return true if the reader was started, false otherwise.
   */
  public synchronized boolean startReader(String readerName)
  {
    FastReader rdr = _readers.get(readerName);
    if(rdr == null) {
      return false;
    }
    Udl u = rdr.getConfiguration();
    Udl logLocation = u.getAttribute("logLocation");
    if(logLocation != null)
    {
      String logfile = logLocation.getDataAsString();
      File f = new File(logfile);
      // A reader started for the first time begins at the current end of the log file, so existing
      // lines are not reread.
      if(u.getAttribute("logStartPoint") == null)
        u.addAttribute("logStartPoint", f.length());
    }
    u.addAttribute("autoStart", true);
    if(!rdr.setConfiguration(u)) {
      String errstr = "Error setting autoStart in config";
      final Object o = ErrorCenter.getInstance().getLastError();
      if(o instanceof Exception)
        postError(readerName, "Error setting autoStart in config", (Exception)o, false);
      else if(o != null)
        postError(readerName, "Error setting autoStart in config: " + o.toString(), null, false);
    }
    if(!checkReaderToolId(rdr, readerName, null))
    {
      return false;
    }
    if(rdr.startReading())
    {
      _statEvent.reset();
      Log.debug(MODULE + "-EPS", "Environment changed, reset statistics", DEBUG_4);

      Timestamp now = new Timestamp(System.currentTimeMillis());
      String msg = "Started FAST reader: " + readerName + " for tool id: "
         + rdr.getToolId();
      if(DEBUG_4 <= Log.getOutputLevel())
        Log.debug(MODULE, msg, DEBUG_4);

      Alert a = null;
      InternalToolOnline cto =
        new InternalToolOnline(readerName);
      String eventMessage = "Started " + readerName + " for tool id: "
           + rdr.getToolId();
      cto.setEventInfo(eventMessage);
      cto.setToolID(rdr.getToolId());
      cto.setToolAlias(readerName);
      cto.setSeverity(new Integer(2));
      cto.setProviderSID("FASTCenter reader online");
      cto.setDetectionTime(now);
      cto.setEventInfo(msg);
      a = cto;
      postAlert(a);
      return true;
    }
    else
    {
      String errstr = "Failed to start FAST reader";
      final Object o = ErrorCenter.getInstance().getLastError();
      if(o instanceof Exception)
        postError(readerName, "Failed to start FAST reader", (Exception)o, true);
      else {
        postError( readerName, "Failed to start FAST reader: " + (o == null ? "reader failed to report the error" : o.toString()),
            null, true );
      }

      Log.error(MODULE, "Failed to start FAST reader: " + readerName + " for tool id: "
          + rdr.getToolId() + " - "
          + (o == null ? "reader failed to report the error" : o.toString()));
    }
    return false;
  }

  public synchronized Future<Boolean> stopReaderAndWait( final String readerName ) {
    // The future is made before stopping, so a toolStopped signal sent during stopReader is not
    // missed; it completes when the status leaves RUNNING.
    Future<Boolean> f = FilterFuture.wrap( _controlCallback.waitFor( readerName ), SetContainsFilter.not( ToolStatus.STATUS_RUNNING ) );

    final FastReader rdr = getReader( readerName );

    if ( rdr == null ) {
      // The registered waiter is cancelled when no wait is needed, so it is not left pending.
      f.cancel( false );
      return new CompletedFuture<Boolean>( false );
    }

    if ( false == rdr.isRunning( ) ) {
      f.cancel( false );
      return new CompletedFuture<Boolean>( true );
    }

    stopReader( readerName );

    return f;
  }

  @SuppressWarnings("boxing")
  public boolean stopReader(String readerName) {
    FastReader rdr = _readers.get(readerName);
    if(rdr == null)
    {
      return false;
    }
    
    Udl u = rdr.getConfiguration();
    Udl isr = u.getAttribute("autoStart");
    // autoStart is persisted as false, so a stopped reader stays stopped after a restart.
    if(isr == null || isr.getDataAsBoolean()) {
      u.addAttribute("autoStart", false);
      if(!rdr.setConfiguration(u)) {
      	String errstr = "Error setting autoStart in config";
      	final Object o = ErrorCenter.getInstance().getLastError();
      	if(o instanceof Exception)
      		postError(readerName, "Error setting autoStart in config", (Exception)o, false);
      	else if(o != null)
      		postError(readerName, "Error setting autoStart in config: " + o.toString(), null, false);
      }
    }

    if(rdr.stopReading(false))
    {
      final Timestamp now = new Timestamp(System.currentTimeMillis());
      final String msg = "Stopped FAST reader: " + readerName + " for tool id: "
              + rdr.getToolId();
      if(DEBUG_4 <= Log.getOutputLevel())
          Log.debug(MODULE, msg, DEBUG_4);

      Alert a = null;
      InternalToolOffline cto =
        new InternalToolOffline(readerName);
      String eventMessage = "Stopped " + readerName + " for tool id: "
              + rdr.getToolId();
      cto.setEventInfo(eventMessage);
      cto.setToolID(rdr.getToolId());
      cto.setToolAlias(readerName);
      cto.setSeverity(new Integer(2));
      cto.setProviderSID("FASTCenter reader offline");
      cto.setDetectionTime(now);
      cto.setEventInfo(msg);
      a = cto;
      postAlert(a);
      return true;
    }
    else
    {
      String errstr = "Failed to stop FAST reader";
      final Object o = ErrorCenter.getInstance().getLastError();
      if(o instanceof Exception)
        postError(readerName, "Failed to stop FAST reader", (Exception)o, false);
      else {
      	if(o != null) {
      		postError(readerName, "Failed to stop FAST reader: " + o.toString( ), null, false);
      	}
      }

      Log.error(MODULE, "Failed to stop FAST reader: " + readerName + " for tool id: "
          + rdr.getToolId() + (o == null ? "reader failed to report the error" : o.toString( )));
    }
    return false;
  }

	public synchronized void saveState(){
		_stateSaver.forceSave();
	}
	public boolean pauseSaveCycle(long timeoutTime, Runnable timeoutAction){
		return _stateSaver.setPause(timeoutTime, timeoutAction);
	}

	public void unpauseSaveCycle(){
		_stateSaver.unPause();
	}

  public class ConfigSave implements Runnable{
  	volatile long _pauseTimeOut = 0;
  	long _lastSaveTime = 0;
  	Runnable _unPauseTarget = null;

  	ConfigSave(){}

		public void forceSave() {
			_lastSaveTime = 0;
			synchronized (this){
				// While paused, the save is written directly on the caller's thread; otherwise the
				// saver thread is woken and writes on its own schedule.
				if(isPaused()){
	        FastCenter.saveFastData("tools" + File.separator + FILE_state,
			        getAllReaderConfiguration());
				}else{
					notifyAll();
				}
			}
		}

		public void saveState() {
			synchronized (this) {
				try{
					while(isPaused()){
						// Waits until the pause deadline; isPaused clears an expired pause and
						// runs the unpause action, ending this loop.
						wait(_pauseTimeOut - System.currentTimeMillis());
					}
				}catch (InterruptedException e) {
					
				}
				FastCenter.saveFastData("tools" + File.separator + FILE_state,
						getAllReaderConfiguration());
				if(DEBUG_6 <= Log.getOutputLevel())
					Log.debug(MODULE, "wrote to " + FILE_state, DEBUG_6);
			}
		}

		public boolean isPaused() {
			// Fast path without the monitor; _pauseTimeOut is volatile so a zero read here is
			// current.
			if(_pauseTimeOut == 0)
				return false;
			synchronized(this){
				if(_pauseTimeOut <= System.currentTimeMillis()){
					_pauseTimeOut = 0;
					if(_unPauseTarget != null){
						// The unpause action runs while this monitor is held, so it must not wait
						// on another thread that needs this ConfigSave.
						_unPauseTarget.run();
					}
					return false;
				}
				return true;
			}
		}

		/**
		 * 
		 * @param unPauseTime
		 * @return true if a pause has been set or, false if the parameter produces an earlier unPausing time
		 */
		public boolean setPause(long unPauseTime, Runnable target) {
			// A pause can only be extended, never shortened; an earlier or equal time is refused
			// and returns false.
			if (unPauseTime > _pauseTimeOut) {
				synchronized(this) {
					_pauseTimeOut = unPauseTime;
					_unPauseTarget = target;
				}
				return true;
			} else {
				return false;
			}
		}

		public void unPause(){
			synchronized(this){
				_pauseTimeOut = 0;
				_unPauseTarget = null;
				notifyAll();
			}
		}

		public void run() {
      // The loop runs only while this thread is the registered state thread; clearing or replacing
      // _stateThread ends it after the current cycle.
      while(Thread.currentThread() == _stateThread)
      {
        saveState();
        if(DEBUG_6 <= Log.getOutputLevel())
          Log.debug(MODULE, "Saved reader state", DEBUG_6);

      	// wait for state change or the save cycle.
      	// synchronize the whole wait block or we cannot guarantee that we don't miss the state change
        _lastSaveTime = System.currentTimeMillis();
      	try{
    			synchronized(this) {
            // The whole wait is inside one monitor so a forceSave notify cannot slip in between
            // the save and the wait; forceSave zeroes _lastSaveTime first, which ends the
            // minimum-interval loop below.
            wait(_properties.getPropertyInt(PROP_SAVE_CYCLE, SAVE_CYCLE));
            // After a forced wake-up the thread still holds off until MIN_SAVE_CYCLE has passed
            // since the last save; with defaults, a notify 3000 ms after a save waits about 7000
            // ms more.
            if ( _lastSaveTime != 0 ) {
              final int minSaveCycle = _properties.getPropertyInt( PROP_MIN_SAVE_CYCLE, MIN_SAVE_CYCLE );
              long delta = System.currentTimeMillis() - _lastSaveTime;
              // A zero _lastSaveTime means forceSave ran during the wait, so the minimum interval
              // is skipped and the next loop pass saves at once.
              while ( _lastSaveTime != 0 && delta < minSaveCycle ) {
                wait( minSaveCycle - delta );
                delta = System.currentTimeMillis() - _lastSaveTime;
              }
            }
          }
        } catch (InterruptedException e) {
        	Log.error(MODULE, "readerState thread has been interupted and resumed");
        }
      }
		}

  }

  private class ProcessData implements Callable<Object> {
    private final String _toolId;
    private final String _readerName;
    private final String _toolData;

    public ProcessData( final String toolId,
        final String readerName,
        final String toolData ) {
      _toolId = toolId;
      _readerName = readerName;
      _toolData = toolData;
    }

    @Override
    public Object call( ) throws Exception {
      if ( _debugListener != null && _debugToolId.startsWith( _toolId ) ) {
        _debugListener.postEventData( _toolId, _readerName, _toolData );
      }
      _fastEvaluator.evaluate( _toolId, _readerName, _toolData );
      if ( _toolData != null && _statEvent.post() ) {
        Log.info( MODULE + "-EPS", _statEvent.toString() );
      }
      return null;
    }

  }

	public DataHandler getDataHandler(Udl config) {
		return getDataHandler(new SimplePropertyMap(new UdlMap(config)));
	}

	/**
	 * Creates a DataHandler in accordance with the given PropertyMap config and
	 * returns it.
	 * @throws IllegalArgumentException if the config is invalid somehow.
	 */
	public DataHandler getDataHandler(PropertyMap config)
	throws IllegalArgumentException
	{
		return RawDataHandler.createRawDataHandler(config);
	}

	public void toolStopped(String alias) {
	  Log.info( this, "Fast Center notified of stopped tool: " + alias );
	  _controlCallback.postData( alias, EnumSet.of( ToolStatus.STATUS_RUNNING), EnumSet.of( ToolStatus.STATUS_STOPPED ) );
  }

  public static String getPatternToolIdFromUdl(Udl fastConfig) {
    Collection<Udl> fastConfigElements = fastConfig.elements();
    Iterator<Udl> fceIterator = fastConfigElements.iterator();
    while (fceIterator.hasNext()) {
      Udl element = fceIterator.next();
      if (!"FastToolId".equals(element.getName()))
        continue;
      Collection<Udl> fastPatterns = element.elements();
      if (fastPatterns != null && fastPatterns.size() != 0) {
        Udl toolId = element.getAttribute("id");
        // Returns the id of the first FastToolId that contains at least one element; a pack with
        // none gives null, and RestrictPatternFilename then leaves the path as is.
        return toolId.getDataAsString();
      }
    }
    return null;
  }

  public void updateFastPack(String toolId, File newFile) {
    String path = newFile.getAbsolutePath();
    _fastpacks.put(toolId, path);
    boolean alreadyLoaded = true;
    try {
      alreadyLoaded = toolIdExists(toolId);
      // A new pack file replaces a loaded tool at once; an unloaded tool is only re-registered and
      // loads on demand.
      if (alreadyLoaded){
        loadToolId(toolId, true);
      }
    } catch (Exception e) {
      Log.err(this, e);
    }
  }

  public void postWarning(String toolName, String error, Throwable e,
      String extraneousInfo, String component, String detail, boolean consoleOnly) {
    InternalWarning iw = new InternalWarning(toolName);
    if (error != null)
      iw.setEventInfo(error);
    if (extraneousInfo != null)
      iw.setExtraneousInfo(extraneousInfo);
    if (detail != null)
      iw.setDetail(detail);
    if (component != null)
      iw.setComponent(component);

    if (consoleOnly){
      Contego.getInstance().postAlert(iw);
    }
    else{
      postAlert(iw);
    }

  }

  public DataHandler createRawDataHandler(Udl config) {
    return RawDataHandler.createRawDataHandler(config);
  }

  public DataHandler createRawDataHandler(PropertyMap config) throws IllegalArgumentException {
    return RawDataHandler.createRawDataHandler(config);
  }

	public File getAuxFile(String alias, String fieldId) {
  	return ToolUtil.getAuxFile(alias, fieldId);
  }
}

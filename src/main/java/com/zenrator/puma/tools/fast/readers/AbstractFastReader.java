package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractFastReader implements FastReader, CvsVersionInterface
{
	/** Version of this class. */
	public static final CvsInfo VERSION = new CvsInfo( "$Id: AbstractFastReader.java 23872 2011-03-14 18:39:19Z devuser $" );
	
	public CvsInfo version() { return VERSION; }
	public String module() { return null; }
	
	/**
	 * States run in order PREINITIALIZE, RUNNING, PRESHUTDOWN, POSTSHUTDOWN and then back to
	 * STOPPED.
	 */
	public enum State {
		STOPPED, // null state
		PREINITIALIZE, // called for user setup before task is given to executor
		RUNNING, //service is running
		PRESHUTDOWN, // preparing to shut down
		POSTSHUTDOWN // finished shutting down
	}

	/** Configuration data. */
	protected PropertyMap _config = new SimplePropertyMap();
	
	/** Name of this reader. */
	protected String _readerName = null;
	
	/** ID of the Tool. */
	protected String _toolId = null;
	
	/** ID of the pattern tool. */
	protected String _patternToolId = null;
	
	/** Time between executions, in milliseconds. */
	private int _sleepTime = 10000;

    /**
     * Owned by this reader unless passed in; the default runs all tasks on one thread, so
     * initializeTask finishes before the first processTask.
     */
    private final ScheduledExecutorService _exec;

    /** True when _exec was created by this reader and must be shut down on dispose. */
    private final boolean _ownsExec;
	
	/** Field to track if Reader is running*/
	private AtomicBoolean _running = new AtomicBoolean( false );	
	
	/** Manager to maintain recurring tasks */
	private ScheduledFuture<?> _scheduledTask = null;
	
	/** the ErrorCenter to notify of any errors */
	protected final ErrorCenter _error;
	
	/**
	 * Volatile because it is written by the thread calling start or stop and read from other
	 * threads.
	 */
	private volatile State _state = State.STOPPED;
	
	/** Should this object send an alert to PUMA? */
	protected boolean _sendAlert = true;
	
	/** FASTCenter reference */
	protected IFastCenter fastcenter;
	
	/**
	* Set the instance of IFastCenter that interacts with the external environment
	* 
	* @param fc - instance of IFastCenter
	* @return always true
	* 
	**/
	public boolean setFastCenter( IFastCenter fc )
	{
		fastcenter = fc;
		return true;
	}
	
	public AbstractFastReader()
	{
		this(null,null);
	}
	
	public AbstractFastReader( ScheduledExecutorService exec, ErrorCenter error )
	{
		_ownsExec = null == exec;
		if (null == exec)
		{
			exec = Executors.newSingleThreadScheduledExecutor( ThreadCenter.getInstance().getThreadFactory( "FastReader" ) );
		}
		_exec = exec;
			
		// A null error center falls back to the shared ErrorCenter instance.
		_error = error == null ? ErrorCenter.getInstance() : error;
	}
	
	/**
	 * This method returns the reader configuration.  This should be done
	 * wile the systemis running to reflect any runtime changes.
	 */
	public Udl getConfiguration()
	{
		Udl u = new Udl( "ReaderConfiguration" );
		// Running flag and current position are written into the live configuration first, so the
		// snapshot reflects runtime state.
		updateRunning();
		getPosition( _config );
		UdlMap.putAll( u, _config );
		return u;
	}
        
        /**
         * This method returns an unmodifiable view of the configuration,
         * including the current position.
         */
       public Map getConfigMap()
        {
                updateRunning();
                getPosition( _config );
                // The view is over the live map, so it shows later changes.
                return Collections.unmodifiableMap( _config );
        }
	

	/* Stores the current running flag in the configuration. */
	protected void updateRunning()
	{
		_config.put( "isReading", _running.get() );
	}
	
	public String getToolId()
	{
		return _toolId;
	}
	
	public String getPatternToolId()
	{
		return _patternToolId;
	}
	
	/**
	 * Final, so every configuration goes through canSetConfig and validation; a subclass that
	 * declares its own setConfiguration with this signature will not compile.
	 */
	public final boolean setConfiguration( Udl config )
	{
		if (false == canSetConfig())
			return false;
		
		SimplePropertyMap newConfig = new SimplePropertyMap(new UdlMap(config));
		boolean success = setConfigMap( newConfig );
		if(success){
			Udl u = config.getAttribute("readerOutput");
			// With no readerOutput attribute alerts are sent; otherwise they are sent only when
			// the value contains "Alert".
			_sendAlert = u == null || u.getDataAsString().indexOf("Alert") >= 0;
		}

		//  Set the Pattern Tool ID if provided
		_patternToolId = _toolId;
		Udl patternToolIdUdl = config.getAttribute("patternToolId");
		String patternToolId = null;

		if( patternToolIdUdl != null )
			patternToolId = patternToolIdUdl.getDataAsString();
		
		if( patternToolId != null )
			_patternToolId = patternToolId;

		return success;
	}
	
	/**
	 * Like {@link #setConfiguration(Udl)} except the PropertyMap is the requested
	 * modifications and will only be set if validation is successful.
	 */
	public boolean setConfigMap( PropertyMap config )
	{
		if (false == canSetConfig())
			return false;
		
		SimplePropertyMap merged = new SimplePropertyMap();
        try
        {
            // The new map may be partial; values missing from it must already exist in the current
            // configuration.
            validateConfig(_config, config);
            merged.putAll(_config);
            // New values override old ones key by key.
            merged.putAll(config);
            
        }
        catch(IllegalArgumentException e)
        {
			Log.debug(this, e);
        	_error.postError(e);
        	return false;
        }
        catch(Exception e)
        {
			Log.err(this, e);
        	_error.postError(e);
        	return false;
        }
	    
		try
		{
			// _config is replaced only after configUpdated succeeds; on failure the old map is
			// applied again so the fields match it.
			configUpdated(merged);
			_config = merged;
		}
		catch(Exception e)
		{
			configUpdated(_config);
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#isReading()
	 */
	public boolean isRunning()
	{
		return _running.get(); 
	}
	
	/**
	 * Get the current running state of this reader
	 * 
	 * @return the current reader state
	 */
	public State getRunningState()
	{
		return _state;
	}
	
	/** 
	 * @param oldConfig - current configuration
	 * @param newConfig - incoming new configuration, maybe incomplete
	 * @return true if the new configuration is valid
	 * 
	 * @throws IllegalArgumentException
	 */
	protected boolean validateConfig( PropertyMap oldConfig, PropertyMap newConfig )
		throws IllegalArgumentException
	{
		Object o = null;
		String s = null;
		// Each key below must be present in either map; a value given in the new map takes
		// precedence.
		requireIfAbsent( oldConfig, newConfig, "toolId", true );
		
		o = requireIfAbsent( oldConfig, newConfig, "readerName", true );
		// String.valueOf turns null into "null", so this only rejects empty strings.
		if (String.valueOf( o ).length() < 1)
			throw new IllegalArgumentException("readerName is zero length");
		
		o = requireIfAbsent( oldConfig, newConfig, "logInterval", true );
		// Any value parseable as a double passes here, but configUpdated reads it as an int, so
		// "1.5" passes validation and then fails there.
		if (requireNumber("logInterval", o) <= 0)
			throw new IllegalArgumentException( "logInterval <= 0" );
		
		return true;
	}
	
	/**
	 * Compares the first len bytes; false if either array is shorter than len.
	 */
	protected static boolean nequals( byte[] a, byte[] b, int len )
	{
		if (a.length < len)
			return false;
		if (b.length < len)
			return false;
		if (a.length > len)
		{
			byte[] o = a;
			a = new byte[len];
			System.arraycopy( o, 0, a, 0, len );
		}
		if (b.length > len)
		{
			byte[] o = b;
			b = new byte[len];
			System.arraycopy( o, 0, b, 0, len );
		}
		return Arrays.equals( a, b );
	}
	
	/**
	 * With testOnly true neither map is changed; only the effective value is returned. A key
	 * present in dst is taken from src when src also has it, even with a null value.
	 */
	protected final Object requireIfAbsent( Map dst, Map src, Object key, boolean testOnly )
		throws IllegalArgumentException
	{
		if (false == dst.containsKey( key ))
		{
			Object v = src.get( key );
			if (null == v)
				throw new IllegalArgumentException( String.valueOf( key ) );
			if (false == testOnly)
				dst.put( key, v );
				
			return v;
		}
		else
		{
			if (src.containsKey( key ))
			{
				Object v = src.get( key );
				if (false == testOnly)
					dst.put( key, v );
				return v;
			}
			else
				return dst.get( key );
		}
	}
	
	protected final double requireNumber( Object key, Object o )
		throws IllegalArgumentException
	{
		if (o instanceof Number)
			return ((Number)o).doubleValue();
		
		try {
			// A null value throws NullPointerException here, not IllegalArgumentException.
			return Double.parseDouble( o.toString() );
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException( String.valueOf( key ) );
		}
	}
	   
	/**
	 * Use the provided {@link PropertyMap} to reset the internal configuration.
	 * @param config
	 * @throws IllegalArgumentException
	 */
	protected void configUpdated( PropertyMap config )
		throws IllegalArgumentException
	{
		_toolId = config.requireProperty("toolId");
		_readerName = config.requireProperty("readerName");
		// logInterval is in seconds; 10 gives a 10000 ms delay. Values above about 2147483
		// overflow int.
		_sleepTime = (config.requirePropertyInt("logInterval") * 1000);
	}
	
	/**
	 * Get the current sleep time value
	 * @return the current sleep time value
	 */
	protected int sleepTime()
	{
		return _sleepTime;
	}
	
	protected TimeUnit sleepTimeUnit()
	{
		return TimeUnit.MILLISECONDS;
	}
	
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#dispose()
	 */
	public void dispose() {
		if (_ownsExec)
			_exec.shutdown();
		_config.clear();
		// Any configuration access after dispose throws NullPointerException.
		_config = null;
	}
	
	/**
	 * Return true if we can set the configuration at this time.  If this method 
	 * returns false an error is posted.
	 */
	protected final boolean canSetConfig()
	{
		if (_running.get() && false == setConfigWhileRunning())
		{
			_error.postError( "Cannot set config while running" );
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true if it is OK to call {@link #setConfiguration(Udl)} while running.
	 * It is the responsibility of the implementing sub-class to ensure this method
	 * emulates the behaviour of calling {@link #stopReading(boolean)} before 
	 * {@link #setConfiguration(Udl)} followed by {@link #startReading()}.
	 * The default implementation returns false.
	 */
	protected boolean setConfigWhileRunning()
	{
		return false;
	}
	

	
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#startReading()
	 */
	public boolean startReading()
	{
		// compareAndSet makes only one caller start the reader; a second call returns false.
		if (_running.compareAndSet( false, true ))
		{
			updateRunning();
			boolean startupOk = true;
			try
			{
				_state = State.PREINITIALIZE;
				preInitialize();
			} catch (Exception e) {
				// Startup goes on only if handleException returns true; OpsecLeaStandaloneReader
				// returns false while in PREINITIALIZE, so its failed start stops the reader.
				startupOk = this.handleException( e );
			}
			if (false == startupOk)
			{
				// this stopReading call has to be before _running.set( false );
				stopReading(false);
				return false;
			}
			_state = State.RUNNING;
			reloadProcessTask( true );
			return true;
		}
		return false;
	}
	
	private final Runnable _initializeTask  = new Runnable()
	{
		public void run()
		{
			try
			{
				initializeTask();
			}
			catch(Exception e)
			{
				_exceptionThrown( e );
			}
		}
	};
	
	private final Runnable _processTask = new Runnable()
	{
		public void run()
		{
			try
			{
				// Returning false from processTask stops the reader from inside its own task.
				if (false == processTask())
					stopReading( false );
			}
			catch(Exception e)
			{
				_exceptionThrown( e );
			}
		}
	};
	
	private void _exceptionThrown( Throwable t )
	{
		// Exceptions from scheduled tasks stop the reader only when handleException agrees;
		// otherwise polling continues.
		if (handleException(t))
			stopReading( false );
	}
	
	/**
	 * Cancel the in progress polling task and reload polling at full speed.
	 * @param mayInterruptIfRunning - flag to determine if the action should be interupted if running
	 */
	protected void reloadProcessTask( boolean mayInterruptIfRunning )
	{
		if (_scheduledTask != null)
			_scheduledTask.cancel( mayInterruptIfRunning );
		
		// On a single-thread executor initializeTask runs before the first poll, which starts
		// after 1 unit of sleepTimeUnit and then repeats sleepTime after each finishes.
		_exec.submit( _initializeTask );
		_scheduledTask = _exec.scheduleWithFixedDelay( _processTask, 1, sleepTime(), sleepTimeUnit() );
	}
	
	/* (non-Javadoc)
	 * @see com.zenrator.tools.fast.FastReader#stopReading()
	 */
	public boolean stopReading(boolean unloadReader) {
		
		boolean retCode = true;
		// Taken before the flag changes so the task active at stop time is the one cancelled.
		ScheduledFuture<?> task = _scheduledTask;
		if (_running.compareAndSet( true, false ))
		{
			updateRunning();
			try
			{
				_state = State.PRESHUTDOWN;
				preShutdown();
			}
			catch(Exception e)
			{
				retCode = handleException(e);
			}
			// Cancelling with interrupt may cut short a processTask currently running on the
			// executor thread.
			if (task != null)
				task.cancel( true );
			try
			{
				_state = State.POSTSHUTDOWN;
				// postShutdown is skipped when a preShutdown failure was not treated as a stop.
				if (retCode)
					postShutdown();
			}
			catch(Exception e)
			{
				retCode = this.handleException( e );
			}
			_state = State.STOPPED;
			// Requires setFastCenter to have been called, otherwise this throws
			// NullPointerException.
			fastcenter.toolStopped( _readerName );
			try
			{	
				if (unloadReader)
					dispose();
			}
			catch(Exception e)
			{
				this.handleException(e);
			}
		}
		return retCode;
    }
	
	/**
	 * Subclasses to override this method to do any initialization that needs to
	 * happen before any other tasks are accepted for processing.  This
	 * method is guaranteed to be executed once, and to complete, before any
	 * subsequent calls to {@link #processTask()}.
	 */
	protected void preInitialize() throws Exception { }
	
	/**
	 * Subclasses to override this method to do any deinitialization that needs to
	 * happen before any other tasks stop processing.  This
	 * method is guaranteed to be executed once, and to complete, before any
	 * subsequent calls to {@link #postShutdown()}.
	 * If an exception is thrown, subsequent calls to this method and {@link #processTask()}
	 * are prevented. Exception handling is delegated to {@link #handleException(Throwable)}.
	 */
	protected void preShutdown() throws Exception { }
	
	protected void postShutdown() throws Exception { }
	
	/**
	 * Called for each event received before it is processed.  Subclasses to
	 * overwrite this method so any data changes can be reflected when
	 * {@link #processToolData(String)} is called later. This method should also
	 * set any event specific data required for processing the event. 
	 * <p>
	 * The length parameter is the one-based length of the event.  It is possible 
	 * that the data buffer is larger than the length value passed in.
	 * @param data - data buffer of the event
	 * @param offset - offset of the event in the data buffer
	 * @param length - one-based length of the event
	 */
	protected void preProcessEvent( CharSequence data, int offset, int length ) { }
	
	/**
	 * @see #preProcessEvent(CharSequence, int, int) 
	 */
	protected void preProcessEvent( ByteBuffer data, int offset, int length ) { }
	
	/**
	 * Subclasses to override this method to process the tool data handed to 
	 * it with this method.
	 * 
	 * @param data - string representation of the tool data
	 */
	protected void processToolData( String data )
	{
		// Data is only forwarded when alerts are enabled through readerOutput.
		if (null != data && _sendAlert) {
			data = data.trim();
			fastcenter.processToolData(_patternToolId, _readerName, data);
		}
	}
	
	
	/**
	 * Subclasses should override this method to handle stopping the reader when required.
	 * @param t - the exception that was thrown
	 * @return true if the reader should be stopped
	 */
	protected boolean handleException( Throwable t)
	{
		// stop the reader
		return true;
	}
	
	/**
	 * Subclasses should override this method to handle any initialization that needs
	 * to happen before processing in this reader
	 */
	protected abstract void initializeTask();
	
	/**
	 * Subclasses should override this method to handle any processing that needs to
	 * happen in this reader
	 */
	protected abstract boolean processTask() throws Exception;
	
	/**
	 * Stores the current read position in the given map.
	 */
	protected abstract void getPosition( Map config );
}

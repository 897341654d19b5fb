/*
 * Tails one log file on a background thread and forwards each new line to the fast center, using a
 * small state machine whose states are bit flags guarded by _stateGuard. setConfiguration (called
 * after setFastCenter) checks and installs a "ReaderConfiguration" Udl and leaves the reader
 * stopped. startReading opens the log through the factory and starts a thread that runs run, which
 * polls the file every logInterval seconds. stopReading sets the shutdown state, interrupts that
 * thread and waits for it through a stateGuard notify and the _stopReadSem permit. When files
 * close, the read position is written back into the current configuration as logStartPoint.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.SimpleLogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class FastFileReader implements FastReader, Runnable, CvsVersionInterface
{
    // cvs information provided by the CVS system
    public final static CvsInfo VERSION =
        new CvsInfo("$Id: FastFileReader.java 23872 2011-03-14 18:39:19Z builder $");
    public CvsInfo version() { return VERSION; }
    public String module() { return null; }

    /**
     * Set true while run is executing and false again in its finally block.
     */
    protected boolean _running = false;

    /**
     * Each state is a distinct bit, so several states can be tested at once with a mask, as
     * getConfiguration, run and loadConfigurationIfPresent do.
     */
    private static final int STATE_unconfigured = 1;
    private static final int STATE_stopped = 2;
    private static final int STATE_reconfiguring = 4;
    private static final int STATE_running = 8;
    private static final int STATE_shutdown = 16;

    /**
     * Lock for state changes, and also the monitor that stopReading waits on and that the read
     * thread's sleep notifies.
     */
    private final Object _stateGuard = new Object();
    /**
     * Single fair permit: run takes it without blocking when it starts and releases it in its
     * finally block, so stopReading can wait up to 4 * WAIT_MS for the read thread to end.
     */
    private final Semaphore _stopReadSem = new Semaphore(1, true);
    /**
     * volatile because run reads it on every loop pass without holding the lock.
     */
    private volatile int _state = STATE_unconfigured;
    /**
     * Configuration accepted by setConfiguration and waiting for loadConfigurationIfPresent to
     * copy it into the live fields, which then sets it back to null.
     */
    private Udl _injectConfig = null;
    /**
     * Wall-clock milliseconds of the last poll; zero means no poll has happened yet, so sleep
     * returns at once on the first pass.
     */
    private long _readTime = 0;
    private LogFile _logFile = null;
    /**
     * Non-null from the moment startReading creates the thread until run's finally block clears
     * it; isReading and startReading rely on this.
     */
    private volatile ZenraTorThread _thread = null;

    private LogFileFactory _factory;

    /**
     * Template holding each attribute's default; a supplied value whose text equals the default
     * counts as unset, so the "required" placeholders make toolId, readerName and logLocation
     * mandatory.
     */
    static final Udl defaultConfiguration = new Udl("ReaderConfiguration");
    /**
     * Given in seconds; it is multiplied by 1000 when loaded into _logInterval.
     */
    static final long MIN_logInterval = 1; // seconds
    /**
     * Milliseconds that stopReading waits for the thread's notify; the later semaphore wait is
     * four times this.
     */
    static final long WAIT_MS = 100;

    static
    {
        FastFileReader.defaultConfiguration.addAttribute("logType", "Generic Text");
        FastFileReader.defaultConfiguration.addAttribute("toolId", "toolId required");
        FastFileReader.defaultConfiguration.addAttribute("readerName", "readerName required");
        FastFileReader.defaultConfiguration.addAttribute("logLocation", "logLocation required");
        FastFileReader.defaultConfiguration.addAttribute("logInterval", 1);
        FastFileReader.defaultConfiguration.addAttribute("logStartPoint", 0L);
    }

    /**
     * Holds the defaults until a configuration is accepted; closeFiles writes the final read
     * position into it.
     */
    private Udl _currentConfig = defaultConfiguration;
    private String _toolId = null;
    private String _readerName = null;
    /**
     * Poll interval in milliseconds, taken from logInterval seconds times 1000.
     */
    private long _logInterval = 0;
    private long _logStartPoint = 0;
    protected String _patternToolId = null;
    protected DataHandler _rawDataHandler;
    /**
     * False when a readerOutput attribute exists but does not contain "Alert"; sendAlert then
     * drops every line.
     */
    protected boolean _sendAlert = true;
    protected IFastCenter fastcenter;

    /**
     * Must be called before setConfiguration, which asks this center for the data handler.
     */
    public boolean setFastCenter(IFastCenter fastcenter)
    {
        this.fastcenter = fastcenter;
        return true;
    }

    /**
     * Uses the plain text log file factory; the no-op data handler stands in until
     * setConfiguration gets one from the fast center.
     */
    public FastFileReader()
    {
        _factory = new SimpleLogFile().getFactory();
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    /**
     * Lets a subclass supply the factory that builds its own log file type, as FortiSnortReader
     * does.
     */
    public FastFileReader(LogFileFactory factory)
    {
        
        _factory = factory;
        _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    }

    public String getToolId()
    {
        return _toolId;
    }

    public String getPatternToolId()
    {
        return _patternToolId;
    }

    /* The idea here is that a value that is not set has the default value */
    private boolean isAttributeSetThenFixIt(Udl config, String attr, boolean defaultOk)
    {
        // Returns whether attr carries a real value. A missing or null attribute is replaced by
        // its default and gives false, and a value equal to the default gives defaultOk. For
        // example, toolId left as "toolId required" gives false, while logInterval left at 1 gives
        // true because defaultOk is passed as true.
        Udl u = FastFileReader.defaultConfiguration.getAttribute(attr);
        String def = u.getDataAsString();
        u = config.getAttribute(attr);
        if (u == null)
        {
        config.addAttribute(attr,def); return false; }
        String s = u.getDataAsString();
        if (s == null) 
        {
        config.addAttribute(attr,def); return false; }
        if (s.equals(def)) {
            return defaultOk;
        }
        return true;
    }

    /**
     * Accepts only a Udl with the same name as defaultConfiguration, and only while the reader is
     * unconfigured, stopped or shut down; a running or reconfiguring reader refuses it.
     */
    public synchronized boolean setConfiguration(Udl newconfig)
    {
        if (newconfig == null || newconfig.getName() == null ||
            !newconfig.getName().equals(FastFileReader.defaultConfiguration.getName()))
        {
            return false;
        }
        synchronized (_stateGuard)
        {
            switch (_state)
            {
            case STATE_unconfigured:
            case STATE_stopped:
            case STATE_shutdown:
                break;
            default:
                return false;
            }
            // Set under the lock so that a concurrent startReading or second setConfiguration
            // finds the reader busy.
            _state = STATE_reconfiguring;
        }

        Udl config = newconfig.clone(); // so that we can make the changes
                                             // without messing up newconfig

        if (_toolId != null)
        {
            // override the provided toolID if we already have one
            config.addAttribute("toolId",this._toolId);
        }
            
        // The results for logType and logInterval are ignored, so those only get defaults filled
        // in; toolId, logLocation and readerName must all carry non-default values.
        boolean configOk = true;
        {
            isAttributeSetThenFixIt(config,"logType",true);
            configOk &= isAttributeSetThenFixIt(config,"toolId",false);
            configOk &= isAttributeSetThenFixIt(config,"logLocation",false);
            configOk &= isAttributeSetThenFixIt(config,"readerName",false);
            isAttributeSetThenFixIt(config,"logInterval",true);
        }
        if (!configOk)
        {
            return false;
        }
            
        long interval =
            config.getAttribute("logInterval").getDataAsLong();

        // Example: a logInterval of 0 or -5 is raised to MIN_logInterval, which is 1 second.
        if (interval < MIN_logInterval)
        {
            config.addAttribute( "logInterval", MIN_logInterval );
        }

        // fastcenter must already be set here; the data handler is chosen from this configuration.
        this._rawDataHandler = fastcenter.getDataHandler(config);
        Udl u = config.getAttribute("readerOutput");
    	     // Lines are forwarded only when readerOutput is absent or contains "Alert"; for
    	     // example, "Alert,Log" keeps forwarding on.
    	     this._sendAlert = (u == null) || (u.getDataAsString().indexOf("Alert") >= 0);

	     // The staged configuration is used at once by loadConfigurationIfPresent, which copies
	     // toolId, readerName and the interval into fields.
	     this._injectConfig = config;
        boolean configed = loadConfigurationIfPresent();
        // The pattern tool id defaults to the tool id and is replaced by the patternToolId
        // attribute when that attribute is present.
        _patternToolId = _toolId;

        Udl temp = config.getAttribute("patternToolId");
        String patternToolId = null;
        if (temp != null)
        {
            patternToolId = temp.getDataAsString();
        }
        if (patternToolId != null)
        {
            _patternToolId = patternToolId;
        }
        // loadConfigurationIfPresent returns true on both of its paths, so a configuration that
        // gets here leaves the reader stopped and ready for startReading, replacing the running
        // state it set.
        _state = configed ? STATE_stopped : STATE_unconfigured;
        return configed;
    }

    public boolean startReading()
    {
        if (Log.test(this, 7))
        {
            Log.debug(this, "startReading called for: " + _readerName + ":" + _toolId);
        }
        // A non-null thread means a read thread has not yet cleared itself, so a second thread is
        // refused.
        if (this._thread != null)
        {
            if (Log.test(this, 7))
            {
                Log.debug(this, "startReading thread is not null for: "
                    + _readerName + ":" + _toolId);
            }
            ErrorCenter.getInstance().postError("The reader " + _toolId
                + " is already reading for: " + _readerName);
            return false;
        }

        synchronized (_stateGuard)
        {
             switch (_state)
             {
             case STATE_stopped:
                if (Log.test(this, 7)) {
                   Log._7_debug(this, "startReading initiated for: " + _readerName + ":" +
                         _toolId);
                }
                // The log is opened while the lock is held, so no state change can happen in
                // between; on failure loadFile may already have set the state to unconfigured.
                if (!loadFile())
                {
                    if (Log.test(this, 7)) {
                         Log.debug(this, "startReading loadFile failure for: "
                             + _readerName + ":" + _toolId);
                    }
                    return false;
                }
                this._thread = new ZenraTorThread(this,_readerName + ":" + _toolId);

                // The state must be running before start, because run returns as soon as it sees
                // any other state after its first sleep.
                _state = STATE_running;
                this._thread.start();
                if (Log.test(this, 7))
                {
                    Log.debug(this, "startReading completed for: "
                        + _readerName + ":" + _toolId);
                }
                break;
             default:
                String failue = "startReading failed because reader is in state "
                    + _state + " for alias: " + this._readerName + ":" + _toolId;
                if (Log.test(this, 7)) {
                     Log.debug(this, failue );
                }
                ErrorCenter.getInstance().postError(failue);
                return false;
             }
        return true;
        }
    }

    /**
     * Shuts down the read thread if there is one and stops the data handler. It then either resets
     * the reader to unconfigured (when unloadReader is true) or leaves it stopped. It returns
     * false if the thread is still alive after the waits; otherwise it returns the result of
     * closeFiles.
     */
    public boolean stopReading(boolean unloadReader)
    {
        if (Log.test(this, 7)) {
        	 Log.debug(this, "stopReading initiated for: "
            + this._readerName + ":" + _toolId);
        }
        switch (_state)
        {
        default:
        	  // An unconfigured reader is always unloaded; if it still has a thread, control falls
        	  // through into the shutdown path below.
        	  unloadReader = true; // no reader so unload it
        	  if (this._thread == null)
             {
                 if (Log.test(this, 7)) {
                     Log.debug(this, "stopReading reader thread is null for state " +
                         _state + " for: " + _readerName + ":" + _toolId);
                 }
                 break;
             }
        case STATE_stopped:
        case STATE_reconfiguring:
        case STATE_running:
        case STATE_shutdown:
            try
            {
                synchronized (_stateGuard)
                {
                        if (Log.test(this, 7))
                        {
                            Log.debug(this, "stopReading setting state to shutdown for: "
                                + this._readerName + ":" + this._toolId);
                       	}
                     if (this._thread == null)
                     {
                        if (Log.test(this, 7))
                        {
                            Log.debug(this, "stopReading reader thread is null during shutDown for: "
                                + this._readerName + ":" + this._toolId);
                        }
                        // This break leaves the whole switch and skips both waits.
                        break;
                     }
                     // Shutdown makes run's loop condition false, and the interrupt cuts its sleep
                     // short so it sees the change promptly.
                     this._state = STATE_shutdown;
                     if (Log.test(this, 7))
                     {
                         Log.debug(this, "stopReading setting reader thread interrupt flag for: "
                            + this._readerName + ":" + _toolId);
                     }
                     this._thread.interrupt();
                     try
                     {
                         if (Log.test(this, 7))
                         {
                             Log.debug(this, "stopReading waiting for reader thread notification for: "
                                + this._readerName + ":" + _toolId);
                         }
                         // Wakes when sleep notifies stateGuard after the interrupt, or after
                         // WAIT_MS; waiting releases the lock so the read thread can take it.
                         this._stateGuard.wait(WAIT_MS);
                      }
                      catch (InterruptedException e)
                      {
                          if (Log.test(this, 7))
                          {
                              Log.debug(this, new Object[]{"stopReading reader thread notification wait interrupted for: ",
                                 this._readerName, ":", this._toolId, e.getMessage()});
                          }
                      }
                 }
                 if (Log.test(this, 7))
                 {
                     Log.debug(this, "stopReading checking for reader thread presence for: "
                          + this._readerName + ":" + this._toolId);
                 }
						// The semaphore synchronizes stopReading with the death of the read thread,
						// whether the thread has shut down or there was no thread to shut down.
                 try
                 {
                      // The result is not checked: after 400 ms the method goes on, and the
                      // isAlive checks below decide the outcome.
                      _stopReadSem.tryAcquire(1, 4 * WAIT_MS, TimeUnit.MILLISECONDS);
                 }
                 catch (InterruptedException e)
                 {
                      if (Log.test(this, 7))
                      {
                          Log.debug(this, new Object[]{"stopReading wait for reader thread interrupted for: ",
                              this._readerName, ":", this._toolId, e.getMessage()});
                      }
                 }
                 catch (NullPointerException e) // safety guard
                 {
                     if (Log.test(this, 7))
                     {
                         Log.debug(this, new Object[]{"stopReading reader thread aliveness check fails with npe for: ",
                              this._readerName, ":", this._toolId, e.getMessage()});
                     }
                 }
            }
            catch(Exception e)
            {
                if (Log.test(this, 7))
                {
                    Log.debug(this, new Object[]{"StopReader exception for: ", this._readerName, ":", _toolId, e});
                }
            }
        }
        if (Log.test(this, 7)) {
            Log.debug(this, "stopReading stopping raw data handler for: "
                + this._readerName + ":" + _toolId);
        }
        // The handler is stopped on every path, even when no thread ran.
        this._rawDataHandler.stopReading();
        if (unloadReader) {
            if (Log.test(this, 7)) {
            	Log.debug(this, "stopReading terminating for: "
	                + _readerName + ":" + _toolId);
	    }
            synchronized(_stateGuard) {
                // Refuses to unload while the thread is still alive, and leaves the state and
                // configuration as they are.
                if (this._thread != null && this._thread.isAlive()) return false;
                this._thread = null;
	        this._injectConfig = null;
    		  // A clone, so that later logStartPoint writes by closeFiles do not change the shared
    		  // defaults template.
    		  this._currentConfig = defaultConfiguration.clone();
					 this._state = STATE_unconfigured;
 				 }
            this._readerName = null;
            this._toolId = null;
        }
        else {
            if (this._thread != null && this._thread.isAlive())
            {
                if (Log.test(this, 7))
                {
                    Log.debug(this, "stopReading reader thread remains present and alive for: "
                        + _readerName + ":" + _toolId);
                }
                return false;
            }
            if (Log.test(this, 7))
            {
                Log.debug(this, "stopReading successful for: " + _readerName + ":" + _toolId);
            }
        }
        // Closing comes last and records the final read position in the current configuration.
        return closeFiles();
    }

    /**
     * Closes the log and records its position as logStartPoint even if close throws. On
     * IOException it posts the error, returns false and keeps _logFile. With no open file it just
     * returns true.
     */
    private boolean closeFiles()
    {
        try
        {
            if (_logFile != null)
            {
                try
                {
                    _logFile.close();
                }
                finally
                {
                    _currentConfig.addAttribute("logStartPoint", _logFile.getPosition());
                }
            }
        }
        catch (IOException e)
        {
            ErrorCenter.getInstance().postError(e);
            return false;
        }
        _logFile = null;
        return true;
    }

    public Udl getConfiguration()
    {
        // Returns a copy; while reconfiguring or running it adds the live read position and
        // isReading true, and a NullPointerException, raised if _logFile becomes null between the
        // check and the call, is ignored.
        Udl config = _currentConfig.clone();

        try
        {
            // The mask test is true only for the reconfiguring and running states.
            if ((_state & (STATE_unconfigured | STATE_stopped | STATE_shutdown)) == 0)
            {
                if (_logFile == null)
                {
                    config.addAttribute("logStartPoint",_logStartPoint);
                }
                else
                {
                    config.addAttribute("logStartPoint",_logFile.getPosition());
                }
                config.addAttribute("isReading", true);
            }
        }
        catch (NullPointerException e) { /* Ignore it */ }

        return config;
    }

    /**
     * Poll loop run by the thread that startReading creates.
     */
    public void run()
    {
        String data = null;

	try
	{
	    this._running = true;
            // Takes the permit without blocking; stopReading's tryAcquire then waits until the
            // finally block releases it.
            _stopReadSem.tryAcquire(); // synchronize stopReader and read thread death
            // The loop ends on shutdown or unconfigured; the check after sleep also returns for
            // the stopped and reconfiguring states.
            while ( (_state & (STATE_unconfigured | STATE_shutdown)) == 0 )
            {
                sleep();
                if (this._state != STATE_running)
                {
                    return;
            	}
            	this._readTime = System.currentTimeMillis();
            	// The read is skipped when nothing has been written since the last check.
            	if (!this._logFile.isModified())
            	{
                    continue;
            		}
            	// Reads every available line in one pass, stopping early if the state leaves
            	// running.
            	do
                {
                   try
                   {
                     data = this._logFile.readLine();
                   }
                   catch (IOException e)
                   {
               	       this.fastcenter.postError(this._readerName, "IOError trying to read data", e, true);
                       // After a read error the line is treated as null, which sendAlert ignores,
                       // and reading goes on.
                       data = null;
                   }
                   this.sendAlert(data);
                }
                while (this._state == STATE_running && !this._logFile.isFinishedReading());
            }
        }
        finally
        {                     
            try
            {
                if (Log.test(this, 7))
                {
                    Log.debug(this, "Read thread setting state to stopped and reference to null for: "
                    + _readerName + ":" + _toolId);
                }
                // Every way out of the loop, including the early return, leaves the reader stopped
                // with no thread, so startReading can be called again.
                this._state = STATE_stopped;
                this._thread = null;
                this._running = false;
                this.fastcenter.toolStopped(_readerName);
            }
            finally
            {
                 // Released in an inner finally so that stopReading is freed even if toolStopped
                 // throws.
                 _stopReadSem.release();
            }
        }
    }

    public boolean isRunning()
    {
        return this.isReading();
    }

    /**
     * Waits until logInterval has passed since the last poll, with a minimum of 25 ms. Example:
     * with a 1000 ms interval and the last poll at 10000, at 10300 it sleeps 700 ms; at 10990 the
     * remainder is 10, so it sleeps 25 ms.
     */
    protected void sleep()
    {
        // Thread.interrupted clears the flag; a pending interrupt means stopReading may be
        // waiting, so it is woken through stateGuard and no sleep happens.
        if (Thread.interrupted())
        {
            if (Log.test(this, 7))
            {
                Log.debug(this, "Read thread sleep interrupted, acquiring stateGuard lock for: "
		    + _readerName + ":" + _toolId);
            }
            synchronized(this._stateGuard)
            {
                if (Log.test(this, 7))
                {
                    Log.debug(this, "Read thread notifying stateGuard for: "
                        + _readerName + ":" + _toolId);
                }
                this._stateGuard.notify();
            }
            return;
        }
        // On the first pass there is no earlier poll time, so the file is read at once.
        if (this._readTime == 0)
        {
            return;
        }
        long sleep = this._readTime + this._logInterval - System.currentTimeMillis();
        try
        {
            if (sleep < 25L)
            {
                ZenraTorThread.sleep(25L);
            }
            else
            {
                ZenraTorThread.sleep(sleep);
            }
        }
        catch (InterruptedException e)
        {
            if (Log.test(this, 7))
            {
                Log.debug(this, "Read thread interrupted for: " 
                    + _readerName + ":" + _toolId + " " 
                    + e.getMessage() + "; now acquiring stateGuard lock");
            }
            // An interrupt during the sleep also wakes stopReading's wait.
            synchronized(this._stateGuard)
            {
                if (Log.test(this, 7))
                {
                    Log.debug(this, "Read thread notifying stateGuard for: "
                        + _readerName + ":" + _toolId);
                }
                this._stateGuard.notify();
            }
        }
    }

    protected void sendAlert(String data)
    {
        // Null lines are dropped, and so is everything when readerOutput turned forwarding off.
        if (data == null || false == this._sendAlert) {return;}
        this.fastcenter.processToolData(this._patternToolId, this._readerName, data);
    }

    /**
     * Acts only when stopped or reconfiguring; otherwise it returns true with nothing loaded.
     */
    private boolean loadConfigurationIfPresent()
    {
        if ((_state & (STATE_stopped | STATE_reconfiguring)) == 0)
        {
            return true;
        }

        synchronized (_stateGuard)
        {
            _toolId = _injectConfig.getAttribute("toolId").getDataAsString();
            _readerName = _injectConfig.getAttribute("readerName").getDataAsString();
            // Seconds become milliseconds; for example, 5 becomes 5000.
            _logInterval = 1000L * _injectConfig.getAttribute("logInterval").getDataAsLong();
            _currentConfig = _injectConfig;
            _injectConfig = null;
            _state = STATE_running;
        }

        return true;
    }

    /**
     * Replaces any open log with a new one that the factory builds from _currentConfig, then hands
     * it to the data handler.
     */
    private boolean loadFile()
    {
        if (!closeFiles())
        {
            return false;
        }
        try
        {
            
        	 Log.task_debug(this, "logfile tracker created");
         
              this._logFile = this._factory.getInstance(this.fastcenter,this._currentConfig);
              final Udl temp = this._currentConfig.getAttribute("logLocation");

              if (temp != null)
              {
                  final File file = new File(temp.getDataAsString());
       
                  if ((file.exists() == false) &&
                      (this._logFile.getPosition() < 0))
                  {
                      this._logFile.rewind();
                  }
              }

              this._rawDataHandler.startReading(this._logFile);
        }
        catch (IOException e)
        {
            ErrorCenter.getInstance().postError(e);
            // A failed open leaves the reader unconfigured, so setConfiguration must succeed again
            // before startReading will work.
            _state = STATE_unconfigured;
            return false;
        }
        catch (IllegalArgumentException e)
        {
            ErrorCenter.getInstance().postError(e);
            _state = STATE_unconfigured;
            return false;
        }
        return true;
    }

    protected boolean isReading()
    {
    	// True from thread creation in startReading until run's finally block clears the
    	// reference.
    	return this._thread != null;
    }

    protected String getReaderName()
    {
    	return this._readerName;
    }
}

package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.NessusXmlReportLogFile;
import com.zenrator.util.DisableRedirect64;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

/**
 * The Nessus XML reader reads the data from an XML file produced by the Nessus vulnerability tool.
 * The file is split by reports and each report is treated as a distinct message.
 * 
 * The layout of an XML file produced by Nessus looks like this:
 * 
 * <NessusClientData_v2>
 * 	<Report...>
 *    <User>
 *  <Report...>
 *  	...
 *  </Report...>
 *  <Report...>
 *  	...
 *  </Report...>
 * </NessusClientData_v2>
 * 
 * The XML file can be modified over time with more reports, so the file is tailed much like a log file
 * with the file modification time used as the persisted state.
 *
 * This reader uses BufferedReader as opposed to DirectoryReader.
 *
 */
public class NessusXmlReportReader extends BufferedReader 
{
	private static final LogFileFactory _factory = NessusXmlReportLogFile.FACTORY;
	private static final String CONFIG_lastReadFileMod = "lastReadFileModTime";
	private static final int MAX_CONSECUTIVE_FAILURES = 5;

	@Override
	public boolean setConfiguration(final Udl config) 
	{
		return super.setConfiguration(config);
	}

    @Override
    public Udl getConfiguration()
    {
        if (_config != null && _logfile != null) 
        {
            File currentFile = _logfile.getFile();
            if (currentFile != null) 
            {
                // The modification time is written into the live config before cloning, so the
                // persisted state records how far the file was read.
                _config.addAttribute(CONFIG_lastReadFileMod, currentFile.lastModified());
            }
        }
        // This dereferences _config even when the guard above skipped, so it needs a configuration
        // to have been set first.
        return _config.clone();
    }	

    @Override
    public void run() 
    {
		int failureCount = 0;
    	try
    	{
    		_running = true;
    		Log.mode_debug(this, "starting");
    		
    		// disable 64bit redirect
			DisableRedirect64.disableWow64Redirection();
			
	        // Construct a file reader to read the xml file.
	        try
	        {
                Log.task_debug(this, "logfile tracker created");
	        	// The tracker is built from the saved config, so a persisted modification time
	        	// decides where reading resumes.
	        	_logfile = _factory.getInstance(_fc, _config);
                
                // get the starting point
                _rawDataHandler.startReading(_logfile);
            } 
	        catch (IOException e)
            {
            	Log.err(this, e);
                return;
            } 
            catch (IllegalArgumentException iae)
            {
            	Log.err(this, iae);
            	return;
			}
            
            // The loop ends once another thread replaces or clears _thread, which is how the
            // reader is stopped.
            while (Thread.currentThread() == _thread)
        	{
            	// ends the loop if the log file is lost
            	if (_logfile == null)
            	{
            		stopReading(false);
            		break;
            	}
            	
            	try {
					// The sleep comes before each poll, so even the first read waits _sleepTime;
					// an interrupt is swallowed and the loop test decides whether to stop.
					Thread.sleep(_sleepTime);
				} catch (InterruptedException e2) {
				}

                Log.task_debug(this,"begin read");
        		LogFile logfile = _logfile;
        		// Reading happens only when the file changed or a previous pass stopped before the
        		// end.
        		if(logfile != null && (logfile.isModified() || !logfile.isFinishedReading()))
        		{
    				Log.event_debug(this, "new report file");
            		try
                	{
                		do{
                    		// _logfile is read again on each pass because the error path may
                    		// replace it or stop reading and clear it.
                    		if ((logfile = _logfile) != null)
                    		{
                    			String s = logfile.readLine();
                    			// Newlines become tabs for the raw data handler, while sendData
                    			// still receives the unmodified report text.
                    			_rawDataHandler.send(s.replace('\n', '\t'));
                    			sendData(s);
                    			// A successful line resets the counter, so only consecutive
                    			// failures count toward the limit.
                    			failureCount = 0;
                    		}
                    		else
                    		{
                    			break;
                    		}
                		}while (!logfile.isFinishedReading());
                	}
                	catch(IOException e)
                	{
                		_fc.postError(_readerName, "Recoverable IOException while reading", e, true);
                		if (_logfile != null)
                		{
                			try { _logfile.close(); } catch (IOException e2) {}
                			try
                			{
                		           // Construct a new instance of the logfile tracker object to track this file.
                				Log.task_debug(this, "logfile tracker created");
                	        	// After an IOException the tracker is rebuilt from config and the
                	        	// handler is soft restarted rather than stopping the reader.
                	        	_logfile = _factory.getInstance(_fc, _config);
                    			_rawDataHandler.softRestart(_logfile);
                			}
                			catch (Exception e3)
                			{
                				stopReading(false);
                				_fc.postError(_readerName, "Unrecoverable Exception", e3, false);
                			}
                		}
                	}
                	catch (Exception e1)
            		{
            			Log.err(this, e1);
            			// With MAX_CONSECUTIVE_FAILURES at 5, the fifth unexpected exception in a
            			// row ends run; the finally block still reports the stop.
            			if (++failureCount == MAX_CONSECUTIVE_FAILURES)
            			{
            				return;
            			}
            		}
        		}
            }
    	}
        finally
    	{
        	_running = false;
		    // This runs on every exit, including the early returns, so the tool is always reported
		    // as stopped.
		    _fc.toolStopped(_readerName);
		    Log.mode_debug(this, "stopping");
    	}
    }


}

package com.zenrator.core.tools.toolcontroller.toolwrap;

import com.zenrator.core.tools.toolcontroller.ReportInterface;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The ToolWrapController is a bridging component to communicate with the
 * ToolWrap objects locally, that is, the ToolWrap will use this ToolWrapController
 * to talk to its Tool Controller.
 * <p>
 * ToolWrapController objects are obtained by the ToolController.
 */
public class ToolWrapControllerImpl implements ToolWrapController, CvsVersionInterface
{
	/* CVS information */
	public static final CvsInfo VERSION = new CvsInfo
		("$Id: ToolWrapControllerImpl.java 23873 2011-03-14 18:40:48Z jdoe $");

	/**
	 * Keyed by paramId; registering the same id again replaces the earlier Parameter and its
	 * value.
	 */
	private Map _params = null;
	private ToolWrap _tool = null;
	private String _toolID = null;

	private Object   _toolStatus = null;
	/**
	 * Set by setToolStatus and cleared by awaitToolStatus, so one change wakes at most one
	 * waiter's check.
	 */
	private boolean _statusChanged = false;

	private ReportInterface _reportInf = null;

	/**
	 * Creates a new ToolWrapController object for the specified tool
	 */
	public ToolWrapControllerImpl(ReportInterface reportInf, ToolWrap tool, String toolID)
	{
		_params = new HashMap();
		_tool = tool;
		_toolID = toolID;
		_reportInf = reportInf;
		// The controller is attached before registerToolParams so the tool's registerParam calls
		// reach this object rather than being dropped.
		if (null != _tool) {
			_tool.setToolWrapController(this);
			_tool.registerToolParams();
		}
	}

	/**
	 * This method sets up a connection to the tool, does the tool initialization
	 * and readies the tool for operation (allocates resources, etc).
	 * @return <code>true</code> on success, <code>false</code> on failure
	 */
	public boolean open() throws ToolArgumentException,
		ToolIOException, ToolMissingException
	{
		boolean retval = false;
		if (null != _tool)
		{
			retval = _tool.open();
		}
		else
		{
			// A missing tool throws instead of returning false, so callers can tell an absent wrap
			// from a failed open.
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
		}
		return retval;
	}

	/**
	 * This method terminates the connection to the tool, leaving it in an
	 * inactive state (frees resources, etc).
	 * @return <code>true</code> on success, <code>false</code> on failure
	 */
	public boolean close() throws ToolArgumentException,
		ToolIOException, ToolMissingException
	{
		boolean retval = false;
		if (null != _tool)
			retval = _tool.close();
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
		return retval;
	}

	/**
	 * Read from the tool
	 * @return a byte array containing the data just read
	 */
	public byte[] read() throws ToolIOException, ToolMissingException
	{
		byte[] retval = null;
		if (null != _tool)
			retval = _tool.read();
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
		return retval;
	}

	/**
	 * Write to the tool
	 * @return <code>true</code> on success, <code>false</code> on failure
	 */
	public boolean send(byte[] data) throws ToolIOException, ToolMissingException
	{
		boolean retval = false;
		if (null != _tool)
			retval = _tool.send(data);
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
		return retval;
	}

	/**
	 * Return the number of unread bytes ready for reading at this instant.
	 * @return the number of unread bytes ready for reading at this instant
	 */
	public int available() throws ToolIOException, ToolMissingException
	{
		int retval = 0;
		if (null != _tool)
			retval = _tool.available();
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
		return retval;
	}

	public String getInfo() throws ToolIOException, ToolMissingException
	{
		String retval = null;

		if (null != _tool)
			retval = _tool.getInfo();
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");

		return retval;
	}

	/**
	 * @return the tool ID associated with this ToolWrapController
	 */
	public String getToolID() { return _toolID; }

	/* Parameter-related methods */
	public final Collection getParameterNames() {
		// Live key view of the map; it reflects later registrations and is not a copy.
		return _params.keySet();
	}

	/**
	 * Register a parameter for a tool. The actual object is created on the fly.
	 * The parameter is a string.
	 */
	public final void registerParam(String paramId, String desc) {
		if(null != paramId) {
			Parameter param = new Parameter(desc);
			_params.put(paramId, param);
			// Level 7 is the debug threshold used for this message.
			if(Log.test(this,7))
				Log.debug(VERSION, this.getClass(),"Tool "+_toolID+" registered parameter identifier "+
						paramId);
        }
    }
    
    public final String getParamValue(String paramId)
    {
        String retval = null;
        if(null != paramId)
        {
            Parameter param = (Parameter)_params.get(paramId);
            if(null != param)
            {
                retval = param.getValue();
            }
            else Log.err(VERSION, this.getClass(),"Parameter "+paramId+" has not been "+
                            "defined for tool "+_toolID);
        }
        return retval;    
    }
    
	public final String setParamValue(String paramId, String value)
	{
		String retval = null;
		
		if(null != paramId) 
		{
			Parameter param = (Parameter)_params.get(paramId);
	   
			if(null != param) 
			{
				// Value is only stored for registered ids; unknown ids leave the map unchanged and
				// return null.
				param.setValue(value);
				retval = value;
			}
		}
   
		return retval;    
	}

	// Inner class for handling parameter values. Right now, we only use Strings.
	private class Parameter
	{
		private String _value = null;
		private String _desc = null;
		
		public Parameter(String desc) 
		{
			_value = null;
			_desc = desc;
		}
		
		public Parameter(String value, String desc) 
		{
			_value = value;
			_desc = desc;
		}

		public void setValue(String value) { _value = value; }
		public String getValue() { return _value; }
		public void setDescription(String desc) { _desc = desc; }
		public String getDescription() { return _desc; }
	}


    public String module() { return "ToolWrap Controller Module"; }

    public CvsInfo version() { return VERSION; }


	/* (non-Javadoc)
	 * @see com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapController#reportStatus(int, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void reportStatus(int type, String eventInfo, String detail, String extraInfo) {
		if (null != _reportInf)
			switch (type)
			{
			case REPORT_ERROR : 
				_reportInf.reportError(eventInfo, detail, extraInfo);
				break;
			case REPORT_WARNING :
				_reportInf.reportWarning(eventInfo, detail, extraInfo);
				break;
			case REPORT_INFO :
				// The info call takes no detail, so detail is not passed for REPORT_INFO.
				_reportInf.reportInfo(eventInfo, extraInfo);
				break;
			}
	}

	public synchronized void setToolStatus(Object status)
	{
		_toolStatus = status;
		_statusChanged = true;
		// notifyAll wakes every thread blocked in awaitToolStatus.
		notifyAll();
	}
    
	/**
	 * Not synchronized, so a reader may miss the latest status written by another thread.
	 */
	public Object getToolStatus()
	{
		return _toolStatus;
	}

	/**
	 * Spurious wakeups are not handled.
	 * @param timeoutMillis time to wait; negative waits indefinitely
	 * @return true if the status changed, false if the wait timed out
	 * @throws InterruptedException
	 */
    public synchronized boolean awaitToolStatus(int timeoutMillis)
	throws InterruptedException
    {
		// A change made since the last call returns true at once without waiting.
		boolean changed = _statusChanged;
		_statusChanged = false;
		if (false == changed)
		{
			if (timeoutMillis >= 0)
			{
				// wait(0) waits with no time limit, so a timeout of zero skips the wait and
				// returns at once.
				if (timeoutMillis > 0)
					wait(timeoutMillis);
				changed = _statusChanged;
				_statusChanged = false;
				return changed;
			}
			else
			{
				// Returns true after any wake-up, including a spurious one, without checking
				// _statusChanged.
				wait();
				_statusChanged = false;
			}
		}
		return true;
    }

	public Object getDataResultAsObject()
	throws ToolIOException, ToolMissingException
	{
		if (null != _tool)
			return _tool.getDataResultAsObject();
		else
			throw new ToolMissingException("ToolWrap not initialized for ToolWrapController");
	}

	public void onDeath()
	{
		if (null != _tool)
			_tool.onDeath();
	}
} // ToolWrapControllerImpl

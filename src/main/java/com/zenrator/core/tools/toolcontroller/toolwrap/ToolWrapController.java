package com.zenrator.core.tools.toolcontroller.toolwrap;

import java.util.Collection;

/**
 * The ToolWrapController is a bridging component to communicate with the
 * ToolWrap components locally, that is, the ToolWrap will use this
 * ToolWrapController to talk to its ToolController.
 * <p>
 * ToolWrapController objects are obtained by the ToolController.
 */
public interface ToolWrapController
{

	/**
	 * Status levels for reportStatus; values outside these three are ignored by
	 * ToolWrapControllerImpl.
	 */
	public static final int REPORT_ERROR = 0;
	public static final int REPORT_WARNING = 1;
	public static final int REPORT_INFO = 2;
	
	/**
	 * Forwards a status event to the ToolController; for REPORT_INFO the detail argument is
	 * dropped by ToolWrapControllerImpl.
	 */
	public void reportStatus(int type, String eventInfo, String detail, String extraInfo);

	/**
     * This method sets up a connection to the tool, does the tool initialization
     * and readies the tool for operation (allocates resources, etc).
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean open() throws ToolArgumentException, ToolIOException, ToolMissingException;

    /**
     * This method terminates the connection to the tool, leaving it in an
     * inactive state (frees resources, etc).
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean close() throws ToolArgumentException, ToolIOException, ToolMissingException;

    /**
     * Read from the tool
     * @return a byte array containing the data just read
     */
    public byte[] read() throws ToolIOException, ToolMissingException;

    /**
     * Write to the tool
     * @return <code>true</code> on success, <code>false</code> on failure
     */
    public boolean send(byte[] data) throws ToolIOException, ToolMissingException;

    /**
     * Return the number of unread bytes ready for reading at this instant.
     * @return the number of unread bytes ready for reading at this instant
     */
    public int available() throws ToolIOException, ToolMissingException;

    public String getInfo() throws ToolIOException, ToolMissingException;
    
    /**
     * @return the tool ID associated with this ToolWrapController
     */
    public String getToolID();

    // Retrieve the names of all registered parameters for the tool.
    public Collection getParameterNames();

    // This method registers a String parameter identified by paramId.
    // Values of this parameter can be set/retrieved with get/setParamValue() methods.
    // The desc field describes the meaning of the parameter.
    public void registerParam(String paramId, String desc);

    /**
     * Returns null for a null or unregistered paramId, or when no value has been set yet.
     */
    public String getParamValue(String paramId);
    
    /**
     * Returns the stored value, or null when the parameter is not registered; unregistered ids are
     * not created here.
     */
    public String setParamValue(String paramId, String value);

    // This call can be used by toolwraps to pass tool related data to the ToolController.
    // This method may be called by different threads.
    public void setToolStatus(Object statusObject);

    // This method can be called by multiple threads.
    public Object getToolStatus();

	// Waits for another call to setToolStatus(). Returns false if timeoutMillis milliseconds
	// go by without one; a negative timeout waits indefinitely.
    public boolean awaitToolStatus(int timeoutMillis)
	throws InterruptedException;

	// If the tool has a tool status object, it should return the current value of that here, instead of setting it in setToolStatus.
    // This value can be observed just like setToolStatus:
    public Object getDataResultAsObject()	throws ToolIOException, ToolMissingException;

	// Any clean up when signals SIGHUP, SIGINT or SIGXCPU are caught during read(). Normally, the tool should just terminate on those.
    public void onDeath();

}

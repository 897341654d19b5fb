package com.zenrator.core.tools.toolcontroller.toolwrap;

/**
 * Interface for wrapping tools.
 *
 */
public interface ToolWrap
{
    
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

    /**
     * Returns descriptive text from the tool; may throw if the tool cannot be reached.
     */
    public String getInfo() throws ToolIOException, ToolMissingException;

    // Give an opportunity to a toolwrap to register all its parameters.
    public void registerToolParams();

    // needs to be called prior to anything above.
    public void setToolWrapController(ToolWrapController toolwrapCtr);

	// If the tool has a tool status object, it should return the current value of that here, instead of setting it in setToolStatus.
    // This value can be observed just like setToolStatus:
    public Object getDataResultAsObject()	throws ToolIOException, ToolMissingException;

	// Any clean up when signals SIGHUP, SIGINT or SIGXCPU are caught during read(). Normally, the tool should just terminate on those.
    public void onDeath();
}

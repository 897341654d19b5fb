package com.zenrator.core.tools.toolcontroller.toolwrap;

/**
 * Signals an I/O failure while talking to the tool, raised by ToolWraps.
 */
public class ToolIOException
    extends ToolException
{
    /**
     * Create a new ToolIOException. This exception is meant to be thrown by
     * ToolWraps, not ToolWrapControllers.
     */
    public ToolIOException() { super(); }

    public ToolIOException(String message) { super(message); }

    public ToolIOException(Throwable cause) { super(cause); }
    
    public ToolIOException(String message, Throwable cause)
    {
	super(message, cause);
    }
}

package com.zenrator.core.tools.toolcontroller.toolwrap;

/**
 * Signals bad arguments from a ToolWrap; callers can catch ToolException to handle every tool
 * failure together.
 */
public class ToolArgumentException
    extends ToolException
{
    /**
     * Create a new ToolArgumentException. This exception is meant to be
     * thrown by the ToolWrap, not the ToolWrapController.
     */
    public ToolArgumentException() { super(); }

    public ToolArgumentException(String message) { super(message); }

    public ToolArgumentException(Throwable cause) { super(cause); }
    
    public ToolArgumentException(String message, Throwable cause)
    {
	super(message, cause);
    }
}

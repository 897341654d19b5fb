package com.zenrator.core.tools.toolcontroller.toolwrap;

// Used by ToolWrapControllers only (for when the toolwrap is null). ToolWraps must not throw this exception.
public class ToolMissingException
    extends ToolException
{
    /**
     * Create a new ToolMissingException. This exception is meant to be
     * thrown by the ToolWrapController, not the ToolWrap.
     */
    public ToolMissingException() { super(); }

    /**
     * Means the controller has no ToolWrap to forward to, as opposed to a failure inside the tool.
     */
    public ToolMissingException(String message) { super(message); }

    public ToolMissingException(Throwable cause) { super(cause); }
    
    public ToolMissingException(String message, Throwable cause)
    {
	super(message, cause);
    }
}

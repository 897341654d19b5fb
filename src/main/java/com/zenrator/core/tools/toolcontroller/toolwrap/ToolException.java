/*
 * Checked exception whose four constructors pass any message and cause straight to Exception; the
 * argument, I/O and missing-tool exceptions extend it.
 */
package com.zenrator.core.tools.toolcontroller.toolwrap;

public class ToolException extends Exception
{
    /**
     * Create a new ToolException.
     */
    public ToolException() { super(); }

    public ToolException(String message) { super(message); }

    public ToolException(Throwable cause) { super(cause); }
    
    public ToolException(String message, Throwable cause)
    {
	super(message, cause);
    }
}

package com.zenrator.core.tools.toolcontroller.session;

/**
 * Thrown when a session stage or a channel operation of a session fails; the controller operation
 * reports it and restarts.
 */
public class SessionException extends Exception
{
    /**
     * Used for failures in a session stage or in a session's channel operation.
     */
    public SessionException()
    {
        super();
    }

    public SessionException(String message)
    {
        super(message);
    }

    public SessionException(Throwable cause)
    {
        super(cause);
    }

    public SessionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

/*
 * Thrown when a channel send returns false; each constructor passes its message and cause straight
 * up to SessionException.
 */
package com.zenrator.core.tools.toolcontroller.session;

public class SessionSendException extends SessionException
{
    public SessionSendException()
    {
        super();
    }

    public SessionSendException(String message)
    {
        super(message);
    }

    public SessionSendException(Throwable cause)
    {
        super(cause);
    }

    public SessionSendException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

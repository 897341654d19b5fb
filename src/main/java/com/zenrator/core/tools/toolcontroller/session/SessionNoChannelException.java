/*
 * Thrown by session operations that find no channel through their controller; each constructor
 * passes its message and cause straight up to SessionException.
 */
package com.zenrator.core.tools.toolcontroller.session;

public class SessionNoChannelException extends SessionException
{
    public SessionNoChannelException()
    {
        super();
    }

    public SessionNoChannelException(String message)
    {
        super(message);
    }

    public SessionNoChannelException(Throwable cause)
    {
        super(cause);
    }

    public SessionNoChannelException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

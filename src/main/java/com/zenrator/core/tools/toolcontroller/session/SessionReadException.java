/*
 * Thrown when a channel read or readMatch returns false; each constructor passes its message and
 * cause straight up to SessionException.
 */
package com.zenrator.core.tools.toolcontroller.session;

public class SessionReadException extends SessionException
{
    public SessionReadException()
    {
        super();
    }

    public SessionReadException(String message)
    {
        super(message);
    }

    public SessionReadException(Throwable cause)
    {
        super(cause);
    }

    public SessionReadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

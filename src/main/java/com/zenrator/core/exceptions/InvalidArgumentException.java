package com.zenrator.core.exceptions;

/**
 * <li>Title: InvalidArgumentException</li>
 * <li>Description: Used to flag a passed in parameter that is not valid for one reason or another.</li>
 *
 */
public class InvalidArgumentException extends RuntimeException
{
    /**
     *  Instantiate exception with no string message
     */
    public InvalidArgumentException()
    {
    }

    /**
     *  Instantiate exception with specified reason message
     *
     *  @param msg     reason this exception was thrown
     */
    public InvalidArgumentException(final String msg)
    {
        // Unchecked, so callers need not declare it; msg may be null.
        super(msg);
    }
}

package com.zenrator.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionConverter
{
    /**
     * @return the text that {@link Throwable#printStackTrace()} prints for t
     */
    public static String exceptionToStackTrace(Throwable t)
    {
        final StringWriter sout = new StringWriter();
        // Includes the causes, as printStackTrace does; lines end with the platform line
        // separator.
        t.printStackTrace(new PrintWriter(sout, true));
        return sout.toString();
    }
}

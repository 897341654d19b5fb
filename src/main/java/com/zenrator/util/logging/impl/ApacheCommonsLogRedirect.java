/*
 * Adapts the Apache Commons Logging Log interface onto the static com.zenrator.util.logging.Log
 * methods, passing this instance as the source of every entry. Each single-argument call forwards
 * its message unchanged. Each two-argument call bundles the message and throwable into one array.
 * Trace maps to method_debug and fatal maps to emerg. The is...Enabled checks ask Log.test with a
 * fixed number per method, so the answer comes entirely from that method.
 */
package com.zenrator.util.logging.impl;

/**
 * Redirects Apache Commons Logging calls to ZenraTor's logging.
 */
public class ApacheCommonsLogRedirect
        implements org.apache.commons.logging.Log, com.zenrator.util.CvsVersionInterface
{

    public static final com.zenrator.util.CvsInfo VERSION
            = new com.zenrator.util.CvsInfo("$Id: ApacheCommonsLogRedirect.java 23377 2010-08-25 19:25:13Z devuser $");

    @Override
    public com.zenrator.util.CvsInfo version()
    {
        return VERSION;
    }

    /**
     * Resolves to "ApacheCommonsLogRedirect" and is the name reported by module().
     */
    public static final String MODULE = ApacheCommonsLogRedirect.class.getSimpleName();

    @Override
    public String module()
    {
        return MODULE;
    }

    public ApacheCommonsLogRedirect(String code)
    {
    }

    @Override
    public void debug(Object message)
    {
        com.zenrator.util.logging.Log.debug(this, message);
    }

    @Override
    public void debug(Object message, Throwable t)
    {
        // Packing message and throwable into a two-element array lets the backend's single-object
        // overload receive both together.
        com.zenrator.util.logging.Log.debug(this, new Object[]{message, t});
    }

    @Override
    public void error(Object message)
    {
        com.zenrator.util.logging.Log.err(this, message);
    }

    @Override
    public void error(Object message, Throwable t)
    {
        com.zenrator.util.logging.Log.err(this, new Object[]{message, t});
    }

    @Override
    public void fatal(Object message)
    {
        com.zenrator.util.logging.Log.emerg(this, message);
    }

    @Override
    public void fatal(Object message, Throwable t)
    {
        com.zenrator.util.logging.Log.emerg(this, new Object[]{message, t});
    }

    @Override
    public void info(Object message)
    {
        com.zenrator.util.logging.Log.info(this, message);
    }

    @Override
    public void info(Object message, Throwable t)
    {
        com.zenrator.util.logging.Log.info(this, new Object[]{message, t});
    }

    @Override
    public boolean isDebugEnabled()
    {
        // Each enabled check hands Log.test its own constant, so changing a constant changes only
        // that check.
        return com.zenrator.util.logging.Log.test(this, 7);
    }

    @Override
    public boolean isErrorEnabled()
    {
        return com.zenrator.util.logging.Log.test(this, 3);
    }

    @Override
    public boolean isFatalEnabled()
    {
        return com.zenrator.util.logging.Log.test(this, 0);
    }

    @Override
    public boolean isInfoEnabled()
    {
        return com.zenrator.util.logging.Log.test(this, 6);
    }

    @Override
    public boolean isTraceEnabled()
    {
        // Trace checks use 12 and write through method_debug, unlike the other levels.
        return com.zenrator.util.logging.Log.test(this, 12);
    }

    @Override
    public boolean isWarnEnabled()
    {
        return com.zenrator.util.logging.Log.test(this, 4);
    }

    @Override
    public void trace(Object message)
    {
        com.zenrator.util.logging.Log.method_debug(this, message);
    }

    @Override
    public void trace(Object message, Throwable t)
    {
        com.zenrator.util.logging.Log.method_debug(this, new Object[]{message, t});
    }

    @Override
    public void warn(Object message)
    {
        com.zenrator.util.logging.Log.warning(this, message);
    }

    @Override
    public void warn(Object message, Throwable t)
    {
        com.zenrator.util.logging.Log.warning(this, new Object[]{message, t});
    }

}

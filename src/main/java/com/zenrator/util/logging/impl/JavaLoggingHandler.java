package com.zenrator.util.logging.impl;

import com.zenrator.util.Log;

/**
 * Redirects Java's logging messages to Zenrator's logging.
 *
 */
public class JavaLoggingHandler
        extends java.util.logging.Handler
{

    /**
     * Redirects Java's logging messages to Zenrator's logging.
     */
    @Override
    public void publish(java.util.logging.LogRecord record)
    {
        // Levels are compared by identity, so a custom Level with the same name falls through to
        // info.
        final java.util.logging.Level level = record.getLevel();
        if (level == java.util.logging.Level.OFF)
        {
            return;
        }

        // The source class name becomes the module, which may be null if the record carries none.
        final String module = record.getSourceClassName();

        // The raw message is forwarded as it is; record parameters and throwables are not applied.
        String message = record.getMessage();

        if (level == java.util.logging.Level.CONFIG)
        {
            Log.debug(module, message, com.zenrator.util.logging.Level.CONFIG.value());
        }
        else if (level == java.util.logging.Level.FINE)
        {
            Log.debug(module, message, com.zenrator.util.logging.Level.FINE.value());
        }
        else if (level == java.util.logging.Level.FINER)
        {
            Log.debug(module, message, com.zenrator.util.logging.Level.FINER.value());
        }
        else if (level == java.util.logging.Level.FINEST)
        {
            Log.debug(module, message, com.zenrator.util.logging.Level.FINEST.value());
        }
        else if (level == java.util.logging.Level.SEVERE)
        {
            // SEVERE and WARNING also go through debug, with their own level value passed along.
            Log.debug(module, message, com.zenrator.util.logging.Level.SEVERE.value());
        }
        else if (level == java.util.logging.Level.WARNING)
        {
            Log.debug(module, message, com.zenrator.util.logging.Level.WARNING.value());
        }
        else
        {
            // INFO, ALL and any custom level end up here as plain info.
            Log.info(module, message);
        }
    }

    @Override
    public void flush()
    {
        // Nothing is buffered here, so there is nothing to flush.
    }

    /**
     * This doesn't close anything since we never open a file handle.
     */
    @Override
    public void close() throws SecurityException
    {
        // Also do nothing.
    }

}

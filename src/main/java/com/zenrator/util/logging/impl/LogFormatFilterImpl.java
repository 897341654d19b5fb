package com.zenrator.util.logging.impl;

import com.zenrator.util.logging.Level;
import com.zenrator.util.logging.LoggingPrefs;
import com.zenrator.util.text.DelayedFormat;
import com.zenrator.util.text.Formats;

import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Log writer that supports ZenraTor's log formatting mechanism.
 *
 *
 */
public class LogFormatFilterImpl
{

    private LoggingPrefs             _logPrefs;
    private LogOutputImpl            _out;
    private LogServiceImpl _wr;
    private ScheduledExecutorService _exec;

    private DelayedFormat _headerFormat;

    private Map<String, DelayedFormat> _formatCache;

    /**
     * Creates a new {@code LogFormatFilterImpl} with the given writer. Currently not operational and always throws.
     *
     * @param logPrefs {@link LoggingPrefs} is used to filter verbose/severe logging levels. Also settings are used to
     *                 format data logged.
     * @param out      {@code Writer} to receive formatted results
     *
     * @throws UnsupportedOperationException always
     */
    public LogFormatFilterImpl(LoggingPrefs logPrefs, String timeFormat, Writer out, ScheduledExecutorService exec)
    {
        throw new UnsupportedOperationException(LogServiceImpl.class + " is currently not operational");
    }

    /**
     * Creates a new {@code LogFormatFilterImpl} writing to the given file. Currently not operational and always throws.
     *
     * @param logPrefs {@link LoggingPrefs} is used to filter verbose/severe logging levels. Also settings are used to
     *                 format data logged.
     * @param out      {@code File} to receive formatted results
     *
     * @throws UnsupportedOperationException always
     */
    public LogFormatFilterImpl(LoggingPrefs logPrefs, String timeFormat, File out, long maxByteSize,
                               ScheduledExecutorService exec)
            throws IOException
    {
        throw new UnsupportedOperationException(LogServiceImpl.class + " is currently not operational");
    }

    /**
     * Changes output to a different file.
     *
     * @param out
     */
    public void setOutput(File out, long maxByteSize)
            throws IOException
    {
        // File output keeps up to 10 rotated backups and is kept in _out so rotation stays
        // possible.
        _out = new LogOutputImpl(out, maxByteSize, 10);
        _wr.setOutput(_out);
    }

    /**
     * Changes output to a different {@code Writer}. This output does not support rotation when the log fills up.
     *
     * @param out
     */
    public void setOutput(Writer out)
    {
        // Clearing _out marks that the current output is not a rotating file.
        _out = null;
        _wr.setOutput(out);
    }

    /**
     * @return {@link LoggingPrefs} instance used to determine delivery of messages.
     */
    public LoggingPrefs getPrefs()
    {
        return _logPrefs;
    }

    /**
     * Does the work needed to format and deliver messages. This implementation combines the set of variables into a
     * single parameter pre-pended with the root formatting instruction.
     *
     * @param level   severity level of this log entry.
     * @param source  source module that created message (uses class name of module).
     * @param message single object that will be used as base for formatting.
     * @param data    extra data elements, also used in processing to interpret format.
     */
    public void log(final Level level, final String source, Object message, Object[] data)
    {
        // The slot at index 0 holds the message, so data of length n gives n + 1 entries; a null
        // data array throws.
        final Object[] args = new Object[data.length + 1];

        //Convert message part
        args[0] = this.printObject(message, Formats.STRING_FORMAT);

        for (int i = 0; i < data.length; i++)
        {
            // Each element is turned to text right away, so later changes to the objects don't
            // alter the entry.
            args[i + 1] = this.printObject(data[i], Formats.STRING_FORMAT);
        }

        this.log(level, source, args);
    }

    /**
     * Does the work needed to format and deliver messages. Compiled formats are cached per pattern.
     *
     * @param level  severity level of this log entry.
     * @param source source module that created message (uses class name of module).
     * @param format format pattern applied to the data.
     * @param data   extra data elements, also used in processing to interpret format.
     */
    public void log(final Level level, final String source, String format, Object[] data)
    {
        // The pattern string is the cache key, so each distinct pattern is compiled only once and
        // then reused.
        DelayedFormat fmt = this._formatCache.get(format);
        if (fmt == null)
        {
            fmt = new com.zenrator.util.text.ArrayLookupCompiledFormatter(null, format, new Object[0])
            {

                @Override
                protected String subFormat(int idx, Object obj)
                {
                    // Throwables are rendered as stack traces; for other objects printObject
                    // returns null and the default formatting applies.
                    String ret = LogFormatFilterImpl.this.printObject(obj, null);
                    if (ret != null)
                    {
                        return ret;
                    }

                    return super.subFormat(idx, obj);
                }

            };

            this._formatCache.put(format, fmt);
        }

        // The formatted pieces are collected as an array and stored in the record unjoined.
        com.zenrator.util.text.AppendableArray app = new com.zenrator.util.text.AppendableArray();
        fmt.format(data, app);

        this.log(level, source, app.toArray());
    }

    /**
     * Does the work needed to format and deliver messages. This implementation relies on the caller to format the
     * messages as well.
     *
     * @param level   severity level of this log entry.
     * @param source  source module that created message (uses class name of module).
     * @param message array of objects representing the formatted log message.
     */
    public void log(final Level level, final String source, Object[] message)
    {
        // The timestamp is taken here when the entry is queued, not when the background task
        // writes it.
        LogRecord rec = new LogRecord(System.currentTimeMillis(), source, level, message);
        this._wr.log(rec);
    }

    /**
     * Shutdown the filter by shutting down the writer, which will cancel the background task and write unwritten data.
     */
    public void shutdown()
    {
        this._wr.shutdown();
    }

    /**
     * Restart filter if its writer has been shutdown or cancelled.
     */
    public void restart()
    {
        // Only a writer that was never started or has been cancelled is started, so a running task
        // is never scheduled twice.
        if (this._wr.isCancelled())
        {
            this._wr.start(this._exec);
        }
    }

    /**
     * Converts an object to text for the log. Throwables are rendered as their stack trace.
     *
     * @param obj    the object to be printed to log.
     * @param defFmt the default format to use if the object isn't custom printed.
     *
     * @return the text, or {@code null} if the object isn't custom printed and no default format is given.
     */
    protected String printObject(Object obj, DelayedFormat defFmt)
    {
        if (obj instanceof Throwable)
        {
            // The stack trace is written into memory so it can be stored as a single string.
            final java.io.StringWriter sout = new java.io.StringWriter();
            final java.io.PrintWriter out = new java.io.PrintWriter(sout);
            ((Throwable) obj).printStackTrace(out);

            return sout.toString();
        }
        else if (defFmt != null)
        {
            return defFmt.format(obj);
        }
        else
        {
            return null;
        }
    }

    /**
     * Export log output writer as an {@link java.lang.Appendable}.
     *
     * @return {@code Appendable}
     */
    public Appendable getAppendable()
    {
        return this._wr.getOutput();
    }

    /**
     * Export log output writer as a {@link Flushable}.
     *
     * @return {@code Flushable}
     */
    public Flushable getFlushable()
    {
        // This cast fails if the current output is not Flushable.
        return (Flushable) this._wr.getOutput();
    }

}

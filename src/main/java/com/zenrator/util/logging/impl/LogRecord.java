package com.zenrator.util.logging.impl;

import com.zenrator.util.logging.Level;

/**
 * Immutable snapshot of a single log entry, holding only the essential attributes captured at the time it was logged.
 *
 */
public class LogRecord
{

    /**
     * All fields are final, but the message array is stored as given, so its contents can still be
     * changed by the caller.
     */
    private final long        _time;
    private final String      _module;
    private final Level       _level;
    private final Object[] _message;

    public LogRecord(long time, String module, Level level, Object[] message)
    {
        this._time = time;
        this._module = module;
        this._level = level;
        this._message = message;
    }

    public long getTime()
    {
        return _time;
    }

    public String getModule()
    {
        return _module;
    }

    public Level getLevel()
    {
        return _level;
    }

    public Object[] getMessage()
    {
        return _message;
    }

}

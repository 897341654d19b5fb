/*
 * Builds a log-line header from a LogRecord by filling named placeholders. The indexer lists the
 * names time, level, name and prefix, and getData returns the record field at the same position.
 * Records cannot be written through it.
 */
package com.zenrator.util.logging.impl;

public class LogHeaderFormat
        extends com.zenrator.util.text.CompiledIndexedFormatter<LogRecord, LogRecord>
{

    public LogHeaderFormat()
    {
        // With the default pattern, a header reads as time in parentheses, prefix:level, then the
        // module name in brackets.
        this("({time}) {prefix}:{level} [{name}] ");
    }

    public LogHeaderFormat(String format)
    {
        super(null, format, new com.zenrator.util.AbstractMapIndexer<Object, LogRecord>()
        {

            @Override
            protected int sizeData(LogRecord data)
            {
                // This always returns four, the number of names in getParameters.
                return getParameters().length;
            }

            @Override
            protected Object[] getParameters()
            {
                // The position of each name must match its case in getData: time is 0 and prefix
                // is 3.
                final Object[] ret = new Object[]
                        {
                                "time",
                                "level",
                                "name",
                                "prefix"
                        };
                return ret;
            }

            @Override
            protected Object getData(int idx, LogRecord data)
            {
                switch (idx)
                {
                    case 0:
                        return new java.util.Date(data.getTime());
                    case 1:
                        return data.getLevel();
                    case 2:
                        return data.getModule();
                    case 3:
                        return data.getLevel().getPrefix();

                    // An index outside 0 to 3 yields null.
                    default:
                        return null;
                }
            }

            @Override
            protected Object setData(int idx, LogRecord data, Object val)
            {
                throw new UnsupportedOperationException("LogRecord is immutable");
            }

        });
    }

}

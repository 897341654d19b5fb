/*
 * Base for formats that write into any Appendable: the java.text.Format entry point hands its
 * StringBuffer to format(T, Appendable), and delayFormat wraps a value in an object that formats
 * it only when toString is called.
 */
package com.zenrator.util.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public abstract class DelayedFormat<T> extends Format
    {
    private Format _next = null;

    protected final void setNextFormat ( Format format )
        {
        _next = format;
        }

    protected final Format getNextFormat ()
        {
        return _next;
        }

    public abstract void format ( T obj, Appendable toAppendTo );

    public Object delayFormat ( final Object obj )
        {
        return new Object()
            {
            private String cached = null;

            @Override
            public String toString ()
                {
                // The result is computed on the first toString, passed through the next format if
                // one is set, and reused afterwards.
                if( cached == null )
                    {
                    cached = format( obj );

                    if( _next != null ) 
                        cached = _next.format( cached );
                    }

                return cached;
                }

            };
        }

    @Override
    @SuppressWarnings("unchecked")
    public final StringBuffer format ( Object obj, StringBuffer toAppendTo, FieldPosition pos )
        {
        format( (T) obj, toAppendTo );
        return toAppendTo;
        }

    @Override
    public Object parseObject ( String source, ParsePosition pos )
        {
        // Parsing returns the whole source unchanged and does not move pos.
        return source;
        }

    }

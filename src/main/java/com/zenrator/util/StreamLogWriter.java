/*
 * Writes each log event as one line of the form "(date) TYPE [module] message", followed by the
 * platform line separator, and then flushes it. Output goes to System.out, a given PrintStream, or
 * any Appendable with a matching Flushable. When a LogOutputLevelable is supplied, its level-aware
 * flush receives the event's level in place of the plain flush. Writes lock on the output object,
 * so lines from concurrent threads do not interleave.
 */
package com.zenrator.util;

import com.zenrator.util.logging.impl.LogOutputLevelable;

import java.io.Flushable;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class StreamLogWriter
    implements LogWriter
{
  private Appendable out;
  private Flushable flush;
  private LogOutputLevelable outWithLevel;
  private final String _lineSeparator;

  public StreamLogWriter()
  {
    out = System.out;
    flush = System.out;
    _lineSeparator = System.getProperty( "line.separator" );
  }

  public StreamLogWriter(PrintStream printStream)
  {
    out = printStream;
    flush = printStream;
    _lineSeparator = System.getProperty( "line.separator" );
  }
  public StreamLogWriter(Appendable appendable, Flushable flushable)
  {
    out = appendable;
    flush = flushable;
    _lineSeparator = System.getProperty( "line.separator" );
  }
  public StreamLogWriter(Appendable appendable, Flushable flushable, LogOutputLevelable outWithLevelable)
  {
    this.out = appendable;
    this.flush = flushable;
    this.outWithLevel = outWithLevelable;
    _lineSeparator = System.getProperty( "line.separator" );
  }

  public void postEvent( String type, String module, String message, int level )
  {
    if(out == null)
      return;

    // Locking on out rather than on this writer serialises all writers that share the same target.
    synchronized (out)
    {
      Date now = new Date();
      try
      {
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(now).append(") ");
        // For example, type "warn", module "db" and message "down" produce "(date text) WARN [db]
        // down"; type must be non-null because toUpperCase is called on it.
        sb.append(type.toUpperCase()).append(" [").append(module).append("] ").append(message).append(_lineSeparator);
        out.append(sb.toString());
        if (outWithLevel == null)
        {
          flush.flush();
        }
        else
        {
          outWithLevel.flush(level);
        }
      }
      catch( IOException e )
      {
        // Write and flush failures are printed here rather than thrown, so no IOException reaches
        // the caller.
        e.printStackTrace();
      }
    }
  }
}

/*
 * Checked exception that keeps an optional cause in its own field rather than in Throwable's
 * cause, so getCause() returns null. toString, getMessage and each printStackTrace overload append
 * the cause, and the cause's trace follows a "- chained exception -" line on the same output.
 */
package com.zenrator.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ChainedException extends Exception
{

  private final Throwable _chain;

  public ChainedException()
  {
	  super();
	  _chain = null;
  }

  public ChainedException( Throwable e )
  {
    super();
    _chain = e;
  }

  public ChainedException( String s )
  {
	  super( s );
	  _chain = null;
  }

  public ChainedException( String s, Throwable e )
  {
    super( s );
    _chain = e;
  }

  public String toString()
  {
    return super.toString() + (_chain == null ? "" : (" - chained exception: " + _chain.toString()));
  }

  public String getMessage()
  {
    // With a null message the result starts with "null", e.g. a cause whose message is "boom"
    // gives "null - chained exception: boom".
    return super.getMessage() + (_chain == null ? "" : (" - chained exception: " + _chain.getMessage()));
  }

  public void printStackTrace()
  {
    super.printStackTrace();
    if (_chain != null)
    {
      System.err.println( "- chained exception -" );
      _chain.printStackTrace();
    } // if
  } // method

  public void printStackTrace( PrintStream ps )
  {
    super.printStackTrace( ps );
    if (_chain != null)
    {
      ps.println( "- chained exception -" );
      _chain.printStackTrace( ps );
    } // if
  } // method

  public void printStackTrace( PrintWriter pw )
  {
    super.printStackTrace( pw );
    if (_chain != null)
    {
      pw.println( "- chained exception -" );
      _chain.printStackTrace( pw );
    } // if
  } // method

} // class ChainedException

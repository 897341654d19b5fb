/*
 * Drives a serial port through javax.comm. openPort opens a named port, sets its line parameters
 * and keeps its streams. writeToPort sends one command ending in two carriage returns, waits and
 * returns the reply text. hangUpAndClosePort sends an escape and a hang-up command before closing.
 * Failures come back through getLastError and false or null returns, not exceptions. The _open
 * flag gates writes and closes, and a write on a closed port first reopens the last device name.
 */
package com.zenrator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class CommSerialPort implements CvsVersionInterface
{

   private InputStream _is = null;
   private OutputStream _os = null;
   private CommPortIdentifier _cpi = null;
   private SerialPort _sp = null;
   private boolean _busy = false;
   private boolean _open = false;
   private String lastError = "";
   private String _device = "";
   /**
    * Escape sequence written before the hang-up command; the hang-up bytes end with two carriage
    * returns, like every written command.
    */
   private static byte[] MODEM_RESET  = "+++".getBytes();
   private static byte[] MODEM_HANGUP = "ATH0\r\r".getBytes();
   public static final CvsInfo VERSION = new CvsInfo( "$Id: CommSerialPort.java 23860 2011-03-11 01:21:32Z devuser $" );
   /**
    * Trace of the last writeToPort call, one marker per stage.
    */
   public String runningLog;

   public CvsInfo version() { return VERSION; }
   public String module() { return "CommSerialPort"; }

   public boolean openPort( String name )
   {
      // An empty name reuses the last device, which lets writeToPort reopen the same port.
      if ( name.equals("")) name = _device;
      // Cleared on each attempt, so getLastError returns null after a successful open.
      lastError = null;
      try {
         _device = name;
         _busy = false;
         _open = false;
         _cpi = CommPortIdentifier.getPortIdentifier(name);
         // Waits up to 10000 ms for another owner to release the port before a PortInUseException
         // is thrown.
         _sp = (SerialPort) _cpi.open("ZenraTor", 10000);
         try
         {
            // A failure here is only logged; the port stays open with whatever settings it already
            // had.
            _sp.setSerialPortParams( 9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
         } catch( UnsupportedCommOperationException e ){
            com.zenrator.util.logging.Log.err( this, "UnsupportedCommOperationException in opening port, msg: " + e.getMessage() );
         }
         _is = _sp.getInputStream();
         _os = _sp.getOutputStream();
         _open = true;
         return true;
      } catch( NoSuchPortException e ) {
         com.zenrator.util.logging.Log.err( this, "NoSuchPortException in opening port, msg: " + e.getMessage() );
         lastError = new String( "No such port at " + name );
      } catch( PortInUseException e ) {
         com.zenrator.util.logging.Log.err( this, "PortInUseException in opening port, msg: " + e.getMessage() );
        // Stays true until the next openPort call resets it.
        _busy = true;
        lastError = new String( "Port in use ... " + name );
      } catch( IOException e ) {
         com.zenrator.util.logging.Log.err( this, "IOException in opening port, msg: " + e.getMessage() );
        lastError = new String( "Unable to open input/output streams." );
      }
      return false;
   }

   public String getLastError()
   {
      return lastError;
   }

   public boolean isBusy()
   {
      return _busy;
   }

   public boolean isOpen()
   {
      return _open;
   }

   public boolean closePort()
   {
      lastError = null;
      if ( !_open ) {
         lastError = new String( "Attempted to close a closed port." );
         return false;
      }

      boolean success = true;

      try {
         _is.close();
         _os.close();
      }
      catch( IOException e ) {
         lastError = new String( "Unable to close input and output streams. Error = " + e.getMessage() );
         success = false;
      }

      // Closed and marked not open even when closing the streams failed, so a later write reopens
      // it.
      _sp.close();
      _open = false;
      return success;
   }

   public String writeToPort( String msg )
   {
     // Markers: r message prepared, o before write, O after flush, - write failed, ! one idle
     // second, B[n] bytes available, R[n] bytes read, z reply returned. For example, two idle
     // seconds before a 12-byte reply give ".roO!!B[12]R[12]z".
     runningLog = ".";

     String lf = "\r\r";

     if ( !_open )
     {
       com.zenrator.util.logging.Log.method_debug( this, "need to open port for msg: " + msg );
       openPort("");
     }

     if ( _open )
     {
        msg += lf;
        runningLog += "r";
        try
        {
          runningLog += "o";
          _os.write( msg.getBytes() );
          _os.flush();
          runningLog += "O";
        }
        catch( IOException e )
        {
          runningLog += "-";
          lastError = "Error writing '"+msg+"' to port :: "+e.getMessage();
          return null;
        }
        // Includes the two added carriage returns, so "ATZ" gives 5.
        int msgLen = msg.length();

        /* give the port a chance to finish processing the message */
        try
        {
          ZenraTorThread.sleep( 2000 );
        }
        catch( InterruptedException ignore ){}

        byte[] msgBytes = new byte[msgLen];
        int mc=0;

        try
        {
          lastError = "No Serial Port.";
          // If nothing at all has arrived after the 2-second pause, the call ends with null and
          // lastError "No Serial Port.".
          if ( _is.available() == 0 )
          {
            return null;
          }
          // Consumes up to as many bytes as were sent into a buffer that is then dropped, so that
          // part of the incoming data never reaches the returned text.
          mc = _is.read( msgBytes );
        } catch( IOException ignore ){}

        // This code will try for 0.75 minutes to get something in the read buffer
        try
        {
          // Makes 45 checks one second apart, about 45 seconds in all, and ends early as soon as
          // any byte is available.
          int z = 45;
          while ( z > 0 && _is.available() == 0 )
          {
            runningLog += "!";
            try
            {
              z--;
              ZenraTorThread.sleep( 1000 );
            }
            catch( InterruptedException ignore ){}
          }


          // Reads only what is buffered at this moment. If the wait ran out this is 0, and the
          // call returns an empty string, not null.
          int bytes = _is.available();
          runningLog += "B["+bytes+"]";
          byte[] results = new byte[bytes];
          int readCount = _is.read( results );
          runningLog += "R["+readCount+"]";

          String res = new String( results );
          runningLog += "z";
          // trim removes surrounding whitespace, including trailing carriage returns.
          return res.trim();
        } catch( IOException e) {
           com.zenrator.util.logging.Log.err( this, "IOException in writing to port, msg: " + e.getMessage() );
           lastError = new String( "IOException in write : " + e.getMessage() );
           return null;
        }
    }
    return null;
  }

  /**
   * Returns closePort's result, or false when the port is not open.
   */
  public boolean hangUpAndClosePort()
  {
    byte[] results = new byte[32];
    boolean retVal = false;
    if ( _open )
    {
      // reset with +++
      // wait a bit (2 seconds)
      // send ATH0\r\r
      // wait a bit (5 seconds)
      // read any response
      // close port if open

      try
      {
        Thread.sleep( 2000 );
      }
      catch ( InterruptedException ie )
      {
      com.zenrator.util.logging.Log.err( this, "InterruptedException in hangUp, msg: " + ie.getMessage() );
      }
      try
      {
        _os.write( MODEM_RESET );                   // RESET
        _os.flush();
      }
      catch( IOException ie )
      {
        com.zenrator.util.logging.Log.err( this, "InterruptedException in write hangUp, msg: " + ie.getMessage() );
        retVal = false;
      }
      try
      {
        Thread.sleep( 2000 );
      }
      catch ( InterruptedException ie )
      {
        com.zenrator.util.logging.Log.err( this, "InterruptedException in hangUp, msg: " + ie.getMessage() );
      }
      try
      {
        _os.write( MODEM_HANGUP );            // HANGUP
        _os.flush();
      }
      catch( IOException ie )
      {
        com.zenrator.util.logging.Log.err( this, "InterruptedException in write hangUp, msg: " + ie.getMessage() );
        retVal = false;
      }
      try
      {
        Thread.sleep( 5000 );
      }
      catch ( InterruptedException ie )
      {
        com.zenrator.util.logging.Log.err( this, "InterruptedException in hangUp, msg: " + ie.getMessage() );
      }
      try
      {
        int readCount = _is.available();
        com.zenrator.util.logging.Log.method_debug( this, "hangup read count: " + readCount );
        if ( readCount > 0 )
        {
          // Reads at most 32 bytes of the response, used only for the debug log.
          readCount = _is.read( results );
          com.zenrator.util.logging.Log.method_debug( this, "hangup response: " + new String( results ) );
        }
      }
      catch ( IOException ie )
      {
        com.zenrator.util.logging.Log.err( this, "IOException in reading hangUp response, msg: " + ie.getMessage() );
        retVal = false;
      }
      retVal = closePort();
    }
    return retVal;
  }

  /**
   * Closes the port on finalization; on a port that is already closed this only sets lastError.
   */
  public void finalize() { closePort(); }

}

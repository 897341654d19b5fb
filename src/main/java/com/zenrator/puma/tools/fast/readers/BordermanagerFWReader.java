/*
 * Connects to a remote server through a native library, then reads logs through the inherited
 * directory reader. The static block loads the library once per class and records any failure in
 * two shared fields; the constructor logs that failure and startReading refuses to run.
 * setConfiguration must run first, because it fills the certificate, server, path and mount fields
 * that startReading checks and passes to the native connect. The connect runs on a watchdog
 * thread, and if it reports an error, reading still starts when the log file's directory is
 * readable.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFile;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;

public class BordermanagerFWReader extends NoblockDirectoryReader
{
  public static final CvsInfo VERSION = new CvsInfo("$Id: BordermanagerFWReader.java 24657 2011-09-06 20:18:03Z devuser $");
  private static final String MODULE = BordermanagerFWReader.class.getSimpleName();
  private static final String DLL_NAME = "BMAuth";
  
  static boolean _libraryValid = false;
  static Throwable _invalidErr = null;
  static
  {
    try
    {
      System.loadLibrary(DLL_NAME);
      // Set before the two native calls so that a link failure in either one resets it to false in
      // the catch.
      _libraryValid = true;
      testLibrary();//throws link error if native library is missing
      // Called with null and -1 arguments so that a missing native entry point fails here, inside
      // the catch, and marks the library invalid for every instance.
      bmfwConnect(null, -1, null, null, null);
    }
    catch(Throwable t)
    {
      _libraryValid = false;
      _invalidErr = t;
      Log.debug(VERSION, MODULE, NtReader.class, t);
    }
  }
  
  protected String _certLocation = "nwaudit.cfg";
  protected String _remoteServer = "BORDERMANAGER";
  protected String _remotePath = "Sys";
  protected String _mountLocation = "";
  /**
   * Holds 1 for 'a', 2 for 'b' and so on; -1 means no usable drive, which startReading rejects.
   */
  protected int _mountDrive = -1; //'a'==1 'b'==2 ...
  
  public BordermanagerFWReader()
  {
    // The object is still built; only startReading refuses to proceed.
    if(!_libraryValid)
    {
      Log.error(MODULE, "Invalid native library: " + _invalidErr.toString());
      Log.debug(MODULE, _invalidErr,  4);
    }
  }
  
  @Override
  public boolean setConfiguration(Udl config)
  {
    boolean ret = super.setConfiguration(config);
    Udl u = config.getAttribute("certLocation");
    // An attribute whose type is the string "null" counts as absent. A missing certificate only
    // posts a warning here, but startReading then fails because _certLocation is null.
    if(u != null && !u.getType().equals("null"))
    {
      String s = u.getDataAsString();
      _certLocation = s;
    }
    else
    {
      _certLocation = null;
      fastcenter.postError(_toolId, "Warning: no login certificate", null, true);
    }
    
    u = config.getAttribute("remoteLocation");
    if(u != null && !u.getType().equals("null"))
    {
      String remote = u.getDataAsString();
      // Example: the value \\SRV\LOGS loses its two leading backslashes, giving SRV\LOGS, which
      // splits at the first backslash into server SRV and path LOGS. A value like SRV\ with
      // nothing after the backslash is rejected.
      if(remote.startsWith("\\\\"))
      {
        remote = remote.substring(2);
      }
      
      int i = remote.indexOf("\\");
      if(i > -1 && i+1 < remote.length())//\\server\path with a non-empty path
      {
        _remoteServer = remote.substring(0, i);
        _remotePath = remote.substring(i+1);
      }
      else
      {
        fastcenter.postError(_toolId, "Invalid remote location.", null, true);
        ret = false;
      }
    }
    else
    {
      // A missing remote location fails the configuration without posting an error.
      ret = false;
    }
    
    u = config.getAttribute("mountLocation");
    if(u != null && !u.getType().equals("null"))
    {
      String s = u.getDataAsString();
      // Accepts a lone letter or a letter followed by a colon, so "D:" or "D:\logs" gives 'd' -
      // 'a' + 1 = 4. Anything else leaves the mount fields null and -1, which startReading
      // rejects.
      if(s.length() > 0 && Character.isLetter(s.charAt(0)) && ( s.length() == 1 || s.charAt(1) == ':') )
      {
        char c = Character.toLowerCase(s.charAt(0));
        
        _mountDrive = (c -'a' + 1); //Ascii offset
        _mountLocation = s;
      }
      else
      {
        _mountLocation = null;//use default
        _mountDrive = -1;//use default
      }
      
    }
    else
    {
      _mountLocation = null;//use default
      _mountDrive = -1;//use default
    }
    
    return ret;
  }
  
  @Override
  public boolean startReading()
  {
    if(!_libraryValid) 
    {
      ErrorCenter.getInstance().postError(_invalidErr);
      return false;
    }
    if(_mountLocation == null || _mountLocation.length() < 1) 
    {
      ErrorCenter.getInstance().postError("Mount location is missing.");
      return false;
    }
    if(_mountDrive < 0) 
    {
      ErrorCenter.getInstance().postError("Mount drive is invalid.");
      return false;
    }
    if(_certLocation == null || _certLocation.length() < 1) 
    {
      ErrorCenter.getInstance().postError("Cert location is invalid.");
      return false;
    }
    
    File tf = new File(_certLocation);
    // An unreadable certificate only warns; the connect is still attempted with it.
    if(!tf.exists()||!tf.canRead())
    {
      fastcenter.postError(_toolId, "Warning: cannot read login certificate", null, true);
    }
    
    if(_remoteServer == null || _remoteServer.length() < 1) 
    {
      ErrorCenter.getInstance().postError("Remote server is invalid.");
      return false;
    }
    if(_remotePath == null || _remotePath.length() < 1) 
    {
      ErrorCenter.getInstance().postError("Remote path is invalid.");
      return false;
    }
    
    synchronized(this)//only one initialization at a time
    {
      String err = null;
      boolean retry = true;
      // A one-element array lets the anonymous Runnable hand back its result. It is preset to the
      // timeout text so that, if the thread has not finished when join returns, that text is taken
      // as the error.
      final String[] errRef = new String[1];
      errRef[0] = "Connect timeout error. Possibly unresolved DLL.";
      
      //the native connect runs in a watchdog thread so a hanging call cannot block startup
      while(retry)
      {
        ZenraTorThread t = new ZenraTorThread(
            new Runnable()
            {
              public void run()
              {
                errRef[0] = 
                  bmfwConnect(
                      _certLocation,
                      _mountDrive,
                      _mountLocation,
                      _remoteServer,
                      _remotePath + ":\\\\");
              }
            }
            , MODULE +  ":" + _toolId +  " connect watchdog thread."
        );
        
        t.start();
        
        try
        {
          // join returns after at most 20 seconds even if the native call is still running; the
          // thread is left running.
          t.join(20000);//wait at most 20 seconds for the connect thread
        }
        catch(InterruptedException e)
        {
          errRef[0] = "Connect thread interrupted.";
        }
        err = errRef[0];
        
        if(err == null)
        {
          // A null result from the native connect means success.
          return super.startReading();
        }
        else
        {
          //the connect reported an error; check whether the log location is readable anyway
          File f = null;
          if(_logfile != null && _logfile.getFile() != null)
          {
            f = _logfile.getFile();
          }
          else
          {
            //try to get a log file from the factory
            try
            {
              // Without an open log file, a log file is built from the config only to learn its
              // location; an IOException leaves f null, so reading does not start.
              LogFile lf = _factory.getInstance(fastcenter, _config);
              f = lf.getFile();
            }
            catch(IOException e)
            {
              //don't init reader...
              f = null;
            }
          }
          
          if(f != null)
          {
            // For a plain file, its parent directory is what gets tested for existence and read
            // access.
            if(!f.isDirectory())
            {
              f = f.getParentFile();//test the containing directory
            }
            if(f.exists() && f.canRead())
            {
              fastcenter.postError(_toolId, "Warning: " + err, null, true);
              return super.startReading();
            }
            else
            {
              Log.debug(MODULE + ":" + _toolId, "Could not read logfile: " + f, 4);
            }
          }
          else
          {
            Log.debug(MODULE + ":" + _toolId, "Count not test logfile.", 4);
          }
          break;//return and report the error
        }
      }
      
      // Reached only through the break, after the fallback check also failed.
      err = "Netware client error: " + err;
      ErrorCenter.getInstance().postError(err);
      Log.error(_toolId, err);
      Log.error(_toolId,
          "Bordermanager Firewall arguments."
          + " Cert:"      + _certLocation
          + " mount drive:"  + _mountDrive
          + " mount path:"   + _mountLocation
          + " server:"    + _remoteServer
          + " volume:"    + _remotePath  + ":\\\\"
      );
      
      return false;
    }
    
  }
  
  @Override
  public boolean stopReading(boolean unloadReader)
  {
    return super.stopReading(unloadReader);
  }
  
  protected final static native void testLibrary();//throws link error if native library is missing
  protected final static native String bmfwConnect(String certLocation, int mountDrive,  String mountLocation, String remoteServer, String remotePath);
}

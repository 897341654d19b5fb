/*
 * Opens the database connection with a URL of the form jdbc:protocol:repositoryName and passes
 * user, password and option pairs to the driver as properties, rather than putting host, port and
 * options into the URL as DatabaseReader does. Everything else is inherited; this class reports
 * its own module name and version.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;

import java.sql.DriverManager;
import java.util.Properties;
import java.util.StringTokenizer;

public class DbIDBasedODBCReader
  extends DatabaseIDUTCReader
{
  public static CvsInfo VERSION = new CvsInfo(
    "$Id: DbIDBasedODBCReader.java 23872 2011-06-20 08:44:19Z asmith $" );

  /**
   * Tag under which connection exceptions are logged, built from the configured reader name.
   */
  private String getModule()
  {
    return "FAST:" + _readerName;
  }

  @Override
  public CvsInfo version()
  {
    return VERSION;
  }

  @Override
  public String module()
  {
    return "DbIDBasedODBCReader";
  }

  /**
   * Returns false if the driver class can't be loaded or no connection can be made; otherwise
   * returns whether the query statement could be prepared.
   */
  @Override
  protected boolean initializeDatabaseConnection()
  {

    if ( checkForDriver() == false )
    {
      ErrorCenter.getInstance().postError(
        CONFIG_REPOSITORY_CLASS + " is not found for " + _toolId + ": "
          + _repository_class );
      return false;
    }

    // An open connection is closed and its statement dropped first; if closing throws, both
    // references are cleared anyway so the new connection replaces them.
    try
    {
      if ( _dbConnection != null && _dbConnection.isClosed() == false )
      {
        _dbConnection.close();
        _prestmt = null;
      }
    }
    catch ( Exception exc )
    {
      Log.exception( getModule(), exc );
      _dbConnection = null;
      _prestmt = null;
    }

    // For protocol "odbc" and repositoryName "Logs" this gives "jdbc:odbc:Logs".
    String url = new String( "jdbc:" + _protocol + ":" + _repository_name );

    try
    {
      Properties info = new Properties();

      // An empty username or password is left out of the properties instead of being sent as an
      // empty value.
      if ( _username.length() != 0 )
      {
        info.setProperty( "User", _username );
      }

      if ( _password.length() != 0 )
      {
        info.setProperty( "Password", _password );
      }

      // options are "key=value" pairs separated by ';'
      if ( _option.length() != 0 )
      {
        // For the option "a=1;b=2" this sets a=1 and b=2; a pair without '=' makes the second
        // nextToken throw, which the catch below reports as a failed connection.
        StringTokenizer st = new StringTokenizer( _option, ";" );
        while ( st.hasMoreTokens() )
        {
          StringTokenizer kv = new StringTokenizer( st.nextToken(), "=" );
          info.setProperty( kv.nextToken(), kv.nextToken() );
        }
      }

      if ( Log.test( this, 7 ) )
      {
        Log.info( this, new Object[] { "Database Connection Url: ", url } );
      }

      _dbConnection = DriverManager.getConnection( url, info );
    }
    catch ( Exception exc )
    {
      Log.info( this, new Object[] { "Database Connection Url: ", url } );
      Log.exception( getModule(), exc );

      // The posted message masks the password but includes the URL, user and options.
      ErrorCenter.getInstance().postError(
        "\n\tFailed to connect to database with: " + url + "\n\t User: "
          + _username + "\n\t Password: ****" + "\n\t Options: "
          + _option );

      return false;
    }

    if ( Log.test( this, 7 ) )
    {
      printDatabaseInfo();
    }

    if ( Log.test( this, 11 ) )
    {
      Log.event_debug( this, new Object[] { "Database Connection Url: ", url } );
      Log.event_debug( this, new Object[] { "PreQueryCheckPreparedStatement: ",
        _prequerycheck } );
      Log.event_debug( this, new Object[] { "PreparedStatement: ", _querystring } );
    }

    return initializePreparedStatement();
  }

}

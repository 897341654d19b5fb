package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.tools.fast.FastReader;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;
import com.zenrator.util.ZenraTorThread;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/*---------------------------------------------------------------------------
    class DatabaseReader
 ---------------------------------------------------------------------------*/
/**
 * DatabaseReader is a Java implementation of a standard tool reader. It will
 * pull a configuration off of a UDL and behave accordingly.
 */
public class DatabaseReader implements FastReader, CvsVersionInterface,
  Runnable
{
  /** Field: "repositoryName" */
  public static final String CONFIG_REPOSITORY_NAME = "repositoryName";

  /** Field: "computerName" */
  public static final String CONFIG_COMPUTER_NAME = "computerName";

  /** Field: "username" */
  public static final String CONFIG_USERNAME = "username";

  /** Field: "password" */
  public static final String CONFIG_PASSWORD = "password";

  /** Field: "port" */
  public static final String CONFIG_PORT = "port";

  /** Field: "protocol" */
  public static final String CONFIG_PROTOCOL = "protocol";

  /** Field: "option" */
  public static final String CONFIG_OPTION = "option";

  /** Field: "sleepBetweenQueries" */
  public static final String CONFIG_SLEEP_BETWEEN_QUERIES = "sleepBetweenQueries";

  /** Field: "queryString" */
  public static final String CONFIG_QUERYSTRING = "queryString";

  /** Field: "repositoryDriverClass" */
  public static final String CONFIG_REPOSITORY_CLASS = "repositoryDriverClass";

  /** Field: "dateStartPoint" */
  public static final String CONFIG_STARTINGDATE = "dateStartPoint";

  /** Field: "preQueryCheck" */
  public static final String CONFIG_PREQUERY_CHECK = "preQueryCheck";

  /** Field: "preCheckSize" */
  public static final String CONFIG_PRECHECKSIZE = "preCheckSize";

  private static String LOGLINE_SEPERATOR = "\t";

  private static String LOGLINE_SEPERATER_REPLACEMENT = " ";

  /** the configuration specific to this fast reader, extracted from its UDL. */
  protected SimplePropertyMap _config;

  /**
   * the udl passed in from FAST.
   * @see #_config
   */
  protected Udl _udl_config;

  /** our thread, if running. */
  protected volatile java.lang.Thread _thread = null;

  /** the last thread asked to stop; startReading waits for it to finish. */
  private java.lang.Thread _stoppingThread = null;

  /** 'toolId' from the configuration. */
  protected String _toolId = null;

  /** 'patternToolId' from the configuration, defaulting to the toolId. */
  protected String _patternToolId = null;

  /** 'readerName' from the configuration. */
  protected String _readerName = null;

  /** the 'sleepBetweenQueries' from the configuration. */
  protected int _sleepTime = 0;

  /** the 'repositoryName' from the configuration. */
  protected String _repository_name;

  /** the 'computerName' from the configuration. */
  protected String _computer_name;

  /** the 'username' from the configuration. */
  protected String _username;

  /** the 'password' from the configuration. */
  protected String _password;

  /** the 'port' from the configuration. */
  protected int _port;

  /** the 'protocol' from the configuration. */
  protected String _protocol;

  /** the 'option' from the configuration. */
  protected String _option;

  /** the 'repositoryDriverClass' from the configuration. */
  protected String _repository_class;

  /** the 'queryString' from the configuration. */
  protected String _querystring;

  /** the 'dateStartPoint' from the configuration. */
  protected long _startingDate;

  /** the 'preQueryCheck' from the configuration. */
  protected String _prequerycheck;

  /** the 'preCheckSize' from the configuration. */
  protected int _prechecksize;

  /** running is true if and only if the main processing thread is running. */
  protected boolean _running = false;

  /** connection to the database. */
  protected Connection _dbConnection = null;

  /** prepared statement to make calls to the database. */
  protected PreparedStatement _prestmt = null;

  /** prepared statement that checks the result size before querying. */
  protected PreparedStatement _precheck_prestmt = null;

  /** date used in the where clause of the query. */
  protected Date _sqldate = null;

  protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;

  /** Does this reader send alerts (according to 'readerOutput'). */
  protected boolean _sendAlert = true;

  /** Standard CVS identifier. */
  public static CvsInfo VERSION = new CvsInfo(
    "$Id: DatabaseReader.java 23872 2011-03-14 18:39:19Z jdoe $");

  protected IFastCenter fastcenter;

  public boolean setFastCenter(IFastCenter fastcenter)
  {
    this.fastcenter = fastcenter;

    return true;
  }

  /*---------------------------------------------------------------------------
      run
   ---------------------------------------------------------------------------*/
  /**
   * <code>run</code> queries the database repeatedly, sleeping between
   * queries, until the reader is stopped.
   */
  public void run()
  {
    try
    {
      _running = true;

      boolean queryran = false;
      // The loop ends when stopReading clears _thread or a new thread replaces it; there is no
      // other exit besides an unchecked exception.
      while ( Thread.currentThread() == _thread )
      {
        queryran = false;

        try
        {
          // A live connection is reused; otherwise one is opened first, and a failed open leaves
          // queryran false so the retry below gets one more attempt.
          if ( _dbConnection != null && !_dbConnection.isClosed() )
          {
            queryran = queryRepository();
          }
          else if ( initializeDatabaseConnection() )
          {
            queryran = queryRepository();
          }
        }
        catch ( SQLException sqlexc )
        {
          Log.event_debug( this, sqlexc );
          // An SQLException from isClosed is treated as a broken connection and answered with one
          // reconnect and query.
          if ( initializeDatabaseConnection() )
          {
            queryran = queryRepository();
          }
        }

        // A failed query gets one reconnect-and-retry in the same pass, so a pass can open the
        // connection up to three times.
        if ( !queryran && initializeDatabaseConnection() )
        {
          queryran = queryRepository();
        }

        if ( queryran )
        {
          // The start point is moved to the time of this successful poll and written back into the
          // UDL so that getConfiguration reports where the next query begins.
          _startingDate = System.currentTimeMillis();

          if ( _udl_config.getAttribute( CONFIG_STARTINGDATE ) != null )
          {
            _udl_config.getAttribute( CONFIG_STARTINGDATE )
              .setData( _startingDate );
          }
          else
          {
            _udl_config.addAttribute( CONFIG_STARTINGDATE, _startingDate );
          }

          Log.task_debug( this, new Object[] { _toolId, " had successful query" } );

        }
        else
        {
          Log.task_debug( this, new Object[] { _toolId, " had unsuccessful query" } );
        }

        // The connection is closed after every pass, whatever the outcome, so each poll opens a
        // fresh one; this also saves preCheckSize into the UDL.
        closeDatabaseConnection();

        try
        {
          // _sleepTime is in milliseconds and at least 1000, as enforced by setConfiguration.
          java.lang.Thread.sleep( _sleepTime );
        }
        catch ( InterruptedException e )
        {
          Log.err( this, "Exception in the run method's sleep" );
          Log.event_debug( this, e );
        }
      }
    }
    finally
    {
      // Runs even when an exception escapes the loop, so the fast center always learns the reader
      // has stopped.
      _running = false;

      fastcenter.toolStopped( _readerName );
    }
  }
  /*---------------------------------------------------------------------------
      end run
   ---------------------------------------------------------------------------*/

  /**
   * Returns <code>true</code> if we're running.
   * @return responds with true if the reader has started but not finished.
   */
  public boolean isRunning()
  {
    // Reports whether a thread is assigned, not _running; it is false right after stopReading even
    // while the last pass is still finishing.
    return _thread != null;
  }

  /*---------------------------------------------------------------------------
      queryRepository
   ---------------------------------------------------------------------------*/
  /**
   * Runs the query unless the pre-check shows no new results, and consumes the
   * result set. calledBy: run
   * @return false if the query failed.
   */
  private boolean queryRepository()
  {
    boolean success = false;
    // A false pre-check counts as success, so the start date still advances even though no rows
    // were read.
    if ( !checkPreQuerySize() )
    {
      Log.debug( this, "result size had not increased, skipped the query" );
      return true;
    }

    try
    {
      setQueryData();
      ResultSet rs = _prestmt.executeQuery();
      success = consumeQueryResults( rs );

      return success;
    }
    catch ( SQLException sqlexc )
    {
      Log.err( this, new Object[] { _toolId, " failed to perform query." } );
      Log.event_debug( this, sqlexc );
    }

    return false;
  }

  /** Binds the query parameters; meant to be overridden by subclasses. */
  protected void setQueryData() throws SQLException
  {
    // Subclasses bind the statement parameters here; this base version only logs and binds
    // nothing.
    Log.err(
      this,
      "this method, setQueryDate, in DatabaseReader should no be called but a subclass implementation should be called." );
  }

  /*---------------------------------------------------------------------------
     end queryRepository
  ---------------------------------------------------------------------------*/

  /*---------------------------------------------------------------------------
      consumeQueryResults
   ---------------------------------------------------------------------------*/
  /**
   * Walks over the result set, joins the columns of each record with tabs,
   * sends the line to the raw data handler and, if alerts are enabled, calls
   * processToolData on it. Rows which fail are counted and reported via
   * postError at the end. calledBy: run
   */

  private boolean consumeQueryResults( ResultSet rs )
  {
    int numberoffailedrows = 0;
    int numberofsuccessfulrows = 0;
    int numberofcolumns = 0;

    try
    {
      numberofcolumns = rs.getMetaData().getColumnCount();

      // The null test never helps here, since getMetaData above would already have thrown on a
      // null result set.
      while ( rs != null && rs.next() )
      {
        try
        {
          StringBuffer row = new StringBuffer();

          for ( int inc = 1; inc <= numberofcolumns; inc++ )
          {
            // Tabs inside a value become spaces so that the tab stays an unambiguous column
            // separator; a null column value is written as an empty string.
            String value = getColumnValue( rs, inc );
            row.append( value == null ? "" : value.replaceAll(
              LOGLINE_SEPERATOR, LOGLINE_SEPERATER_REPLACEMENT ) );
            // Every column, the last included, is followed by a tab; processToolData receives the
            // trimmed line, so that trailing tab is removed.
            row.append( LOGLINE_SEPERATOR );
          }

          _rawDataHandler.send( row );

          if ( _sendAlert )
          {
            fastcenter.processToolData( _patternToolId, _readerName,
              row.toString().trim() );
          }

          numberofsuccessfulrows++;

        }
        catch ( SQLException sqlexc )
        {
          // A failure within one row skips only that row; the walk continues with the next record.
          numberoffailedrows++;
          Log.message_debug( this, new Object[] { sqlexc } );
        }
      }

    }
    catch ( SQLException sqlexc )
    {
      Log.err( this, new Object[] { "Failed to consume some or all rows of from query." } );
      Log.message_debug( this, sqlexc );

      // Once at least one row has been delivered, a later failure still reports success, so the
      // start date advances past the rows that were lost.
      if ( numberofsuccessfulrows == 0 )
      {
        return false;
      }
    }

    if ( numberoffailedrows > 0 )
    {
      Log.err( this, new Object[] { numberoffailedrows,
        " failed row(s) were not sent as alerts." } );

      int totalrows = numberofsuccessfulrows + numberoffailedrows;

      // Example: 3 failed and 7 sent gives "3 of 10 failed row(s) were not sent as alerts."
      fastcenter.postError( _toolId, numberoffailedrows + " of " + totalrows
        + " failed row(s) were not sent as alerts.", null, false );
    }

    return true;
  }

  protected String getColumnValue( ResultSet rs, int column )
    throws SQLException
  {
    return rs.getString( column );
  }

  /*---------------------------------------------------------------------------
     end consumeQueryResults
  ---------------------------------------------------------------------------*/

  /*---------------------------------------------------------------------------
      setConfiguration
   ---------------------------------------------------------------------------*/
  /**
   * Extact the configuration information from the udl
   * @param config the udl provided by FAST
   * @return Returns <code>true</code> if is valid
   */
  public boolean setConfiguration( Udl config )
  {
    // Configuration cannot change while the polling thread is assigned.
    if ( _thread != null )
    {
      return false;
    }

    if ( config == null )
    {
      ErrorCenter.getInstance().postError(
        new NullPointerException( "Parameter 1 (Udl config) is null" ) );
      return false;
    }

    // The UDL is cloned, so later changes to the caller's copy do not reach this reader.
    _udl_config = config.clone();
    _config = new SimplePropertyMap( new HashMap() );

    UdlMap.putAll( _config, _udl_config );

    _toolId = _config.getProperty( "toolId" );

    if ( _toolId == null || _toolId.length() == 0 )
    {
      ErrorCenter.getInstance().postError( "toolId is null or zero length: "
        + _toolId );
      return false;
    }

    _patternToolId = _toolId;
    // patternToolId is read from the original config rather than the clone; when it is absent the
    // toolId is used.
    Udl temp = config.getAttribute( "patternToolId" );
    String patternToolId = null;
    if ( temp != null )
    {
      patternToolId = temp.getDataAsString();
    }

    if ( patternToolId != null )
    {
      _patternToolId = patternToolId;
    }

    _readerName = _config.getProperty( "readerName" );

    if ( _readerName == null || _readerName.length() == 0 )
    {
      ErrorCenter.getInstance().postError( "readerName is null or zero length: "
        + _readerName );
      return false;
    }

    // The setting is in seconds and defaults to 1; for example 30 gives 30000 ms, and 0 or a
    // negative value is rejected.
    _sleepTime = _config.getPropertyInt( CONFIG_SLEEP_BETWEEN_QUERIES, 1 ) * 1000;

    if ( _sleepTime < 1000 )
    {
      ErrorCenter.getInstance().postError(
        "logInterval out of range: " + _sleepTime );
      return false;
    }

    _computer_name = _config.getProperty( CONFIG_COMPUTER_NAME, "localhost" );
    _password = _config.getProperty( CONFIG_PASSWORD, "" );
    _port = _config.getPropertyInt( CONFIG_PORT, 0 );
    _protocol = _config.getProperty( CONFIG_PROTOCOL, "" );
    _repository_name = _config.getProperty( CONFIG_REPOSITORY_NAME, "" );
    _repository_class = _config.getProperty( CONFIG_REPOSITORY_CLASS, "" );
    _username = _config.getProperty( CONFIG_USERNAME, "" );
    _option = _config.getProperty( CONFIG_OPTION, "" );
    _querystring = _config.getProperty( CONFIG_QUERYSTRING, "" );
    _prequerycheck = _config.getProperty( CONFIG_PREQUERY_CHECK, "" );
    _prechecksize = _config.getPropertyInt( CONFIG_PRECHECKSIZE, 0 );

    // "-1" or an absent value means start from now; any other value must parse as a long in
    // milliseconds, or NumberFormatException propagates.
    if ( _config.getProperty( CONFIG_STARTINGDATE, "-1" ).equals( "-1" ) )
    {
      _startingDate = System.currentTimeMillis();
    }
    else
    {
      _startingDate = Long.parseLong( _config
        .getProperty( CONFIG_STARTINGDATE ) );
    }

    // Protocol and port are required because both are part of the JDBC URL built in
    // initializeDatabaseConnection.
    if ( _protocol.equals( "" ) || _port == 0 )
    {
      ErrorCenter.getInstance().postError(
        "Missing Database protocol or invalid database port in tool configuration" );
      return false;
    }

    // fastcenter must be set through setFastCenter before this point, or this line throws
    // NullPointerException.
    _rawDataHandler = fastcenter.getDataHandler( _config );

    // Alerts are sent only when readerOutput contains "Alert", and the match is case-sensitive.
    _sendAlert =
      _config.getProperty( "readerOutput", "" ).indexOf( "Alert" ) >= 0;

    if ( Log.test( this, 7 ) )
    {
      Log.debug( this, new Object[] { "repositoryName: ", _repository_name,
        " repositoryclass: ", _repository_class, " username: ", _username,
        " password: ", "****", " computerName: ", _computer_name, " port: ",
        _port, " protocol: ", _protocol, " sleeptime: ", _sleepTime } );
      Log.debug( this, new Object[] { "preCheck queryString: ", _prequerycheck } );
      Log.debug( this, new Object[] { "querystring: ", _querystring } );
    }

    return true;
  }

  /*---------------------------------------------------------------------------
      end setConfiguration
   ---------------------------------------------------------------------------*/

  /*---------------------------------------------------------------------------
      startReading
   ---------------------------------------------------------------------------*/
  /**
   * Spawns a new thread to open a connection to the database and start
   * reporting records.
   * @return Returns <code>true</code> if is started.
   */
  public boolean startReading()
  {
    // A stopped thread still in its pass or sleep would share and close the new connection.
    if ( !ZenraTorThread.canJoin( _stoppingThread ) )
    {
      setIsReading( false );
      return false;
    }
    _stoppingThread = null;
    // startReading re-reads the stored UDL; after stopReading(true) that UDL is empty, so this
    // fails on the missing toolId.
    if ( setConfiguration( _udl_config ) == false )
    {
      setIsReading( false );
      return false;
    }

    if ( initializeDatabaseConnection() == false )
    {
      setIsReading( false );
      return false;
    }

    printDatabaseInfo();

    try
    {
      _rawDataHandler.startReading( null );
    }
    catch ( IllegalArgumentException e )
    {
    	Log.err(this, e);
      setIsReading( false );
      return false;
    }
    catch ( IOException e )
    {
    	Log.err(this, e);
      setIsReading( false );
      return false;
    }

    // Example thread name: toolId "db1" with reader "r" gives "db1-r".
    _thread = new Thread( this, _toolId + "-" + _readerName );

    _thread.start();

    setIsReading( true );

    Log.info( this, new Object[] { "startReading return value: ", Boolean.TRUE } );
    return true;
  }

  /*---------------------------------------------------------------------------
      stopReading
   ---------------------------------------------------------------------------*/
  /**
   * stops the thread which polls the database for log records.
   * @param unloadReader if true, the configuration is discarded as well.
   * @return Returns <code>true</code> if stopped.
   */
  public boolean stopReading( boolean unloadReader )
  {
    if ( unloadReader )
    {
      _udl_config = new Udl( "ReaderConfiguration" );
      _config = null;
    }

    _rawDataHandler.stopReading();
    // Clearing _thread is the stop signal; the loop exits at its next check, after any current
    // sleep. startReading waits for that thread before starting a new one.
    if ( _thread != null )
    {
      _stoppingThread = _thread;
    }
    _thread = null;

    return true;
  }

  /*---------------------------------------------------------------------------
    end stopReading
   ---------------------------------------------------------------------------*/

  /*---------------------------------------------------------------------------
      closeDatabaseConnection
   ---------------------------------------------------------------------------*/
  /** closes the connection to the database. */
  private boolean closeDatabaseConnection()
  {
    // preCheckSize is stored in the UDL so that a restart from this configuration continues from
    // the last known size.
    if ( _udl_config.getAttribute( CONFIG_PRECHECKSIZE ) != null )
    {
      _udl_config.getAttribute( CONFIG_PRECHECKSIZE ).setData( _prechecksize );
    }
    else
    {
      _udl_config.addAttribute( CONFIG_PRECHECKSIZE, _prechecksize );
    }

    try
    {
      if ( _dbConnection != null && !_dbConnection.isClosed() )
      {
        _dbConnection.close();
      }
    }
    catch ( SQLException sqlexc )
    {
      Log.err( this, new Object[] { _toolId,
        " could not close database connection stopping reader any way." } );
      Log.event_debug( this, sqlexc );

      return false;
    }

    Log.event_debug( this, new Object[] { _toolId, " has closed the database connection." } );

    return true;
  }

  /** opens the connection to the database. */
  private boolean initializeDatabaseConnection()
  {
    if ( checkForDriver() == false )
    {
      ErrorCenter.getInstance().postError(
        CONFIG_REPOSITORY_CLASS + " is not found for " + _toolId + ": "
          + _repository_class );
      return false;
    }

    try
    {
      if ( _dbConnection != null && !_dbConnection.isClosed() )
      {
        _dbConnection.close();
        // Only the main statement is dropped here; it is prepared again at the end of this method.
        _prestmt = null;
      }
    }
    catch ( SQLException sqlexc )
    {
      Log.exception( getModule(), sqlexc );
      _dbConnection = null;
      _prestmt = null;
    }

    String url =
      new String( "jdbc:" + _protocol + "://" + _computer_name + ":" + _port
        + ";DatabaseName=" + _repository_name + _option );

    try
    {
      _dbConnection = DriverManager.getConnection( url, _username, _password );
    }
    catch ( SQLException sqlexc )
    {
      Log.info( this, new Object[] { "Database Connection Url: ", url } );
      Log.exception( getModule(), sqlexc );

      ErrorCenter.getInstance().postError(
        "Failed to connect to database with : " + url );

      return false;
    }

    if ( Log.test( this, 7 ) )
    {
      printDatabaseInfo();
    }

    if ( Log.test( this, 11 ) )
    {
      Log.event_debug( this, new Object[] { "Database Connection Url: ", url } );
      Log.event_debug( this, new Object[] { "PreparedStatement: ", _querystring } );
    }

    return initializePreparedStatement();
  }

  private void printDatabaseInfo()
  {
    try
    {
      DatabaseMetaData dmd = _dbConnection.getMetaData();
      if ( Log.test( this, 7 ) )
      {
        Log.debug( this, new Object[] { "JDBC name: ", dmd.getDriverName(),
          " JDBC version: ", dmd.getDriverVersion(), " Database product name: ",
          dmd.getDatabaseProductName(), " Database product version: ",
          dmd.getDatabaseProductVersion() } );
      }
    }
    catch ( SQLException sqlexc )
    {
      Log.debug( this, new Object[] { "Exception in getting driver and product info" } );
      Log.event_debug( this, sqlexc );
    }
  }

  private boolean initializePreparedStatement()
  {
    try
    {
      _prestmt = _dbConnection.prepareStatement( _querystring );
      return true;
    }
    catch ( SQLException sqlexc )
    {
      Log.info( this, new Object[] { "Generation of prepared statement failed, ",
        _querystring } );
      Log.exception( getModule(), sqlexc );

      ErrorCenter.getInstance().postError(
        "Failed to generate a database query statement." );

      return false;
    }
  }

  private boolean checkForDriver()
  {
    try
    {
      // Loading the class by name allows a driver that registers itself with DriverManager to do
      // so.
      Class.forName( _repository_class );
      return true;
    }
    catch ( ClassNotFoundException e )
    {
      if ( Log.test( this, 7 ) )
      {
        Log.debug( this, new Object[] { "Driver not found: ", _repository_class } );
      }
      return false;
    }
  }

  private boolean checkPreQuerySize()
  {
    try
    {
      // The check statement is prepared again on every call; a query that fails or returns no rows
      // lets the main query run.
      _precheck_prestmt = _dbConnection.prepareStatement( _prequerycheck );
      ResultSet rs = _precheck_prestmt.executeQuery();

      if ( rs == null )
      {
        return true;
      }

      // only care about the first row and 
      // the first column of the result
      if ( rs.next() )
      {
        int size = rs.getInt( 1 );

        if ( Log.test( this, 7 ) )
        {
          Log.debug( this, new Object[] { "checkPreQuerySize, known size: ",
            _prechecksize, " new size: " + size } );
        }

        // The main query runs only when the count grows past the last known value; a count that
        // shrinks leaves the stored size unchanged.
        if ( size <= _prechecksize )
        {
          return false;
        }
        else
        {
          _prechecksize = size;
          return true;
        }
      }
    }
    catch ( SQLException sqlexc )
    {
      Log.err( this, "check for query size failed" );
      Log.event_debug( this, sqlexc );
    }

    return true;
  }

  private void setIsReading( boolean value )
  {
    if ( _udl_config.getAttribute( "isReading" ) != null )
    {
      _udl_config.getAttribute( "isReading" ).setData(value);
    }
    else
    {
      _udl_config.addAttribute( "isReading", value );
    }
  }

  /**
   * Returns the configuration of this reader.
   * @return this reader's configuration.
   */
  public Udl getConfiguration()
  {
    // isReading reflects whether a thread is assigned at the moment of the call.
    setIsReading( _thread != null );

    // A clone is returned, so callers cannot change this reader's UDL.
    return _udl_config.clone();
  }

  public String getToolId()
  {
    return _toolId;
  }

  public String getPatternToolId()
  {
    return _patternToolId;
  }

  private String getModule()
  {
    return "FAST:" + _readerName;
  }

  public CvsInfo version()
  {
    return VERSION;
  }

  public String module()
  {
    return "DatabaseReader";
  }
}

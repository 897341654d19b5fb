/*
 * Polls a SQL database on a background thread and turns each new row into a tab-separated line,
 * using a timestamp lower bound that only moves forward. startReading loads the configuration,
 * opens a JDBC connection, starts the data handler and launches the thread; run then repeatedly
 * connects, calls queryRepository, closes the connection and sleeps. queryRepository runs a
 * pre-check count, then pages through the main query, choosing a cutoff from the first and last
 * row timestamps so rows at the page boundary are read again rather than lost. Subclasses bind the
 * bound into both prepared statements and read the timestamp from a row; the bound is written back
 * into the configuration Udl. stopReading clears _thread, which ends the loop after the current
 * pass.
 */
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
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public abstract class DatabaseIndexedTimeBasedReader implements FastReader, CvsVersionInterface, Runnable
{
	/**
	 * Keys looked up in the flattened configuration map built by setConfiguration(Udl).
	 */
	public final static String CONFIG_REPOSITORY_NAME = "repositoryName";
	public final static String CONFIG_COMPUTER_NAME = "computerName";
	public final static String CONFIG_USERNAME = "username";
	public final static String CONFIG_PASSWORD = "password";
	public final static String CONFIG_PORT = "port";
	public final static String CONFIG_PROTOCOL = "protocol";
	public final static String INSTANCE_NAME = "instanceName";

	public final static String CONFIG_OPTION = "option";
	public final static String CONFIG_SLEEP_BETWEEN_QUERIES = "sleepBetweenQueries";
	public final static String CONFIG_QUERYSTRING = "queryString";
	public final static String CONFIG_REPOSITORY_CLASS = "repositoryDriverClass";

	public final static String CONFIG_STARTINGDATE = "dateStartPoint";
	public final static String CONFIG_PREQUERY_CHECK = "preQueryCheck";
	public final static String CONFIG_PRECHECKSIZE = "preCheckSize";
	public final static String CONFIG_QUERY_LIMIT = "queryLimit";

	// Database Constants
	private final static String JDBC = "jdbc:";
	/**
	 * Pieces joined by buildURLString into a JDBC connection URL.
	 */
	private final static String COLON_SLASH_SLASH = "://";
	private final static String COLON = ":";
	private final static String MYSQL = "mysql";
	private final static String SQL_SERVER = "sqlserver";
	private final static String ORACLE = "oracle";
	private final static String POSTGRESQL = "postgresql";
	private final static String SLASH = "/";
	private final static String DATABASE_NAME = ";DatabaseName=";

	// Strings and methods used to prepare a results line to be passed on
	protected static String LOGLINE_SEPARATOR = "\t";
	/**
	 * Written in place of tabs found inside cell values, so a tab in a row always means a column
	 * boundary.
	 */
	protected static String LOGLINE_SEPARATER_REPLACEMENT = " ";
	private static String LOGENTRY_SEPARATOR = "\n";

	/**
	 * Must be set before setConfiguration(Udl), which asks it for the raw data handler, and before
	 * run ends, which reports the stop to it.
	 */
	protected IFastCenter fastcenter;

	protected SimplePropertyMap _config;
	protected Udl _udl_config;
	/**
	 * The polling loop keeps going only while the thread running it is this one; stopReading sets
	 * it to null so the loop ends after its current pass.
	 */
	protected volatile Thread _thread = null;
	/**
	 * Holds the thread most recently stopped, so the next startReading can wait for it before
	 * starting another.
	 */
	private volatile Thread _stoppingThread = null;
	protected String _toolId = null;
	protected String _patternToolId = null;
	protected String _readerName = null;
	protected int _sleepTime = 0; // set in setConfiguration to the
									// sleepBetweenQueries value in
									// milliseconds

	// Database Values
	protected String _repository_name;
	protected String _computer_name;
	protected String _username;
	protected String _password;
	protected int _port;
	protected String _protocol;
	protected String _option;
	protected String _instancename;
	protected String _repository_class;
	protected String _querystring;
	/**
	 * Lower bound for the next query; it only moves forward, to a page cutoff or one past a
	 * timestamp that could not be parsed.
	 */
	protected long _startingDate;
	protected String _prequerycheck;
	/**
	 * Page size used by testForQueryLimit to tell a full page from a partial one; 10000 when
	 * missing or not a number.
	 */
	protected int _queryLimit;

	/**
	 * True only while run is executing, set at its start and cleared in its finally block.
	 */
	protected boolean _running = false;

	protected int timestampLocation = 1; // the timestamp column position for the
											// millisecond value

	protected Connection _dbConnection = null;
	/**
	 * Created scrollable, because queryRepository jumps to the last row and back to before the
	 * first row of its result.
	 */
	protected PreparedStatement _prestmt = null;
	protected PreparedStatement _precheck_prestmt = null;

	/**
	 * Starts as a no-op handler and is replaced in setConfiguration(Udl); each formatted row is
	 * sent to it.
	 */
	protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;

	/**
	 * True when the readerOutput setting contains "Alert"; then each row is also passed to the
	 * fast center.
	 */
	protected boolean _sendAlert = true;

	public static CvsInfo VERSION = new CvsInfo("$Id: DatabaseIndexedTimeBasedReader.java 23872 2011-03-14 18:39:19Z jdoe $");

	/**
	 * Always accepts the center and returns true.
	 */
	public boolean setFastCenter(IFastCenter fastcenter)
	{
		this.fastcenter = fastcenter;
		return true;
	}

	/**
	 * Called just before _prestmt is executed, with the current lower bound, for each page.
	 */
	protected abstract void setQueryData(long startingDate) throws SQLException;

	/**
	 * Called once at the start of queryRepository, before the pre-check statement runs.
	 */
	protected abstract void setPreQueryData(long startingDate) throws SQLException;

	/**
	 * Reads the timestamp of the row the cursor is on; a NumberFormatException aborts the pass,
	 * while an SQLException during row consumption only skips that row.
	 */
	protected abstract long getTimeStamp(ResultSet rs) throws NumberFormatException, SQLException;

	/**
	 * Each pass tries the query once on the open connection, or after opening one; if that throws
	 * or reports failure it reconnects and tries again, so one pass can run queryRepository up to
	 * three times.
	 */
	public void run()
	{
		try
		{
			_running = true;
			boolean queryran = false;
			// Identity check against _thread rather than a flag, so a thread replaced by a later
			// startReading also stops.
			while (Thread.currentThread() == _thread)
			{
				queryran = false;
				try
				{
					// The connection is closed at the end of every pass, so this branch usually
					// reconnects through initializeDatabaseConnection.
					if (_dbConnection != null && !_dbConnection.isClosed())
							queryran = queryRepository();
					else if (initializeDatabaseConnection())
							queryran = queryRepository();

				}
				catch (SQLException sqlexc)
				{
					// A broken connection is rebuilt and the query retried once within this pass.
					Log.event_debug(this, sqlexc);
					if (initializeDatabaseConnection())
							queryran = queryRepository();

				}
				// Covers a query that returned false or a connection that could not be opened.
				if (!queryran)
				{
					if (initializeDatabaseConnection())
							queryran = queryRepository();
				}

				if (!queryran)
						Log.task_debug(this, new Object[]{_toolId, " an had unsuccessful query"});

				// Closing after each pass means no connection is held during the sleep.
				closeDatabaseConnection();

				try
				{
					// An interrupt only cuts the sleep short; the loop condition alone decides
					// whether to continue.
					Thread.sleep(_sleepTime);
				}
				catch (InterruptedException e)
				{
					Log.err(this, "Exception in the run method's sleep");
					Log.event_debug(this, e);
				}

			}
		}
		finally
		{
			// Runs on any exit, including an unchecked exception, so the center always learns the
			// reader stopped.
			_running = false;
			fastcenter.toolStopped(_readerName);
		}
	}

	/**
	 * Reflects _thread, which is set from startReading until stopReading, not whether run is still
	 * executing.
	 */
	public boolean isRunning()
	{
		return (_thread != null);
	}

	/**
	 * Saving the bound into the configuration Udl lets getConfiguration report progress and lets a
	 * restart, which reloads that Udl, resume from it.
	 */
	private void setNewStartingDate(long newStartDate)
	{
		_startingDate = newStartDate;

		// Updates the attribute when present and adds it otherwise, so it never appears twice.
		if (_udl_config.getAttribute(CONFIG_STARTINGDATE) != null)
			_udl_config.getAttribute(CONFIG_STARTINGDATE).setData(_startingDate);
		else
			_udl_config.addAttribute(CONFIG_STARTINGDATE, _startingDate);

		Log.task_debug(this, new Object[]{_toolId, " had successful query"});
	}

	/**
	 * Returns true when the pre-check says there is nothing new or when pages were consumed; false
	 * when the first page is empty, a page fails to consume, or an SQL or number error occurs.
	 */
	private boolean queryRepository()
	{
		boolean success = false;
		long startingDate = _startingDate;

		try
		{
			// 1. Pass startingDate to the precheck query prepared statement
			setPreQueryData(startingDate);
			if (Log.test(this, 9))
			{
				Log._9_task_debug(this, "Setting prequery data: " + startingDate);
				Log._9_task_debug(this, "pre query string: " + _prequerycheck);
			}
			// 2. Execute precheck query and do the results logic (exit early if
			// no rows to read)
			if (!checkPreQuerySize())
			{
				// Nothing to read counts as success, so run does not reconnect and retry.
				Log._8_mode_debug(this, "result size had not increased, skipped the query");
				return true;
			}

			// Pages are read until a query returns no rows, a page is left for the next pass, a
			// page fails, or the reader is stopped.
			boolean moreRecords = true;
			do
			{
				// 1. Pass startingDate to the query prepared statement
				setQueryData(startingDate);
				if (Log.test(this, 9))
					Log._9_task_debug(this, "Setting query data: " + startingDate);

				// 2. Execute query
				ResultSet rs = _prestmt.executeQuery();

				// 3. Execute query consumption logic that throws away results
				// not matching timestamp range
				if (rs.next() == false)
				{
					// On a later page success keeps the value from the previous page; on the first
					// page it stays false.
					moreRecords = false;
				}
				else
				{
					// Read before moving the cursor; together with the last row it decides the
					// cutoff.
					long firstRowTimeStamp = getTimeStamp(rs);

					// Needs the scrollable statement; getRow then gives the number of rows
					// returned.
					rs.last();
					int lastRowNumber = rs.getRow();
					Log._9_task_debug(this, "last Row Number is: " + lastRowNumber);

					long lastRowTimeStamp = getTimeStamp(rs);
					Log._9_task_debug(this, "ftime: " + firstRowTimeStamp + " ltime" + lastRowTimeStamp);

					long cutoff;
					// Rows 100, 100, 105, 110, 110 give cutoff 110: rows 100, 100 and 105 are sent
					// and the next page starts at 110, so every row at 110 is read in one later
					// page.
					if (firstRowTimeStamp < lastRowTimeStamp)
					{
						// A well behaved, timestamp sorted query
						Log._9_task_debug(this, "firstRow ts is less than lastRowtimestamp");
						cutoff = lastRowTimeStamp;
					}
					else
					{
						// Reached when the first timestamp is not below the last, as with all rows
						// sharing one value; a page short of the limit is left unsent and the
						// bound unchanged, so it is read again on a later pass.
						if (testForQueryLimit(lastRowNumber, lastRowTimeStamp))
						{
							success = true;
							break;
						}

						// A full page of one timestamp, such as 10000 rows all at 500 with limit
						// 10000, gives cutoff 501, so all those rows are sent and the bound moves
						// past them.
						cutoff = incrementLastRowTS(lastRowTimeStamp);
					}

					// Rewinds so consumeQueryResults starts from the first row.
					rs.beforeFirst();
					success = consumeQueryResults(rs, cutoff);
					if (!success)
						break;
					// The bound moves only after the page was consumed successfully; the local
					// copy feeds the next page's query.
					startingDate = cutoff;
					setNewStartingDate(startingDate);
				}
			}
			while (moreRecords && Thread.currentThread() == _thread);
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, new Object[]{_toolId, " failed to perform query due to a SQLException."});
			Log.event_debug(this, sqlexc);
			success = false;
		}
		catch (NumberFormatException nfe)
		{
			Log.err(this, new Object[]{_toolId, " failed to perform query due to a NumberFormatException on start date: ",
					startingDate});
			Log.event_debug(this, nfe);
			// Moving the bound one past the failing value keeps a row whose timestamp cannot be
			// parsed from blocking every later pass.
			startingDate++;
			setNewStartingDate(startingDate);
			success = false;
		}
		return success;
	}

	/**
	 * Gives the cutoff for a page whose last timestamp is not above its first; by default one past
	 * the last timestamp.
	 */
	protected long incrementLastRowTS(long lastRowTimeStamp)
	{
		return lastRowTimeStamp + 1;
	}

	/**
	 * Returns true, leaving the page unread, when fewer rows came back than the configured limit.
	 */
	protected boolean testForQueryLimit(int lastRowNumber, long lastRowTimeStamp)
	{
		// Subclasses with a different query limit handling can override this.
		return lastRowNumber < _queryLimit;
	}

	/**
	 * Called for each non-null cell after tab replacement, with the 1-based column index.
	 */
	protected String resultCellProcessing(int inc, String cell)
	{
		// by default we do no processing at all, extenders will need to define
		// this function if they want to do some sort of special processing
		return cell;
	}

	/**
	 * Sends, in order, each row whose timestamp is below cutoff and stops at the first one at or
	 * above it, which the next page will read. A row that throws SQLException is counted and
	 * skipped, and the method still returns true.
	 */
	protected boolean consumeQueryResults(ResultSet rs, long cutoff)
	{
		int numberoffailedrows = 0;
		int numberofsuccessfulrows = 0;
		int numberofcolumns = 0;

		try
		{
			numberofcolumns = rs.getMetaData().getColumnCount();

			while (rs.next())
			{
				try
				{
					long time = getTimeStamp(rs);

					// Relies on the query returning rows in timestamp order; a later row below the
					// cutoff is not reached.
					if (time >= cutoff)
						break;

					// 1. Create a buffer of strings
					// 2. Transfer column values to buffer
					StringBuffer row = new StringBuffer();
					// Columns are 1-based. Three columns holding 100, a tab b, and null produce
					// 100, tab, a space b, tab: a null cell adds nothing but its separator, so
					// column positions stay aligned.
					for (int inc = 1; inc <= numberofcolumns; ++inc)
					{
						String cell = getCell(rs, inc);
						if (cell != null)
						{
							String sTmp = null;
							// do this to the string versus the buffer as I only
							// want to do it to the actual data fields and not
							// the separators, which would cause problems in
							// some cases.
							if (inc != timestampLocation)
								sTmp = cell.replaceAll(LOGLINE_SEPARATOR, LOGLINE_SEPARATER_REPLACEMENT);
							else
								sTmp = cell;

							cell = resultCellProcessing(inc, sTmp);

							row.append(cell);
						}

						// No separator after the last column.
						if (inc != numberofcolumns)
							row.append(LOGLINE_SEPARATOR);
					}

					Log._5_notice(this, row.toString());

					// The buffer goes to the raw handler before the string copy used for the alert
					// path.
					_rawDataHandler.send(row);

					String completedRow = row.toString();
					if (Log.test(this, 10))
						Log._A_message_debug(this, completedRow);

					// Only when readerOutput contained "Alert".
					if (_sendAlert)
						sendData(completedRow);

					++numberofsuccessfulrows;
				}
				catch (SQLException sqlexc)
				{
					++numberoffailedrows;
					Log.message_debug(this, new Object[]{sqlexc});
				}
			}
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, new Object[]{"Failed to consume some or all rows of from query."});
			Log.message_debug(this, sqlexc);
			// The result is false even when some rows were sent before the failure. The caller
			// then keeps the starting date, so the rows that were not read are retried.
			return false;
		}

		// Failed rows are reported, such as 2 of 10, but the caller still moves the bound past
		// them.
		if (numberoffailedrows > 0)
		{
			Log.err(this, new Object[]{numberoffailedrows, " failed row(s) were not sent as alerts."});

			int totalrows = numberofsuccessfulrows + numberoffailedrows;

			fastcenter.postError(_toolId, numberoffailedrows + " of " + totalrows
					+ " failed row(s) were not sent as alerts.", null, false);
		}

		return true;
	}

	/**
	 * Forwards one formatted row under the pattern tool id and reader name.
	 */
	protected void sendData(String data)
	{
		fastcenter.processToolData(_patternToolId, _readerName, data);
	}

	/**
	 * Subclasses can override to format columns differently; by default the value as a string,
	 * which may be null.
	 */
	protected String getCell(ResultSet rs, int column) throws SQLException
	{
		return rs.getString(column);
	}

	/**
	 * Store the passed in configuration Udl as an instance variable, setting
	 * its attributes to the values of a SimplePropertyMap. Verifies that
	 * required data is present.
	 */
	public boolean setConfiguration(Udl config)
	{
		// Reconfiguring while a polling thread is set is refused.
		if (_thread != null)
			return false;

		if (config == null)
		{
			ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}

		// Works on a copy, so later writes such as the starting date and isReading do not touch
		// the caller's Udl.
		_udl_config = config.clone();
		_config = new SimplePropertyMap(new HashMap<String, String>());
		UdlMap.putAll(_config, _udl_config);

		_toolId = _config.getProperty("toolId");

		if (_toolId == null || _toolId.length() == 0)
		{
			ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
			return false;
		}

		// The pattern tool id defaults to the tool id unless configured.
		_patternToolId = _toolId;
		Udl temp = config.getAttribute("patternToolId");

		String patternToolId = null;
		if (temp != null)
			patternToolId = temp.getDataAsString();

		if (patternToolId != null)
			_patternToolId = patternToolId;

		_readerName = _config.getProperty("readerName");
		if (_readerName == null || _readerName.length() == 0)
		{
			ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
			return false;
		}

		// Configured in seconds and held in milliseconds: 5 becomes 5000; a missing value gives
		// 1000, and 0 or less is rejected.
		_sleepTime = _config.getPropertyInt("sleepBetweenQueries", 1) * 1000;
		if (_sleepTime < 1000)
		{
			ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
			return false;
		}

		// Needs fastcenter to be set already.
		_rawDataHandler = fastcenter.getDataHandler(_config);

		// Substring match, so any readerOutput containing "Alert" turns alerts on.
		_sendAlert = (_config.getProperty("readerOutput", "").indexOf("Alert") >= 0);

		return setConfiguration();
	}

	/**
	 * Reads the database settings from _config; returns false when the protocol is empty or the
	 * port is 0.
	 */
	protected boolean setConfiguration()
	{
		_computer_name = _config.getProperty(CONFIG_COMPUTER_NAME, "localhost");
		_password = _config.getProperty(CONFIG_PASSWORD, "");
		_port = _config.getPropertyInt(CONFIG_PORT, 0);
		_protocol = _config.getProperty(CONFIG_PROTOCOL, "");
		_repository_name = _config.getProperty(CONFIG_REPOSITORY_NAME, "");

		// Picks the driver class from the protocol; _instancename is set only for SQL Server, the
		// one case where buildURLString uses it.
		if (_protocol.equals(MYSQL))
			_repository_class = "com.mysql.jdbc.Driver";
		else if (_protocol.equals(POSTGRESQL))
			_repository_class = "org.postgresql.Driver";
		else if (_protocol.equals(SQL_SERVER))
		{
			_repository_class = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

			String instancename = _config.getProperty(INSTANCE_NAME);

			if (instancename != null)
				_instancename = ";InstanceName=" + instancename;
			else
				_instancename = "";

		}
		else if (_protocol.equals(ORACLE))
			_repository_class = "oracle.jdbc.OracleDriver";

		_username = _config.getProperty(CONFIG_USERNAME, "");
		_option = _config.getProperty(CONFIG_OPTION, "");

		try
		{
			// A missing key yields "10000"; a non-numeric value falls back to the same limit.
			_queryLimit = Integer.parseInt(_config.getProperty(CONFIG_QUERY_LIMIT, "10000"));
		}
		catch (NumberFormatException nfe)
		{
			_queryLimit = 10000;
		}

		_querystring = buildQueryString(_config.getProperty(CONFIG_QUERYSTRING, ""));

		_prequerycheck = buildPreCheckQueryString(_config.getProperty(CONFIG_PREQUERY_CHECK, ""));

		// A missing key or -1 starts from the current time, so only rows from now on are read; any
		// other value must parse as a long, or NumberFormatException leaves this method.
		if (_config.getProperty(CONFIG_STARTINGDATE, "-1").equals("-1"))
			_startingDate = getInitialStartingDateForNow();
		else
			_startingDate = Long.parseLong(_config.getProperty(CONFIG_STARTINGDATE));

		if (Log.test(this, 8))
			Log._8_mode_debug(this, "Starting date set to: " + _startingDate);

		// Checked after all other settings are read, so they are loaded even when this returns
		// false.
		if (_protocol.equals("") || _port == 0)
		{
			ErrorCenter.getInstance().postError(
					"Missing Database protocol or invalid database port in tool configuration");
			return false;
		}

		if(Log.test(this, 8)) {
			Log._8_mode_debug(this, new Object[]{"repositoryName: ", _repository_name, " repositoryclass: " ,
					_repository_class, " username: ", _username, " password: " , "****" , " computerName: ",
					_computer_name, " port: ", _port, " protocol: " , _protocol , " sleeptime: ", _sleepTime});
			Log._8_mode_debug(this, new Object[]{"preCheck queryString: ", _prequerycheck});
			Log._8_mode_debug(this, new Object[]{"querystring: ", _querystring});
		}

		return true;
	}

	/**
	 * Bound used when no starting date is configured; subclasses can override.
	 */
	protected long getInitialStartingDateForNow()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Subclasses can override to rewrite the configured main query; by default it is used
	 * unchanged.
	 */
	protected String buildQueryString(String baseQueryString)
	{
		return baseQueryString;
	}

	protected String buildPreCheckQueryString(String basePreCheckQueryString)
	{
		return basePreCheckQueryString;
	}

	/**
	 * A failed connection here does not stop the start: validation is skipped and run keeps trying
	 * to connect on each pass.
	 */
	public boolean startReading()
	{
		// A thread stopped earlier may still be in its pass; it is allowed to finish first.
		if (!ZenraTorThread.canJoin(_stoppingThread))
			return false;
		_stoppingThread = null;

		// Reloads from the stored Udl, which carries the last saved starting date, so a restart
		// resumes where the previous run stopped.
		if (!setConfiguration(_udl_config))
		{
			setIsReading(false);
			return false;
		}

		if (initializeDatabaseConnection())
		{
			if (!validateDatabase())
			{
				setIsReading(false);
				return false;
			}
			printDatabaseInfo();
		}

		try
		{
			_rawDataHandler.startReading(null);
		}
		catch (IllegalArgumentException e)
		{
			Log.err(this, e);
			setIsReading(false);
			return false;
		}
		catch (IOException e)
		{
			Log.err(this, e);
			setIsReading(false);
			return false;
		}

		// Named tool id, dash, reader name; setting _thread before start lets run's identity check
		// pass.
		_thread = new Thread(this, _toolId + "-" + _readerName);
		_thread.start();
		setIsReading(true);

		Log.info(this, new Object[]{"startReading return value: ", Boolean.valueOf(true)});

		return true;
	}

	/**
	 * Returns at once after clearing _thread; the polling thread finishes its current pass,
	 * including any sleep, and startReading waits for it.
	 */
	public boolean stopReading(boolean unloadReader)
	{
		// Unloading replaces the stored configuration with an empty Udl, so the settings and saved
		// starting date are discarded.
		if (unloadReader)
		{
			_udl_config = new Udl("ReaderConfiguration");
			_config = null;
		}

		_rawDataHandler.stopReading();
		if (_thread != null)
			_stoppingThread = _thread;
		_thread = null;
		return true;
	}

	/**
	 * Returns false only when close throws; the connection field is kept either way.
	 */
	private boolean closeDatabaseConnection()
	{
		try
		{
			if (_dbConnection != null && !_dbConnection.isClosed())
					_dbConnection.close();
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, new Object[]{_toolId, " could not close database connection stopping reader any way."});
			Log.event_debug(this, sqlexc);
			return false;
		}
		Log.event_debug(this, new Object[]{_toolId, " has closed the database connection."});
		return true;
	}

	/**
	 * Order matters: driver check, closing any old connection, connecting, then preparing both
	 * statements; a failure at any step returns false.
	 */
	private boolean initializeDatabaseConnection()
	{
		if (!checkForDriver())
		{
			ErrorCenter.getInstance().postError(
					CONFIG_REPOSITORY_CLASS + " is not found for " + _toolId + ": " + _repository_class);
			return false;
		}

		// Close open connection, allows restart
		try
		{
			// Drops the old statement with its connection, so a fresh one is always prepared
			// below.
			if (_dbConnection != null && !_dbConnection.isClosed())
			{
				_dbConnection.close();
				_prestmt = null;
			}
		}
		catch (SQLException sqlexc)
		{
			Log.exception(getModule(), sqlexc);
			_dbConnection = null;
			_prestmt = null;
		}

		// Build URL String

		String url = buildURLString(_protocol, _computer_name, _port, _repository_name, _option, _instancename);

		// Get connection to the Database
		try
		{
			// On failure the error is posted and false returned; run retries on its next pass.
			_dbConnection = DriverManager.getConnection(url, _username, _password);
		}
		catch (SQLException sqlexc)
		{
			Log.info(this, new Object[]{"Failed to connect to database with Database Connection Url: ", url,
					"  Exception message: " + sqlexc.getMessage()});
			ErrorCenter.getInstance().postError("Failed to connect to database with : " + url);
			Log._8_mode_debug(this, sqlexc);
			return false;
		}

		if (Log.test(this, 8))
				printDatabaseInfo();

		if (Log.test(this, 11))
		{
			Log.event_debug(this, new Object[]{"Database Connection Url: ", url});
			Log.event_debug(this, new Object[]{"PreQueryCheckPreparedStatement: ", _prequerycheck});
			Log.event_debug(this, new Object[]{"PreparedStatement: ", _querystring});
		}

		// The connection counts as ready only once both statements are prepared.
		return (initializePreparedStatement());
	}

	/**
	 * This method can be overridden by classes that derive from this class to
	 * do database specific validation, such as verifying that a required column
	 * is present.
	 */
	protected boolean validateDatabase()
	{
		return true;
	}

	private void printDatabaseInfo()
	{
		try
		{
			// Database Meta data for debugging and informational purposes
			DatabaseMetaData dmd = _dbConnection.getMetaData();

			if (Log.test(this, 8))
				Log._8_mode_debug(this, new Object[]{"JDBC name: ", dmd.getDriverName(), " JDBC version: " ,
						dmd.getDriverVersion(), " Database product name: ", dmd.getDatabaseProductName(),
						" Database product version: ", dmd.getDatabaseProductVersion()});
		}
		catch (SQLException sqlexc)
		{
			Log.debug(this, new Object[]{"Exception in getting driver and product info"});
			Log.event_debug(this, sqlexc);
		}
	}

	/**
	 * The pre-check statement uses the default forward-only form, since it is read with next
	 * alone.
	 */
	private boolean initializePreparedStatement()
	{
		// Create the prepared statements with QUERY strings for later processing
		try
		{
			_precheck_prestmt = _dbConnection.prepareStatement(_prequerycheck);
		}
		catch (SQLException sqlexc)
		{
			Log.info(this, new Object[]{"Generation of pre query check prepared statement failed, ", _prequerycheck});
			Log.exception(getModule(), sqlexc);
			ErrorCenter.getInstance().postError("Failed to generate a database pre query check query statement.");
			return false;
		}

		try
		{
			// SQL Server and PostgreSQL use the scrollable read-only form without the holdability
			// argument.
			if (_protocol.equals(SQL_SERVER))
				// Scroll insensitive result set is needed for the last() call.
				_prestmt = _dbConnection.prepareStatement(_querystring, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			else if (_protocol.equals(POSTGRESQL))
				// Scroll insensitive result set is needed for the last() call.
				_prestmt = _dbConnection.prepareStatement(_querystring, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			else
			{
				// Other protocols also pass a holdability that closes cursors at commit.
				_prestmt = _dbConnection.prepareStatement(_querystring, ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
			}
		}
		catch (SQLException sqlexc)
		{
			Log.info(this, new Object[]{"Generation of prepared statement failed, ", _querystring});
			Log.exception(getModule(), sqlexc);
			ErrorCenter.getInstance().postError("Failed to generate a database query statement.");
			return false;
		}

		return true;
	}

	/**
	 * Loads the configured driver class by name; returns false when it cannot be found.
	 */
	private boolean checkForDriver()
	{
		try
		{
			Class.forName(_repository_class);
			return true;
		}
		catch (ClassNotFoundException e)
		{
			if (Log.test(this, 8))
				Log._8_mode_debug(this, new Object[]{"Driver not found: ", _repository_class});
			return false;
		}
	}

	/**
	 * Returns false, skipping the main query, only when the first column of the first row is 0 or
	 * less; no rows or an SQL error lets the query run.
	 */
	private boolean checkPreQuerySize()
	{
		try
		{
			ResultSet rs = _precheck_prestmt.executeQuery();
			if (rs.next() == false)
				return true;
			int size = rs.getInt(1);
			if (Log.test(this, 8))
				Log._8_mode_debug(this, new Object[]{"checkPreQuerySize: ", size});
			if (size <= 0)
				return false;
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, "check for query size failed");
			Log.event_debug(this, sqlexc);
			return true;
		}
		return true;

	}

	private void setIsReading(boolean value)
	{
		if (_udl_config.getAttribute("isReading") != null)
			_udl_config.getAttribute("isReading").setData(value);
		else
			_udl_config.addAttribute("isReading", value);
	}

	/**
	 * Refreshes isReading from _thread first and returns a copy, so callers cannot change the
	 * stored configuration.
	 */
	public Udl getConfiguration()
	{
		// _isReading set to true or false to be consistent with clients that
		// want to read the isReading attribute as a boolean. setConfiguration
		// ignores this attribute.
		setIsReading(_thread != null);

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

	/**
	 * Module name used when logging exceptions from connection and statement setup.
	 */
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
		return "DatabaseIndexedTimeBasedReader";
	}

	private String buildURLString(String protocol, String computer_name, int port, String repository_name,
			String option, String instancename)
	{

		StringBuilder s = new StringBuilder();
		s.append(JDBC);
		s.append(protocol);
	
		// Oracle uses the thin form: host db1, port 1521 and repository logs give
		// jdbc:oracle:thin:@//db1:1521/logs.
		if(protocol.equals(ORACLE)) {
			s.append(COLON);
			s.append("thin");
			s.append(COLON);
			s.append("@");
			s.append(SLASH);
			s.append(SLASH);
			s.append(computer_name);
			s.append(COLON);
			s.append(port);
			s.append(SLASH);
			s.append(repository_name);			
		} else {
			s.append(COLON_SLASH_SLASH);
			s.append(computer_name);
			s.append(COLON);
			s.append(port);		
	
			if (protocol.equals(MYSQL)) {
				s.append(SLASH);
				s.append(repository_name);
			} else if (protocol.equals(POSTGRESQL)) {
				s.append(SLASH);
				s.append(repository_name);
			} else if (protocol.equals(SQL_SERVER)) {
				s.append(DATABASE_NAME);
				s.append(repository_name);
				s.append(instancename);
				s.append(option);
			}
		}	

		return s.toString();
	}

}

/*
 * Polls a JDBC database on a background thread and turns each new row into one tab-separated text
 * line, which goes to a data handler and, when alerts are enabled, to the fast center.
 * setConfiguration stores a private Udl and parses the connection, query and id settings from it.
 * startReading re-applies that stored configuration, opens a connection, starts the data handler
 * and launches a thread that executes run. Each cycle of run substitutes _currentID into a
 * pre-check query, runs the main query only if the pre-check count is positive, and then consumes
 * the rows. Consuming the rows advances _currentID and writes it back into the stored
 * configuration, so the next start resumes from that id. stopReading clears _thread, which ends
 * the loop after its current sleep, and the finally block in run reports the stop to the fast
 * center.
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
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * run is the body of the thread that startReading creates; all other state is set up through
 * setConfiguration before that.
 */
public class DatabaseIDBasedReader implements FastReader,
		CvsVersionInterface,
		Runnable {
	/* standard configuration attributes */
	public static final String CONFIG_REPOSITORY_NAME = "repositoryName";
	public static final String CONFIG_COMPUTER_NAME = "computerName";
	public static final String CONFIG_USERNAME = "username";
	public static final String CONFIG_PASSWORD = "password";
	public static final String CONFIG_PORT = "port";
	public static final String CONFIG_PROTOCOL = "protocol";
	public static final String CONFIG_OPTION = "option"; // additional option
	// settings
	public static final String CONFIG_SLEEP_BETWEEN_QUERIES = "sleepBetweenQueries";
	/**
	 * Main query text; every '?' in it is replaced by the current id as plain text before each
	 * execution.
	 */
	public static final String CONFIG_QUERYSTRING = "queryString";
	/**
	 * Pre-check query with the same '?' substitution; its first column of the first row is read as
	 * a count, and the main query runs only when that count is above zero.
	 */
	public static final String CONFIG_PREQUERY_CHECK = "preQueryCheck";
	/**
	 * Run once at thread start when _currentID is -1; the first column of its first row becomes
	 * the starting id.
	 */
	public static final String CONFIG_IDQUERY_CHECK = "idQuery";
	public static final String CONFIG_REPOSITORY_CLASS = "repositoryDriverClass";
	/**
	 * Required, with no default; consumeQueryResults writes the latest id back under this key so a
	 * later startReading resumes from it.
	 */
	public static final String CONFIG_STARTINGID = "idStartPoint";
	/**
	 * 1-based column holding the row id; this column is read into _currentID and left out of the
	 * emitted line.
	 */
	public static final String CONFIG_IDCOLUMN = "idColumnNumber";

	/* other constants */
	public static final String LOGLINE_ILLEGALS = "[\n\r\t]";
	public static final String LOGLINE_SEPARATOR = "\t";
	public static final String LOGLINE_SEPARATOR_REPLACEMENT = " ";

	protected SimplePropertyMap _config;
	protected Udl _udl_config;

	/**
	 * run loops only while this field names the current thread, so setting it to null or to
	 * another thread ends the old loop after its current cycle.
	 */
	protected volatile Thread _thread = null;
	/** The last reader thread asked to stop; startReading waits for it to finish. */
	private Thread _stoppingThread = null;
	protected String _toolId = null;
	protected String _patternToolId = null;
	protected String _readerName = null;

	/**
	 * Milliseconds between cycles, always at least 1000 after a successful setConfiguration.
	 */
	protected int _sleepTime = 0;
	protected String _repository_name;
	protected String _computer_name;
	protected String _username;
	protected String _password;
	protected int _port;
	protected String _protocol;
	protected String _option;
	protected String _repository_class;
	protected String _querystring;
	protected String _prequerycheck;
	protected String _idquerycheck;
	/**
	 * Set to the current time after each successful query in run.
	 */
	protected long _startingDate;
	/** The "current" row id to check from. Works out to be the largest row id processed during data retrieval.*/
	protected long _currentID = -1; 
	/** The column within the table that has the row id.*/
	protected int _idColumn = 1;

	/** This is the connection used to retrieve data from the database.*/
	protected Connection _dbConnection = null;
	/** Prepared statement used to select the data to send.*/
	protected PreparedStatement _prestmt = null;
	/** Prepared statement used to see if there's any new data to read.*/
	protected PreparedStatement _precheck_prestmt = null;
	/** Prepared statement to check what is the latest row id in the table.*/
	protected PreparedStatement _currentid_prestmt = null;

	protected Date _sqldate = null;
	/**
	 * True while run is executing; isRunning tests _thread instead.
	 */
	protected boolean _running = false;
	/**
	 * Replaced by fastcenter.getDataHandler in setConfiguration; until then sends go to the no-op
	 * handler.
	 */
	protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
	/** If set to true then attempt to send an alert.*/
	protected boolean _sendAlert = true;
	/** Let the outside world know about ourself.*/
	protected IFastCenter fastcenter;

	/** Set the fast center to use when sending data. */
	public boolean setFastCenter ( IFastCenter fastcenter) {
		// Must be called before setConfiguration, which calls fastcenter.getDataHandler, and
		// before the thread starts, since run reports toolStopped through it.
		this.fastcenter = fastcenter;
		return true;
	}

	public void run() {
		try {
			_running = true;
			boolean queryran = false;
			// Records the id column in the stored Udl, updating the attribute if present and
			// adding it otherwise, so getConfiguration reports it.
			if (_udl_config.getAttribute("idColumnNumber") != null) {
				_udl_config.getAttribute("idColumnNumber").setData(_idColumn);
			} else
				_udl_config
						.addAttribute(CONFIG_IDCOLUMN, _idColumn);
			// With no starting id, the idQuery result seeds _currentID; if that query returns no
			// row or fails, _currentID stays -1.
			if (_currentID == -1) {
				try {
					ResultSet rs = _currentid_prestmt
							.executeQuery();
					if (rs.next()) {
						_currentID = rs.getLong(1);
					}
				} catch (SQLException sqlexc) {
					Log.err(this,
							"check for current id failed");
					Log.event_debug(this, sqlexc);
				}
			}
			while (Thread.currentThread() == _thread) {
				queryran = false;
				try {
					if (_dbConnection == null
							|| _dbConnection.isClosed()) {
						// A missing or closed connection is reopened first; if reopening fails,
						// queryran stays false and the retry below applies.
						if (initializeDatabaseConnection()) {
							queryran = queryRepository();
						}
					} else {
						queryran = queryRepository();
					}
				} catch (SQLException sqlexc) {
					Log.event_debug(this, sqlexc);
					// An SQLException from isClosed is treated like a broken connection: reconnect
					// and query once.
					if (initializeDatabaseConnection()) {
						queryran = queryRepository();
					}
				}

				// failed to query, close and try again
				if (!queryran) {
					// A failed query gets one more attempt; initializeDatabaseConnection closes
					// any open connection before opening a new one.
					if (initializeDatabaseConnection()) {
						queryran = queryRepository();
					}
				}

				if (queryran) {
					_startingDate = System
							.currentTimeMillis();
					Log.task_debug(this, new Object[] { _toolId,
					" had successful query" });
				} else {
					Log.task_debug(this, new Object[] { _toolId,
					" had unsuccessful query" });
				}

				// The connection is closed at the end of every cycle, so each following cycle
				// reconnects before querying.
				closeDatabaseConnection();

				try {
					// An interrupt is only logged; the loop continues until _thread no longer
					// names this thread.
					Thread.sleep(_sleepTime);
				} catch (InterruptedException e) {
					Log
					.err(this,
					"Exception in the run method's sleep");
					Log.event_debug(this, e);
				}
			}
		} finally {
			_running = false;
			// Runs even when run exits through an exception, so the fast center always hears that
			// this reader stopped.
			fastcenter.toolStopped(_readerName);
		}
	}

	/**
	 * Reports whether a thread is assigned, not whether run is still executing; right after
	 * stopReading this is false while the old thread may still be finishing its cycle.
	 */
	public boolean isRunning() {
		return _thread != null;
	}

	/**
	 * Returns true both when rows were consumed and when the pre-check skips the query, so a
	 * skipped cycle counts as successful; it returns false on an SQLException or when
	 * consumeQueryResults fails.
	 */
	private boolean queryRepository() {
		boolean success = false;
		try {
			setPreQueryData();
			if(!checkPreQuerySize()){
				Log._8_mode_debug(this, "result size had not increased, skipped the query");	
				return true;
			}
			setQueryData();
			ResultSet rs = _prestmt.executeQuery();

			success = consumeQueryResults(rs);
		} catch (SQLException sqlexc) {
			Log.err(this, new Object[] { _toolId,
			" failed to perform query." });
			Log.event_debug(this, sqlexc);
			return false;
		}

		return success;
	}

	

	protected void setQueryData() throws SQLException {
		// The statement is re-prepared each cycle with the id as literal text: with _currentID 500
		// and query "select ... where id > ?", the executed text ends "where id > 500".
		_prestmt = _dbConnection.prepareStatement(
				_querystring.replace("?", String.valueOf(_currentID)));
		if (Log.test(this, 7)) {
			Log.debug(this, new Object[] {
			"setQueryData _currentID: ",
			String.valueOf(_currentID)});
		}
	}

	/**
	 * Set the data used say whether there's any new data available since the
	 * last query was run.
	 * @throws SQLException
	 */
	protected void setPreQueryData() throws SQLException {
		// Overwrites the statement prepared in initializePreparedStatement with one carrying the
		// current id, in the same way as setQueryData.
		_precheck_prestmt = _dbConnection
				.prepareStatement(_prequerycheck.replace("?",
						String.valueOf(_currentID)));
		if (Log.test(this, 7)) {
			Log.debug(this, new Object[] {
			"setPreQueryData _currentID: ",
			String.valueOf(_currentID)});
		}
	}

	/**
	 * Send the data of the query out to the FastCenter for processing.
	 * @param rs
	 */
	private boolean consumeQueryResults(ResultSet rs) {
		int numberoffailedrows = 0;
		int numberofsuccessfulrows = 0;
		int numberofcolumns = 0;

		try {
			numberofcolumns = rs.getMetaData()
			.getColumnCount();
			// Dump each row to the log, appending with a unique identifier

			StringBuffer row = new StringBuffer();
			// Each row becomes: capture time in milliseconds, tab, then the non-id columns
			// separated by tabs. Example with _idColumn 1 and columns 42, "a\tb", null: the line
			// is "T\ta b\tnull", where T is the current time, and _currentID becomes 42. A null
			// column appends the text "null".
			while (rs != null && rs.next()) {
				try {
					// Setup the values in the row, entry 0 is delimited for
					// proper parsing during processing
					row.delete(0, row.length());
					// The buffer is reused across rows, so it is cleared and restamped for each
					// row.
					row.append(System.currentTimeMillis());
					row.append(LOGLINE_SEPARATOR);
					for (int inc = 1; inc <= numberofcolumns; inc++) {
						if (inc != _idColumn) {
							String sCol = rs.getString(inc);
							if (sCol != null) {
								String sFinal = sCol
								.replaceAll(LOGLINE_ILLEGALS,
										LOGLINE_SEPARATOR_REPLACEMENT);
								row.append(sFinal);
							} else {
								row.append(sCol);
							}
							// No separator after the last column; if the id column is last, the
							// preceding data column keeps its trailing tab.
							if (inc != numberofcolumns)
								row.append(LOGLINE_SEPARATOR);
						} else {
							// _currentID takes each row's id in turn and ends at the last row's
							// id, so it is the largest only if the query returns rows in id order.
							_currentID = rs.getLong(_idColumn);
						}
					}

					// log 'row'
					_rawDataHandler.send(row);

					// send alert
        	            	 	if (_sendAlert) {
						// Sent only when readerOutput contains "Alert", under the pattern tool id
						// rather than the tool id.
						fastcenter.processToolData(_patternToolId, _readerName, row.toString());
					}
					numberofsuccessfulrows++;
				} catch (SQLException sqlexc) {
					// A failure inside one row is counted and that row is not sent; reading
					// continues with the next row.
					numberoffailedrows++;
					Log.message_debug(this, new Object[] { sqlexc });
				}
			}
		} catch (SQLException sqlexc) {
			Log.err(
					this,
					new Object[] { "Failed to consume some or all rows of from query." });
			Log.message_debug(this, sqlexc);
			// An error from the metadata or from rs.next stops reading; false is returned only if
			// no row was sent yet, otherwise the sent rows stand and the id is still saved.
			if (numberofsuccessfulrows == 0) {
				return false;
			}
		}
		if (numberoffailedrows > 0) {
			Log.err(
					this,
					new Object[] {
							new Integer(numberoffailedrows),
					" failed row(s) were not sent as alerts." });
			int totalrows = numberofsuccessfulrows
			+ numberoffailedrows;
			// For example, 2 failures among 10 rows posts "2 of 10 failed row(s) were not sent as
			// alerts.".
			fastcenter.postError(_toolId, numberoffailedrows
					+ " of " + totalrows
					+ " failed row(s) were not sent as alerts.", null, false);
		}
		// Stores the last id in the stored configuration, which startReading feeds back through
		// setConfiguration on the next start.
		if (_udl_config.getAttribute("idStartPoint") != null) {
			_udl_config.getAttribute("idStartPoint").setData(
					_currentID);
		} else
			_udl_config.addAttribute(CONFIG_STARTINGID, _currentID);

		return true;
	}

	/**
	 * Take the parameters and save them to internal values for application
	 * looger support.
	 * 
	 * @param config
	 */
	public boolean setConfiguration(Udl config) {
		// While a thread is assigned, the configuration is left untouched and false is returned.
		if (_thread != null) { // Not allowed to change the configuration of
			// a running thread.
			return false;
		}
		// just save config , wait for start
		if (config == null) {
            ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
			return false;
		}

		/* copy the original config array and make a private copy */
		_udl_config = config.clone();
		_config = new SimplePropertyMap(new HashMap());
		// Fills _config from the cloned Udl; every getProperty call below reads from it.
		UdlMap.putAll(_config, _udl_config);

		_toolId = _config.getProperty("toolId");
		if (_toolId == null || _toolId.length() == 0) {
            ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
			return false;
		}

		// Defaults to the tool id; a patternToolId attribute in the passed config replaces it.
		_patternToolId = _toolId;
        Udl temp = config.getAttribute("patternToolId");
        String patternToolId = null;
        if (temp != null) {
        	patternToolId = temp.getDataAsString();
        }
        if (patternToolId != null)
        	_patternToolId = patternToolId;

		_readerName = _config.getProperty("readerName");
		if (_readerName == null || _readerName.length() == 0) {
            ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
			return false;
		}

		// Right now just poll during this time
		_sleepTime = 1000 * _config.getPropertyInt(CONFIG_SLEEP_BETWEEN_QUERIES, 1);
		if (_sleepTime < 1000) {
            ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
			return false;
		}

		_computer_name = _config.getProperty(CONFIG_COMPUTER_NAME, "localhost");
		_password = _config.getProperty(CONFIG_PASSWORD, "");
		_port = _config.getPropertyInt(CONFIG_PORT, 0);
		_protocol = _config.getProperty(CONFIG_PROTOCOL, "");
		_repository_name = _config.getProperty(CONFIG_REPOSITORY_NAME, "");
		_repository_class = _config.getProperty(CONFIG_REPOSITORY_CLASS, "");
		_username = _config.getProperty(CONFIG_USERNAME, "");
		_option = _config.getProperty(CONFIG_OPTION, "");
		_querystring = _config.getProperty(CONFIG_QUERYSTRING, "");
		_prequerycheck = _config.getProperty(CONFIG_PREQUERY_CHECK, "");
		_idquerycheck = _config.getProperty(CONFIG_IDQUERY_CHECK, "");
		// idStartPoint and idColumnNumber have no defaults; a missing or non-numeric value makes
		// the parse throw NumberFormatException out of this method.
		_currentID = Long.parseLong(_config
				.getProperty(CONFIG_STARTINGID));
		_idColumn = Integer
				.parseInt(_config.getProperty(CONFIG_IDCOLUMN));

		// Validate the connection settings
		if(_protocol.equals("") || _port == 0){
            ErrorCenter.getInstance().postError("Missing Database protocol or invalid database port in tool configuration");
			return false;
		}

		_rawDataHandler = fastcenter.getDataHandler(_config);

		// Tells us if we shoud send an alert or not.
		_sendAlert = (_config.getProperty("readerOutput",
		"")).indexOf("Alert") >= 0;

		if (Log.test(this, 7)) {
			Log.debug(this, new Object[] {
					"repositoryName: ",
					_repository_name,
					" repositoryclass: ",
					_repository_class,
					" username: ",
					_username,
					" password: ",
					"********",
					" computerName: ",
					_computer_name,
					" port: ",
					new Integer(_port),
					" protocol: ",
					_protocol,
					" sleeptime: ",
					new Integer(_sleepTime)});
			Log.debug(this, new Object[] {
					"preCheck queryString: ",
					_prequerycheck});
			Log.debug(this, new Object[] { "querystring: ",
					_querystring});
			Log.debug(this, new Object[] { "idquerycheck: ",
					_idquerycheck});
		}

		return true;
	}

	public boolean startReading() {
		// Wait for a previously stopped thread so it cannot use or close the new connection.
		if (!ZenraTorThread.canJoin(_stoppingThread)) {
			// Each failure path records isReading as false in the stored configuration before
			// returning.
			setIsReading(false);
			return false;
		}
		_stoppingThread = null;
		// Re-applies the stored configuration, so the id saved by consumeQueryResults is reread;
		// _thread is null here, so this call is not refused.
		if (!setConfiguration(_udl_config)) {
			setIsReading(false);
			return false;
		}

		// The connection is opened here, before the thread starts; run reuses it while it is still
		// open.
		if (!initializeDatabaseConnection()) {
			setIsReading(false);
			return false;
		}
		printDatabaseInfo();

		// After the connection has been started, start the producer.
		try {
			// The data handler is started only after the connection succeeded; its failures abort
			// the start.
			_rawDataHandler.startReading(null);
		} catch (IllegalArgumentException e) {
			Log.err(this, e);
			setIsReading(false);
			return false;
		} catch (IOException e) {
			Log.err(this, e);
			setIsReading(false);
			return false;
		}

		// The thread is named toolId-readerName, for example "t1-reader".
		_thread = new Thread(this, _toolId + "-" + _readerName);
		_thread.start();

		setIsReading(true);
		Log.info(this, new Object[] { "startReading return value: ",
		new Boolean(true)});

		return true;
	}

	public boolean stopReading(boolean unloadReader) {
		// With unloadReader, the stored configuration is replaced by a new Udl and _config is
		// dropped.
		if (unloadReader) {
			_udl_config = new Udl(
			"ReaderConfiguration");
			_config = null;
		}
		_rawDataHandler.stopReading();
		if (_thread != null) {
			// The old thread is kept so the next startReading can wait for it; this method itself
			// returns without waiting.
			_stoppingThread = _thread;
		}
		_thread = null;
		return true;
	}

	/**
	 * Close errors are logged and return false; run ignores the result.
	 */
	private boolean closeDatabaseConnection() {
		try {
			if (_dbConnection != null && !_dbConnection.isClosed()) {
				_dbConnection.close();
			}
		} catch (SQLException sqlexc) {
			Log.err(this, new Object[] { _toolId,
			" could not close database connection stopping reader any way." });
			Log.event_debug(this, sqlexc);
			return false;
		}
		Log.event_debug(this, new Object[] { _toolId,
		" has closed the database connection." });
		return true;
	}

	protected boolean initializeDatabaseConnection() {
		// The driver check runs before anything else, so a wrong driver class fails before any
		// connection attempt.
		if (!checkForDriver()) {
            ErrorCenter.getInstance().postError("repositoryDriverClass is not found for " + _toolId + ": " + _repository_class);
			return false;
		}

		try {
			// Any open connection is closed and the main statement dropped before reconnecting; a
			// close error is logged and the reconnect goes on.
			if (_dbConnection != null && !_dbConnection.isClosed()) {
				_dbConnection.close();
				_prestmt = null;
			}
		} catch (SQLException sqlexc) {
			// Ignore & continue connecting
			Log.exception(getModule(), sqlexc);
			_dbConnection = null;
			_prestmt = null;
		}

		// Generate the connection string using the configuration information.
		String url = new String("jdbc:" + _protocol + "://" + _computer_name
				+ ":" + _port);
		try {
			Properties info = new Properties();
			info.setProperty("User", _username);
			info.setProperty("Password", _password);
			info.setProperty("Database", _repository_name); // Database
			if (_option.length() != 0) {
				// Options use the form "k1=v1;k2=v2", and each pair becomes a connection property;
				// a token without '=' makes the second nextToken throw NoSuchElementException.
				StringTokenizer st = new StringTokenizer(_option, ";");
				while (st.hasMoreTokens()) {
					StringTokenizer kv = new StringTokenizer(st.nextToken(),
							"=");
					info.setProperty(kv.nextToken(), kv.nextToken());
				}
			}

			_dbConnection = DriverManager.getConnection(url, info);

		} catch (SQLException sqlexc) {
			Log.info(this,
					new Object[] { "Database Connection Url: ", url });
			Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("\n\tFailed to connect to database with : " + url + "\n\tUser: " + _username + "\n\tPassword: " + "********" + "\n\tDatabase: " + _repository_name + "\n\tOptions: " + _option);
			return false;
		}

		if (Log.test(this, 7)) {
			printDatabaseInfo();
		}

		if (Log.test(this, 11)) {
			Log.event_debug(this, new Object[] {
					"Database Connection Url: ",
					url});
			Log.event_debug(this, new Object[] {
					"PreQueryCheckPreparedStatement: ",
					_prequerycheck});
			Log.event_debug(this, new Object[] {
					"PreparedStatement: ",
					_querystring});
		}

		// The connection counts as ready only if all three statements are prepared.
		return initializePreparedStatement();
	}

	protected void printDatabaseInfo() {
		try {
			DatabaseMetaData dmd = _dbConnection.getMetaData();
			if (Log.test(this, 7)) {
				Log.debug(this, new Object[] { "JDBC name: ",
						dmd.getDriverName(), " JDBC version: ",
						dmd.getDriverVersion(),
						" Database product name: ",
						dmd.getDatabaseProductName(),
						" Database product version: ",
						dmd.getDatabaseProductVersion() });
			}
		} catch (SQLException sqlexc) {
			Log.debug(this, new Object[] {
			"Exception in getting driver and product info" });
			Log.event_debug(this, sqlexc);
		}
	}

	protected boolean initializePreparedStatement() {
		try {
			// Only this statement runs as prepared here; the pre-check and main statements are
			// re-prepared with the id before each use.
			_currentid_prestmt = _dbConnection
			.prepareStatement(_idquerycheck);
		} catch (SQLException sqlexc) {
			Log.info(this, new Object[] {
					"Generation of id query check prepared statement failed, ",
					_idquerycheck });
			Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to generate a database id query check query statement.");
			return false;
		}

		try {
			_precheck_prestmt = _dbConnection
			.prepareStatement(_prequerycheck);
		} catch (SQLException sqlexc) {
			Log.info(this, new Object[] {
					"Generation of pre query check prepared statement failed, ",
					_prequerycheck });
			Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to generate a database pre query check query statement.");
			return false;
		}

		try {
			_prestmt = _dbConnection.prepareStatement(_querystring);
		} catch (SQLException sqlexc) {
			Log.info(this, new Object[] {
					"Generation of prepared statement failed, ",
					_querystring });
			Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to generate a database query statement.");
			return false;
		}

		return true;
	}

	protected boolean checkForDriver() {
		try {
			// Loads the driver class by name so DriverManager can find it when connecting.
			Class.forName(_repository_class);
		} catch (ClassNotFoundException e) {
			if (Log.test(this, 7)) {
				Log.debug(this, new Object[] { "Driver not found: ",
						_repository_class });
			}
			return false;
		}
		return true;
	}

	private boolean checkPreQuerySize() {
		try {
			ResultSet rs = _precheck_prestmt.executeQuery();
			// A first-column value above zero runs the main query, and zero or less skips it; no
			// row or an SQLException returns true so the main query runs anyway.
			if (rs.next()) {
				int size = rs.getInt(1);
				if (Log.test(this, 7)) {
					Log.debug(this,
							new Object[] { "checkPreQuery size: ",
									new Integer(size) });
					Log.debug(this, new Object[] {
							"checkPreQuery _currentID: ",
							new Long(_currentID) });
				}
				return size > 0;
			}
			// no data? then just run anyway and see what we get.
			return true;
		} catch (SQLException sqlexc) {
			Log.err(this, "check for query size failed");
			Log.event_debug(this, sqlexc);
		}
		// if we get an exception, try the query and it may be fixed.
		return true;
	}

	private void setIsReading(boolean value) {
		// Updates the attribute if present, otherwise adds it.
		if (_udl_config.getAttribute("isReading") != null) {
			_udl_config.getAttribute("isReading").setData(value);
		} else
			_udl_config.addAttribute("isReading", value);
	}

	public Udl getConfiguration() {
		// Refreshes isReading from _thread before handing out a clone of the stored configuration.
		setIsReading(_thread != null);
		return _udl_config.clone();
	}

	public String getToolId() {
		return _toolId;
	}

	public String getPatternToolId() {
		return _patternToolId;
	}

	private String getModule() {
		// Module name used when logging exceptions, for example "FAST:reader".
		return "FAST:" + _readerName;
	}

	public static CvsInfo VERSION = 
		new CvsInfo("$Id: DatabaseIDBasedReader.java 24689 2011-09-13 17:00:41Z devuser $");

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return "DatabaseReader";
	}
}

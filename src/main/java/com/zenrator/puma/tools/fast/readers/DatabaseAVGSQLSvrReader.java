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

import java.io.IOException;
import java.net.InetAddress;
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
 * Jdbc database reader that queries for new data and streams the resulting rows to a data handler.
 */
public class DatabaseAVGSQLSvrReader implements FastReader, CvsVersionInterface, Runnable {

    /** Key for the repository (database) name used in building the connection properties. */
    public static final String CONFIG_REPOSITORY_NAME = "repositoryName";

    /** Key for the database instance name in the form: computername\\instance name in the connection string. Optional. */
    public static final String CONFIG_INSTANCE_NAME = "instanceName";

    /** Key for the computer name used in building the connection string. */
    public static final String CONFIG_COMPUTER_NAME = "computerName";

    /** Key for the user's name used in building the connection string. */
    public static final String CONFIG_USERNAME = "username";

    /** Key for the user's password used in building the connection string. */
    public static final String CONFIG_PASSWORD = "password";

    /** Key for the port number to be used in building the connection string. */
    public static final String CONFIG_PORT = "port";

    /**
     * Key for the string that identifies the database protocol to be used in building the connection string.
     */
    public static final String CONFIG_PROTOCOL = "protocol";

    /**
     * Key for additional connection properties in the form key=value;key=value.
     * Optional.
     */
    public static final String CONFIG_OPTION = "option";

    /** Key for the number of seconds between query invocations. */
    public static final String CONFIG_SLEEP_BETWEEN_QUERIES = "sleepBetweenQueries";

    /** Key for the query that checks whether new rows are available before the main query is run */
    public static final String CONFIG_PREQUERY_CHECK = "preQueryCheck";
    /** Key for the query to be issued */
    public static final String CONFIG_QUERYSTRING = "queryString";

    /** Key for the jdbc driver class */
    public static final String CONFIG_REPOSITORY_CLASS = "repositoryDriverClass";
    /** Key for the starting ID for the last record processed */
    public static final String CONFIG_STARTINGID = "idStartPoint";
    /** Key for the column number in the query of the ID column */
    public static final String CONFIG_IDCOLUMN = "idColumnNumber";

    private static String LOGLINE_SEPARATOR = "\t";
    private static String LOGLINE_SEPARATOR_REPLACEMENT = " ";

    protected SimplePropertyMap _config;
    protected Udl _udl_config;
    protected Thread _thread = null;
    protected String _toolId = null;
    protected String _readerName = null;
    protected int _sleepTime = 0;

    protected String _repository_name;
    protected String _instance_name;
    protected String _computer_name;
    protected String _localhost_ip;
    protected String _username;
    protected String _password;
    protected int _port;
    protected String _protocol;
    protected String _option;
    protected String _repository_class;
    protected String _querystring;
    protected String _prequerycheck;
    protected long _startingDate;
    protected long _currentID = -1;
    protected int _idColumn = 1;
    protected Connection _dbConnection = null;
    protected PreparedStatement _prestmt = null;
    protected PreparedStatement _precheck_prestmt = null;
    protected Date _sqldate = null;
    protected boolean _running = false;
    private String _patternToolId = null;
    protected DataHandler _rawDataHandler = IFastCenter.NOP_DATA_HANDLER;
    protected boolean _sendAlert = true;

    public static CvsInfo VERSION = new CvsInfo("$Id: DatabaseAVGSQLSvrReader.java 23872 2011-03-14 18:39:19Z builder $");
    // the associated fastcenter
    protected IFastCenter fastcenter;

    /**
     * Sets reference to the FAST Center that supports data handling for the reader.
     *
     * @param fastcenter
     *            IFastCenter implementation from which FastReaders get their DataHandlers
     * @return returns true
     */
    public boolean setFastCenter(final IFastCenter fastcenter) {
        this.fastcenter = fastcenter;
        return true;
    }

    public void run() {
        try {
            _running = true;
            boolean queryran = false;

            // record the id column in the udl
            if (_udl_config.getAttribute(CONFIG_IDCOLUMN) != null) {
                _udl_config.getAttribute(CONFIG_IDCOLUMN).setData(_idColumn);
            } else {
                _udl_config.addAttribute(CONFIG_IDCOLUMN, _idColumn);
            }

            // The loop ends when stopReading clears _thread, or when a new thread replaces it; the
            // current pass then finishes its query and sleep first.
            while (Thread.currentThread() == _thread) {
                queryran = false;
                try {
                    // A query attempt that returns false, or throws, leads to a reconnect and one
                    // more attempt; a failed pass may therefore reconnect twice before giving up
                    // until the next pass.
                    if (_dbConnection != null && !_dbConnection.isClosed()) {
                        queryran = queryRepository();
                    } else if (initializeDatabaseConnection()) {
                        queryran = queryRepository();
                    } // else we were unable to open the connection
                }
                catch (final SQLException sqlexc) {
                    Log.event_debug(this, sqlexc);
                    if (initializeDatabaseConnection()) {
                        queryran = queryRepository();
                    } // else we were unable to open the connection
                }

                if (!queryran) {
                    if (initializeDatabaseConnection()) {
                        queryran = queryRepository();
                    } // else we were unable to open the connection
                }

                if (queryran) {
                    // if the query ran update
                    _startingDate = System.currentTimeMillis();
                    // Persisting the id in the stored configuration lets a later setConfiguration,
                    // including the one in startReading, resume from this id rather than from the
                    // original start point.
                    if (_udl_config.getAttribute(CONFIG_STARTINGID) != null) {
                        _udl_config.getAttribute(CONFIG_STARTINGID).setData(_currentID);
                    } else {
                        _udl_config.addAttribute(CONFIG_STARTINGID, _currentID);
                    }

                    Log.task_debug(this, _toolId, " had successful query");
                } else {
                    Log.task_debug(this, _toolId, " had unsuccessful query");
                }

                // The connection is closed after every pass, so each pass opens a new one through
                // initializeDatabaseConnection.
                closeDatabaseConnection();
                try {
                    Thread.sleep(_sleepTime);
                }
                catch (final InterruptedException e) {
                    Log.err(this, "Exception in the run method's sleep");
                    Log.event_debug(this, e);
                }
            }
        }
        finally {
            // Runs on any exit, including unchecked exceptions, so the fast center always learns
            // the tool stopped.
            _running = false;
            fastcenter.toolStopped(_readerName);
        }
    }

    /**
     * Indicates whether this reader is active.
     *
     * @return true, if reader is running
     */
    public boolean isRunning() {
        return _thread != null;
    }

    /**
     * Query the repository.
     *
     * @return true, if the query was successful
     */
    private boolean queryRepository() {
        boolean success = false;

        try {
            setPreQueryData(_currentID);

            // debugging
            if (Log.test(this, 9)) {
                Log._9_task_debug(this, "pre query string: " + _prequerycheck);
            }

            // A skipped query still counts as success, so the loop saves the id and time just as
            // after a real query.
            if (!checkPreQuerySize()) {
                Log._8_mode_debug(this, "result size had not increased, skipped the query");
                return true;
            }

            setQueryData();

            final ResultSet rs = _prestmt.executeQuery();

            // Do not close this result set it is the only way for the rows to be consumed
            success = consumeQueryResults(rs);
        }
        catch (final SQLException sqlexc) {
            Log.err(this, _toolId, " failed to perform query.");
            Log.event_debug(this, sqlexc);
            return false;
        }

        return success;
    }

    /**
     * Sets preQuery data .
     *
     * @param colId
     *            the column identifier
     *
     * @throws SQLException
     *             if set preQuery fails
     */
    protected void setPreQueryData(final long colId) throws SQLException {
        // The pre-check is rebuilt by text substitution of every "?" with the current id rather
        // than bound as a parameter, so each call prepares a fresh statement. clearParameters is
        // called on the statement being replaced, which initializePreparedStatement must have
        // created first.
        final String s = _prequerycheck.replace("?", Long.toString(colId));
        _precheck_prestmt.clearParameters();
        _precheck_prestmt = _dbConnection.prepareStatement(s);
    }

    /**
     * Sets the query data.
     *
     * @throws SQLException
     */
    protected void setQueryData() throws SQLException {
        // The main query must have exactly one parameter, at position 1, and it receives the last
        // id seen; e.g. with _currentID 500 the query fetches rows after id 500 if written as "id
        // > ?".
        _prestmt.setLong(1, _currentID);
    }

    /**
     * Consume the rows returned by the query.
     *
     * @param rs
     *            ResultSet returned by the query.
     * @return true, if the query results are consumed without error.
     */
    private boolean consumeQueryResults(final ResultSet rs) {
        int numberoffailedrows = 0;
        int numberofsuccessfulrows = 0;

        int numberofcolumns = 0;

        try {

            numberofcolumns = rs.getMetaData().getColumnCount();
            final StringBuffer row = new StringBuffer();

            while (rs != null && rs.next()) {
                try {

                    final long currentTime = System.currentTimeMillis();
                    makeResultLogline(rs, numberofcolumns, row, currentTime);

                    _rawDataHandler.send(row);
                    if (_sendAlert) {
                        fastcenter.processToolData(_patternToolId, _readerName, row.toString());
                    }

                    numberofsuccessfulrows++;
                }
                catch (final SQLException sqlexc) {
                    numberoffailedrows++;
                    Log.message_debug(this, new Object[] {sqlexc});
                }

            } // end of while loop

        }
        catch (final SQLException sqlexc) {
            Log.err(this, new Object[] {"Failed to consume some or all rows of from query."});
            Log.message_debug(this, sqlexc);
            // Rows already sent before a mid-stream failure count as success, so the id they
            // advanced is kept.
            if (numberofsuccessfulrows == 0) {
                return false;
            }
        }

        if (numberoffailedrows > 0) {
            Log.err(this, numberoffailedrows, " failed row(s) were not sent as alerts.");
            final int totalrows = numberofsuccessfulrows + numberoffailedrows;
            fastcenter.postError(_toolId, numberoffailedrows + " of " + totalrows + " failed row(s) were not sent as alerts.", null, false);
        }

        return true;
    }

    /**
     * Make a tab delimited string from the columns in the result set.
     *
     * @param rs
     *            the rs
     * @param numberofcolumns
     *            the numberofcolumns
     * @param row
     *            a string buffer that will contain the tab delimited string.
     * @param currentTime
     *            the current time
     *
     * @throws SQLException
     *             if unable to build the string, unable to retrieve a column.
     */
    private void makeResultLogline(final ResultSet rs,
            final int numberofcolumns,
            final StringBuffer row,
            final long currentTime)
            throws SQLException {
        // The buffer is reused across rows; clearing it first keeps earlier row text out of the
        // new line.
        row.delete(0, row.length());
        row.append(currentTime);
        row.append(LOGLINE_SEPARATOR);
        // Check if querying localhost
        if (_computer_name.equalsIgnoreCase("localhost") || _computer_name.equalsIgnoreCase("127.0.0.1")) {
            row.append(_localhost_ip);
        } else {
            row.append(_computer_name);
        }
        row.append(LOGLINE_SEPARATOR);

        for (int inc = 1; inc <= numberofcolumns; inc++) {

            if (inc != _idColumn) {
                final String sCol = rs.getString(inc);
                if (sCol != null) {
                    // Tabs inside column values become spaces so that the tab-separated line keeps
                    // one field per column.
                    row.append(sCol.replaceAll(LOGLINE_SEPARATOR, LOGLINE_SEPARATOR_REPLACEMENT));
                } else {
                    row.append(sCol);
                }
                // When the id column is the last column, the previous column has already added a
                // separator, so the line ends with a trailing tab.
                if (inc != numberofcolumns) {
                    row.append(LOGLINE_SEPARATOR);
                }
            } else {
                // The id column is never copied into the line; its value becomes the new
                // high-water mark, so after the last row _currentID holds the id of the final row
                // returned, assuming rows arrive in ascending id order.
                _currentID = rs.getLong(_idColumn);
            }
        }
    }

    /**
     * Use the passed in Udl as the configuration for this DatabaseReader. This reader needs: - password - port - protocol - username - sleepBetweenQueries - repositoryName -
     * computerName - instanceName - queryString - repositoryDriverClass - idStartPoint - idColumnNumber
     *
     * <p>Returns false if: the configuration is null, a required piece of information is not found in the Udl.
     *
     * <p>This method may not be called if DatabaseReader is active, meaning that isRunning() must return false when this is called to be successful.
     *
     * @param config
     *            a valid configuration. Specifically a null configuration is not allowed.
     * @return boolean, true for a successful configuration, false otherwise.
     */
    public boolean setConfiguration(final Udl config) {
        if (_thread != null) {
            return false;
        } // this is the ts.isRunning() method in concrete parlance

        if (config == null) {
            ErrorCenter.getInstance().postError(new NullPointerException("Parameter 1 (Udl config) is null"));
            return false;
        } else {
            // The configuration is cloned so later changes by the caller do not affect this
            // reader, and the run loop's attribute updates stay private.
            _udl_config = config.clone();
            _config = new SimplePropertyMap(new HashMap());
            UdlMap.putAll(_config, _udl_config);
        }

        _toolId = _config.getProperty("toolId");
        if (_toolId == null || _toolId.length() == 0) {
            ErrorCenter.getInstance().postError("toolId is null or zero length: " + _toolId);
            return false;
        } else {
            _patternToolId = _config.getProperty("patternToolId", _toolId);
        }

        _readerName = _config.getProperty("readerName");
        if (_readerName == null || _readerName.length() == 0) {
            ErrorCenter.getInstance().postError("readerName is null or zero length: " + _readerName);
            return false;
        }

        // optional
        _sleepTime = _config.getPropertyInt(CONFIG_SLEEP_BETWEEN_QUERIES, 1) * 1000;
        if (_sleepTime < 1000) {
            ErrorCenter.getInstance().postError("logInterval out of range: " + _sleepTime);
            return false;
        }

        try {
            // Resolved once here and written in place of a loopback computer name in each output
            // line.
            _localhost_ip = InetAddress.getLocalHost().getHostName();
        }
        catch (final Exception e) {
            _localhost_ip = "localhost";
        }
        _computer_name = _config.getProperty(CONFIG_COMPUTER_NAME, _localhost_ip);
        _password = _config.getProperty(CONFIG_PASSWORD, "");
        _port = _config.getPropertyInt(CONFIG_PORT, 0);
        _protocol = _config.getProperty(CONFIG_PROTOCOL, "");
        // AKA database catalog
        _repository_name = _config.getProperty(CONFIG_REPOSITORY_NAME, "");
        // optional, used by some jdbc drivers AKA database instance name
        _instance_name = _config.getProperty(CONFIG_INSTANCE_NAME, "");
        // AKA database driver name
        _repository_class = _config.getProperty(CONFIG_REPOSITORY_CLASS, "");
        // AKA database user
        _username = _config.getProperty(CONFIG_USERNAME, "");
        // optional additional connection properties
        _option = _config.getProperty(CONFIG_OPTION, "");
        // query to be run
        _querystring = _config.getProperty(CONFIG_QUERYSTRING, "");

        // query to run to get the size of the result of the update query
        _prequerycheck = buildPreCheckQueryString(_config.getProperty(CONFIG_PREQUERY_CHECK, ""));

        // the maximum ID used so far
        _currentID = Long.parseLong(_config.getProperty(CONFIG_STARTINGID));

        // column number of the unique column
        _idColumn = Integer.parseInt(_config.getProperty(CONFIG_IDCOLUMN));

        // verify we have the required information
        if (_protocol.equals("") || _port == 0) {
            ErrorCenter.getInstance().postError("Missing Database protocol or invalid database port in tool configuration");
            return false;
        }

        _rawDataHandler = fastcenter.getDataHandler(_config);
        // Rows are forwarded as tool data only when readerOutput contains "Alert"; the raw data
        // handler always receives them.
        _sendAlert = _config.getProperty("readerOutput", "").indexOf("Alert") >= 0;

        if (Log.test(this, 7)) {
            Log.debug(this,
                    "repositoryName: ", _repository_name,
                    "instanceName: ", _instance_name,
                    " repositoryclass: ", _repository_class,
                    " username: ", _username,
                    " password: ", "********",
                    " computerName: ", _computer_name,
                    " port: ", _port,
                    " protocol: ", _protocol,
                    " sleeptime: ", _sleepTime);

            Log.debug(this, "querystring: ", _querystring);
        }

        return true;
    }

    /**
     * Build pre query check query string string.
     *
     * @param basePreCheckQueryString
     *            the base pre check query string
     * @return the string
     */
    protected String buildPreCheckQueryString(final String basePreCheckQueryString) {
        // Overridable hook; the base reader uses the configured text unchanged.
        return basePreCheckQueryString;
    }

    /**
     * Starts the thread if it is not running and the initial configuration has been set.
     *
     * <p>Returns true if configuration set correctly and the database connection is available.
     *
     * @return true if configuration is set up correctly and the database connection is available.
     */
    public boolean startReading() {
        // The stored configuration is re-read so start always uses the latest values, including
        // the id saved by the run loop.
        if (!setConfiguration(_udl_config)) {
            setIsReading(false);
            return false;
        }

        if (!initializeDatabaseConnection()) {
            setIsReading(false);
            return false;
        }

        printDatabaseInfo();

        try {
            _rawDataHandler.startReading(null);
        }
        catch (final IllegalArgumentException e) {
            Log.err(this, e);
            setIsReading(false);
            return false;
        }
        catch (final IOException e) {
            Log.err(this, e);
            setIsReading(false);
            return false;
        }

        _thread = new Thread(this, _toolId + "-" + _readerName);
        _thread.start();
        setIsReading(true);
        Log.info(this, "startReading return value: ", true);
        return true;
    }

    /**
     * Stop the Reader.
     *
     * @param unloadReader
     *            a flag indicating the readers resources should be released
     * @return always true.
     */
	public boolean stopReading(boolean unloadReader) {

        if (unloadReader) {
            // wipe out internal udl reference in case it gets referenced by this classes' methods.
            _udl_config = new Udl("ReaderConfiguration");
            _config = null;
        }

        // stop the data handler
        _rawDataHandler.stopReading();

        // Clearing the thread ends the run loop after its current pass.
        _thread = null;
        return true;
    }

    /**
     * Attempts to close the database connection, returns true if connection closed or was never open.
     *
     * @return true, if the database connection is closes or was never open.
     */
    private boolean closeDatabaseConnection() {
        try {

            if (_dbConnection != null && !_dbConnection.isClosed()) {
                _dbConnection.close();
            }

        }
        catch (final SQLException sqlexc) {
            Log.err(this, _toolId, " could not close database connection stopping reader any way.");
            Log.event_debug(this, sqlexc);
            return false;
        }
        Log.event_debug(this, _toolId, " has closed the database connection.");
        return true;
    }

    /**
     * Opens the database connection and initializes the prepared statements to be used to perform the queries.
     *
     * @return true, if the database is connected and the statements were created.
     */
    private boolean initializeDatabaseConnection() {

        if (!checkForDriver()) {
            ErrorCenter.getInstance().postError("repositoryDriverClass is not found for " + _toolId + ": "
                    + _repository_class);
            return false;
        }

        try {

            if (_dbConnection != null && !_dbConnection.isClosed()) {
                _dbConnection.close();
                _prestmt = null;
            }

        }
        catch (final SQLException sqlexc) {
            Log.exception(getModule(), sqlexc);
            _dbConnection = null;
            _prestmt = null;
        }

        // Host and port go in the URL; the instance and database go as connection properties
        // instead.
        final String url = new String("jdbc:" + _protocol + "://" + _computer_name + ":" + _port);

        try {
            final Properties info = new Properties();
            info.setProperty("User", _username);
            info.setProperty("Password", _password);
            if (_instance_name.length() == 0) {
                info.setProperty("Server", _computer_name);
            } else {
                // A named instance is passed as computer\instance in the Server property.
                info.setProperty("Server", _computer_name + "\\" + _instance_name);
            }
            info.setProperty("Database", _repository_name);

            // add optional connection parameters
            if (_option.length() != 0) {
                final StringTokenizer st = new StringTokenizer(_option, ";");

                while (st.hasMoreTokens()) {
                    // Each option must be key=value; a token without "=" throws when the value is
                    // read.
                    final StringTokenizer kv = new StringTokenizer(st.nextToken(), "=");
                    info.setProperty(kv.nextToken(), kv.nextToken());
                }
            }

            _dbConnection = DriverManager.getConnection(url, info);
            // Cursors close at commit, so the result set is only valid until the connection
            // commits or closes.
            _dbConnection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        }
        catch (final SQLException sqlexc) {
            Log.info(this, "Database Connection Url: ", url);
            Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to connect to database with : " + url);
            return false;
        }

        if (Log.test(this, 7)) {
            printDatabaseInfo();
        }

        if (Log.test(this, 11)) {
            Log.event_debug(this, "Database Connection Url: ", url);
            Log.event_debug(this, "PreparedStatement: ", _querystring);
        }

        return initializePreparedStatement();
    }

    /**
     * Prints supplementary database information.
     */
    private void printDatabaseInfo() {
        try {
            final DatabaseMetaData dmd = _dbConnection.getMetaData();
            if (Log.test(this, 7)) {
                Log.debug(this,
                        "JDBC name: ",
                        dmd.getDriverName(),
                        " JDBC version: ",
                        dmd.getDriverVersion(),
                        " Database product name: ",
                        dmd.getDatabaseProductName(),
                        " Database product version: ",
                        dmd.getDatabaseProductVersion());
            }
        }
        catch (final SQLException sqlexc) {
            Log.debug(this, new Object[] {"Exception in getting driver and product info"});
            Log.event_debug(this, sqlexc);
        }
    }

    /**
     * Initializes the prepared statement to query the repository.
     *
     * @return true, if successful
     */
    private boolean initializePreparedStatement() {

        try {
            // The pre-check is prepared first; if it fails the main statement is not prepared and
            // the connection is reported unusable.
            _precheck_prestmt = _dbConnection.prepareStatement(_prequerycheck);
        }
        catch (final SQLException sqlexc) {
            Log.info(this, "Generation of pre query check prepared statement failed, ", _prequerycheck);
            Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to generate a database pre query check query statement.");
            return false;
        }

        try {
            _prestmt = _dbConnection.prepareStatement(_querystring);
            return true;
        }
        catch (final SQLException sqlexc) {
            Log.info(this, "Generation of prepared statement failed, ", _querystring);
            Log.exception(getModule(), sqlexc);
            ErrorCenter.getInstance().postError("Failed to generate a database query statement.");
        }
        return false;
    }

    /**
     * Check if the driver is present.
     *
     * @return true if the driver is found.
     */
    private boolean checkForDriver() {
        try {
            Class.forName(_repository_class);
            return true;
        }
        catch (final ClassNotFoundException e) {
            if (Log.test(this, 7)) {
                Log.debug(this, "Driver not found: ", _repository_class);
            }
            return false;
        }
    }

    /**
     * Checks whether the pre check query reports more rows than the current id.
     *
     * @return true, if the pre check result exceeds the current id or the pre check returned no row.
     */
    private boolean checkPreQuerySize() {

        try {
            final ResultSet rs = _precheck_prestmt.executeQuery();
            if (rs == null) {
                return false;
            }

            // An empty pre-check result is treated as "new data may exist" so the main query still
            // runs.
            if (!rs.next()) {
                return true;
            }

            final int size = rs.getInt(1);
            if (Log.test(this, 8)) {
                Log._8_mode_debug(this, "checkPreQuerySize: ", size);
            }

            // A count above the last seen id means new rows exist. On the first pass (_currentID
            // is -1) the count is adopted as the starting id and false is returned, so existing
            // rows are skipped and only rows added later are read.
            if (size > _currentID && _currentID != -1) {
                return true;
            } else if (_currentID == -1 && size > 0) {
                _currentID = size;
            }

        }
        catch (final SQLException sqlexc) {
            Log.err(this, "check for query size failed");
            Log.event_debug(this, sqlexc);
        }

        // Reached on a failed pre-check as well as on no growth; queryRepository then reports
        // success without querying, so run() still advances the stored start id.
        return false;
    }

    /**
     * Sets the isReading value in the udl to be correct.
     *
     * @param value
     *            a boolean indicating if this Reader is running
     */
    private void setIsReading(final boolean value) {
        if (_udl_config.getAttribute("isReading") != null) {
            _udl_config.getAttribute("isReading").setData(value);
        } else {
            _udl_config.addAttribute("isReading", value);
        }
    }

    /**
     * Gets the current configuration for the DatabaseReader.
     *
     * @return a clone of the current internal configuration.
     */
    public Udl getConfiguration() {
        setIsReading(_thread != null);
        return _udl_config.clone();
    }

    /**
     * returns the DatabaseAVGSQLSRvReader's tool ID.
     *
     * @return the tool id
     */
    public String getToolId() {
        return _toolId;
    }

    public String getPatternToolId() {
        return _patternToolId;
    }

    /**
     * Get DatbaseReader's debugging moduel using reader's name.
     *
     * @return the name of this DatabaseReader module.
     */
    private String getModule() {
        return "FAST:" + _readerName;
    }

    /**
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * @see com.zenrator.util.CvsVersionInterface#module()
     */
    public String module() {
        return "DatabaseReader";
    }
}

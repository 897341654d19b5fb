/*
 * Polls a database table on a timer for new event rows keyed by an InsertDate timestamp. It sends
 * each row as one separator-joined log line to the raw data handler and, when alerts are enabled,
 * as alert data. Each pass of run opens a JDBC connection from a URL built per protocol, prepares
 * a count pre-check and the main query, runs queryRepository, then closes the connection and
 * sleeps. queryRepository reads batches starting at _startingDate, picks a timestamp cutoff from
 * the first and last rows, hands rows older than the cutoff to consumeQueryResults and saves the
 * cutoff as the next start. For event-type 7 rows the XML column is parsed by the inner handler,
 * whose results overwrite selected columns.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VipreReader extends DatabaseIndexedTimeBasedReader implements CvsVersionInterface
{
	/**
	 * Configuration property names for the 1-based column positions that setConfiguration reads.
	 */
	public static final String CONFIG_EVENTTYPE = "eventType";
	public static final String CONFIG_TYPEDESC = "typeDesc";
	public static final String CONFIG_EVENTXML = "eventXml";
	public static final String CONFIG_THREATNAME = "threatName";
	public static final String CONFIG_DATA = "data";
	public static final String CONFIG_MOREINFO = "moreInfo";
	/**
	 * Event-type cell text that marks a row whose XML column is parsed for extra fields.
	 */
	public static final String PROCESS_EVENTXML = "7";
	public static final String SAX_APEVENT = "APEvent";
	public static final String SAX_FILEMONITOR = "FileMonitor";
	public static final String SAX_PRODUCTNAME = "ProductName";
	public static final String SAX_FILEPATH = "FilePath";
	public static final String SAX_DESCRIPTION = "Description";
	public static final String SAX_FINALDISPOSITIONINFO = "FinalDispositionInfo";
	public static final String SAX_QID = "QID";
	public static final String TIMESTAMP_FIELD = "InsertDate";
	
	/**
	 * Regex character class; each newline, carriage return or tab in a cell is replaced so that
	 * one row stays one log line.
	 */
	public static final String LOGLINE_ILLEGALS = "[\n\r\t]";
	private static final String JDBC = "jdbc:";
	private static final String COLON_SLASH_SLASH = "://";
	private static final String COLON = ":";
	private static final String MYSQL = "mysql";
	private static final String SQL_SERVER = "sqlserver";
	private static final String ORACLE = "oracle";
	private static final String SLASH = "/";
    private static final String DATABASE_NAME = ";DatabaseName=";
    /**
     * 1-based result column positions, matching JDBC numbering and the fields array in
     * consumeQueryResults; setConfiguration may override these defaults.
     */
    private int _eventType = 3;
    private int _typeDesc = 4;
    private int _eventXml = 22;
    private int _threatName = 24;
    private int _data = 29;
    private int _moreInfo = 36;
    /**
     * Set when a batch's first and last rows share one timestamp and the batch was deferred, so
     * the next such batch is consumed with a widened cutoff instead of being deferred again.
     */
    private boolean ignoreFirstRowLastRowSameTime = false;
    /**
     * Written by ProcessingHandler during a parse, reset before each parse and read right after
     * it.
     */
    protected boolean bQuarantined = false;
    protected String _xmlThreatName = "";
    protected String _xmlData = "";
    protected String _xmlMoreInfo = "";
	
	
    /**
     * The superclass loads the configuration first, then the column positions come from _config,
     * falling back to the same defaults as the field initializers.
     */
    public boolean setConfiguration(Udl config)
    {
        boolean bResult = super.setConfiguration(config);
        _eventType = _config.getPropertyInt(CONFIG_EVENTTYPE, 3);
        _typeDesc = _config.getPropertyInt(CONFIG_TYPEDESC, 4);
        _eventXml = _config.getPropertyInt(CONFIG_EVENTXML, 22);
        _threatName = _config.getPropertyInt(CONFIG_THREATNAME, 24);
        _data = _config.getPropertyInt(CONFIG_DATA, 29);
        _moreInfo = _config.getPropertyInt(CONFIG_MOREINFO, 36);
        return bResult;
    }
    
 	/**
 	 * Milliseconds since the epoch from the InsertDate column of the current row.
 	 */
 	protected long getTimeStamp(ResultSet rs)
		throws NumberFormatException, SQLException
	{
		Timestamp date = rs.getTimestamp(TIMESTAMP_FIELD);
		return date.getTime();
	}
 	
 	/**
 	 * Binds the date as parameter 1, so the pre-check query text must take its start timestamp as
 	 * its first parameter.
 	 */
 	protected void setPreQueryData(long date)
 		throws SQLException
 	{
 		Timestamp ts = new Timestamp(date);
 	
 		_precheck_prestmt.setTimestamp(1,ts);
 	}

 	/**
 	 * Same binding for the main query, which is bound again with the new start before each batch.
 	 */
 	protected void setQueryData(long date)
 		throws SQLException
 	{
 		Timestamp ts = new Timestamp(date);
 	
 		_prestmt.setTimestamp(1,ts);
 	}
 	
    /**
     * Returns false, after posting an error, if the driver class cannot be loaded, the connection
     * fails or either statement cannot be prepared; an open connection is closed first so each
     * call starts from a fresh one.
     */
    private boolean initializeDatabaseConnection()
    {
    	if(!checkForDriver())
    	{
    		ErrorCenter.getInstance().postError("repositoryDriverClass is not found for " + _toolId + ": " + _repository_class);
    		return false;
    	}
	
	try
	{
	    if(_dbConnection != null && !_dbConnection.isClosed())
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
	
	String url = buildURLString(_protocol, _computer_name, 
		_port, _repository_name, _option);
	try
	{
	    _dbConnection = DriverManager.getConnection(url, _username, _password);
	}
	catch(SQLException sqlexc)
	{
        Log.info(this, "Failed to connect to database with Database Connection Url: ",
           url, "  Exception message: " + sqlexc.getMessage());
        ErrorCenter.getInstance().postError("Failed to connect to database with : " + url);
	    Log._8_mode_debug(this, sqlexc);
	    return false;
	}//try-catch
	// Driver and product details are logged only at debug level 8, and the URL and query texts
	// only at level 11.
	if(Log.test(this,8))
	    printDatabaseInfo();
	if(Log.test(this,11))
	{
        Log.event_debug(this, "Database Connection Url: ",url);
        Log.event_debug(this, "PreQueryCheckPreparedStatement: ", _prequerycheck);
	    Log.event_debug(this, "PreparedStatement: ", _querystring);
	}
	return initializePreparedStatement();
    }//initializeDatabaseConnection

    /**
     * The main query is scrollable because queryRepository jumps to the last row and then rewinds
     * with beforeFirst, which a forward-only result set does not allow. For sqlserver the
     * holdability argument is left out; other protocols ask for cursors closed at commit.
     */
    private boolean initializePreparedStatement()
    {
        try
	{
		_precheck_prestmt = _dbConnection.prepareStatement(_prequerycheck);
	}
	catch(SQLException sqlexc)
	{
		Log.info(this, "Generation of pre query check prepared statement failed, ", _prequerycheck);                          
		Log.exception(getModule(), sqlexc);
		ErrorCenter.getInstance().postError("Failed to generate a database pre query check query statement.");
	    	return false;
	}        
        
        
	try
	{
	    if(_protocol.equals(SQL_SERVER))
	    {
		_prestmt = _dbConnection.prepareStatement(_querystring,ResultSet.TYPE_SCROLL_INSENSITIVE,
							  ResultSet.CONCUR_READ_ONLY);
	    }
	    else
	    {
		_prestmt = _dbConnection.prepareStatement(_querystring,ResultSet.TYPE_SCROLL_INSENSITIVE,
							  ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);	    
	    }
	}
	catch(SQLException sqlexc)
	{
	    Log.info(this, "Generation of prepared statement failed, ", _querystring);
	    Log.exception(getModule(), sqlexc);
	    ErrorCenter.getInstance().postError("Failed to generate a database query statement.");
	    return false;
	}
	return true;
    }//done defining prepared statement for later query use

	private String getModule()
	{
		return "FAST:" + _readerName;
	}
	
    /**
     * Loading the class lets the driver register itself with DriverManager before getConnection is
     * called.
     */
    private boolean checkForDriver()
    {
	try
	{
	    //use for database driver instantiation/class registration
	    Class.forName(_repository_class); 
	}
	catch(ClassNotFoundException e)
	{
	    if(Log.test(this,8))
	    	Log._8_mode_debug(this,"Driver not found: ", _repository_class);
	    return false;
	}
	return true;
    }//done checking for database driver

    private void printDatabaseInfo()
    {
        try
	{
	    DatabaseMetaData dmd = _dbConnection.getMetaData();
	    if(Log.test(this,8))
	    	Log._8_mode_debug(this,
			"JDBC name: ",dmd.getDriverName(),
			" JDBC version: ",dmd.getDriverVersion(),
			" Database product name: ",dmd.getDatabaseProductName(),
			" Database product version: ",dmd.getDatabaseProductVersion());
	}catch (SQLException sqlexc)
	{
	    Log.debug(this, new Object[]{"Exception in getting driver and product info"});
	    Log.event_debug(this,sqlexc);
	}
    }//done with printDatabaseInfo


    
    /**
     * Loops while the running thread is still the reader's _thread; changing _thread ends the loop
     * after the current sleep. The finally block clears _running and reports the stop even when an
     * unchecked exception escapes.
     */
    public void run()
    {
	try
	{
	_running = true;

	boolean queryran = false;
	while (Thread.currentThread() == _thread)
	{
	    queryran = false;
	    try
	    {
	    	if(_dbConnection == null || _dbConnection.isClosed())
	    	{
		    if(initializeDatabaseConnection())
		    {
		        queryran = queryRepository();
		    }//if - reopened the database connection and prepared statement
	    	}
	    	else 
		    queryran = queryRepository();
	    }//try
	    catch (SQLException sqlexc)
	    {
		Log.event_debug(this, sqlexc);
		if(initializeDatabaseConnection())
		    queryran = queryRepository();
	    }
    	    // Runs whenever no attempt so far returned true, so after a thrown SQLException whose
    	    // retry also failed there is a third attempt on another fresh connection.
    	    if(!queryran)
	    {
		if(initializeDatabaseConnection())
	    	    queryran = queryRepository();
	    }
	    if (!queryran)
	    	Log.task_debug(this, _toolId, " an had unsuccessful query");
	    //Always close the database connection after each pass to reduce leakage.
	    closeDatabaseConnection();
	    try
	    {
	        // An interrupt is only logged; the loop condition alone decides whether to stop.
	        Thread.sleep(_sleepTime);
	    }//try
	    catch (InterruptedException e)
	    {
	        Log.err(this,"Exception in the run method's sleep");
	        Log.event_debug(this,e);
	    }//catch
	}//while
	} finally
	{
	    _running = false;
	    fastcenter.toolStopped(_readerName);
	}
    }

    /**
     * Returns false only when close throws; a null or already closed connection counts as closed.
     */
    private boolean closeDatabaseConnection()
    {
    	try
    	{
	    if (_dbConnection != null)
	    	if( !_dbConnection.isClosed())
		    _dbConnection.close();	
        }catch(SQLException sqlexc)
        {
        	Log.err(this, _toolId, " could not close database connection stopping reader any way.");
        	Log.event_debug(this, sqlexc);
        	return false;
        }
        Log.event_debug(this, _toolId, " has closed the database connection.");
        return true;
    }
    
	/**
	 * Query repository
	 *
	 * @return True if the query was successful, false otherwise.
	 */
	private boolean queryRepository()
	{
		// Works on a local copy of the start date, which is written back through
		// setNewStartingDate after each consumed batch.
		boolean success = false;
		long startingDate = _startingDate;
		try
		{
			setPreQueryData(startingDate);
			
	    	if(Log.test(this,9))
			{
				Log._9_task_debug(this,"Setting prequery data: " + startingDate);
				Log._9_task_debug(this,"pre query string: " + _prequerycheck);
			}
			// A pre-check reporting no rows ends the pass as a success without touching the start
			// date.
			if (!checkPreQuerySize())
			{
				Log._8_mode_debug(this,"result size had not increased, skipped the query");
				return true;
			}
			boolean moreRecords = true;
			do
			{
				setQueryData(startingDate);
				
		    	if(Log.test(this,9))
			   		Log._9_task_debug(this,"Setting query data: " + startingDate);
				ResultSet rs = _prestmt.executeQuery();
				// An empty batch ends the loop; if the very first batch is empty, success stays
				// false, which makes run reconnect and query again.
				if (!rs.next())
				{
					moreRecords = false;
				}
				else
				{
					long firstRowTimeStamp = getTimeStamp(rs);
					
					// Jumping to the last row needs the scrollable result set; getRow then gives
					// the batch size, e.g. 250 for a 250-row batch.
					rs.last();
					int lastRowNumber = rs.getRow();
					Log._9_task_debug(this,"last Row Number is: " + lastRowNumber);
					long lastRowTimeStamp = getTimeStamp(rs);
					
					Log._9_task_debug(this,"ftime: " + firstRowTimeStamp + " ltime" +  lastRowTimeStamp);
					long cutoff;
					// Example: first row at 1000 and last at 5000 gives cutoff 5000, so rows
					// stamped before 5000 are sent and rows at 5000 are left for the next query,
					// which is bound with 5000.
					if (firstRowTimeStamp < lastRowTimeStamp)
					{
						Log._9_task_debug(this,"firstRow ts is less than lastRowtimestamp");
						cutoff = lastRowTimeStamp;
						ignoreFirstRowLastRowSameTime = false;
					}
					else
					{
						// First and last rows share a timestamp, or the last is not later. A batch
						// larger than _queryLimit ends the pass as a success without consuming
						// rows or moving the start date.
						if (testForQueryLimit(lastRowNumber, lastRowTimeStamp))
						{
							success = true;
							break;
						}
						else if (ignoreFirstRowLastRowSameTime)
						{
							// Example: both rows at 1000 on the second such pass gives cutoff
							// 1100, so every row stamped 1000 is consumed and the start becomes
							// 1100.
							cutoff = incrementLastRowTS(lastRowTimeStamp);
							ignoreFirstRowLastRowSameTime = false;
						}
						else
						{
							// The first time a single-timestamp batch appears it is deferred one
							// pass and nothing is consumed.
							ignoreFirstRowLastRowSameTime = true;
							success = true;
							break;						
						}		
							
					}					
					// Rewinds so consumeQueryResults reads from the first row again.
					rs.beforeFirst();
					success = consumeQueryResults(rs, cutoff);
					if (!success)
						break;
					// The cutoff becomes the next start and is saved, so the next batch and later
					// restarts resume from it.
					startingDate = cutoff;
		    		setNewStartingDate(startingDate);	
				}	
			} while (moreRecords && !(Thread.currentThread() != _thread));
			
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, _toolId, " failed to perform query due to a SQLException.");
			Log.event_debug(this, sqlexc);
			return false;
		}
		catch (NumberFormatException nfe)
		{
			// A bad start date is moved forward by one millisecond and saved, so the next pass
			// does not fail on the same value.
			Log.err(this, _toolId, " failed to perform query due to a NumberFormatException on start date: ", startingDate);
			Log.event_debug(this, nfe);
			startingDate++;
			setNewStartingDate(startingDate);
			return false;
		}
		return success;
	}


	/**
	 * Adds 100 ms, e.g. 1000 becomes 1100, so rows stamped exactly at the shared timestamp fall
	 * below the cutoff and are consumed.
	 */
	protected long incrementLastRowTS(long lastRowTimeStamp)
	{
		//we need to add a little bit to the end to make sure we catch 
		//everything for the last set
		return lastRowTimeStamp + 100;
	}

	/**
	 * Strictly greater, so a batch of exactly _queryLimit rows is not treated as over the limit.
	 */
	protected boolean testForQueryLimit(int lastRowNumber, long lastRowTimeStamp)
	{
		return (lastRowNumber > _queryLimit);
	}

	/**
	 * Stores the start in memory and in the dateStartPoint attribute of _udl_config, creating the
	 * attribute on first use.
	 */
	private void setNewStartingDate(long newStartDate)
	{
		_startingDate = newStartDate;
			if (_udl_config.getAttribute("dateStartPoint") != null)
			{
				_udl_config.getAttribute("dateStartPoint").setData(_startingDate);
			}
			else
			{
				_udl_config.addAttribute("dateStartPoint", _startingDate);
			}
    		Log.task_debug(this, _toolId, " had successful query");	
	}


    /**
     * Returns false only when the first column of the first row is zero or negative; an empty
     * result or a failed pre-check returns true, so the main query still runs.
     */
    private boolean checkPreQuerySize()
    {
    	try
    	{
    		ResultSet rs = _precheck_prestmt.executeQuery();
		if (!rs.next())
				return true;
		else
		{
			int size = rs.getInt(1);
		if (Log.test(this, 8))
		{
				Log._8_mode_debug(this, "checkPreQuerySize: ", size);
		}
			if (size > 0)
		return true;
		else 
		return false;
		}
    	}		
		catch (SQLException sqlexc)
		{
			Log.err( this, "check for query size failed");
			Log.event_debug( this, sqlexc);
			return true;
		}	
    }//method checkPreQuerySize	
	
	
    private String buildURLString(String protocol,String computer_name,
				  int port,String repository_name,
				  String option)
    {
	StringBuilder s = new StringBuilder();
	//format:jdbc:protocol://computer-name:port#/data source name
	s.append(JDBC);
	s.append(protocol);
	if(protocol.equals(ORACLE))
	{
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
	}
	else
	{
	    	// Protocols other than mysql and sqlserver end after the port, with no database name.
	    	s.append(COLON_SLASH_SLASH);
	    	s.append(computer_name);
		s.append(COLON);
		s.append(port);
		if(protocol.equals(MYSQL))
		{
		    	s.append(SLASH);
		    	s.append(repository_name);
		}
		else if(protocol.equals(SQL_SERVER))
		{
		    	// The option text is appended verbatim, so it must carry its own leading semicolon
		    	// if it holds more properties.
		    	s.append(DATABASE_NAME);
		    	s.append(repository_name);
		    	s.append(option);
		}
	}//set string builder to URL string
	return s.toString();
    }

	/**
	 * Sends each row stamped before the cutoff, stopping at the first row at or past it. Returns
	 * false only when reading metadata or advancing the cursor throws; a row whose cells cannot be
	 * read is counted, skipped and reported after the loop, and the method still returns true.
	 */
	protected boolean consumeQueryResults(ResultSet rs, long cutoff)
	{
		int numberoffailedrows = 0;
		int numberofsuccessfulrows = 0;
		long time;
		int numberofcolumns = 0;
		try
		{	
			java.sql.ResultSetMetaData metadata = rs.getMetaData();
			numberofcolumns = metadata.getColumnCount();
			// Sized one larger so that an array index equals the 1-based column number; the
			// builders are reused for every row.
			StringBuilder[] fields = new StringBuilder[numberofcolumns+1];
			for(int inc=1;inc<=numberofcolumns;inc++)
				fields[inc] = new StringBuilder();
			while (rs.next())
			{
				try
				{
					time = getTimeStamp(rs);
					// Example: with cutoff 5000, a row stamped 4999 is sent and a row stamped 5000
					// ends the loop, leaving the rows after it unread.
					if (time >= cutoff)
						break;


					for(int inc=1;inc<=numberofcolumns;inc++)
					{
						fields[inc].setLength(0);
						fields[inc].append(getCell(rs,inc));
					}

					//pull in add'l data from EventXML
					if(fields[_eventType].toString().equals(PROCESS_EVENTXML))
					{
						try
						{
							// A cell whose text is "null" is not parsed and the row keeps its
							// columns as read.
							String s = fields[_eventXml].toString();
							if(!"null".equals(s))
							{
								// Java's UTF-16 encoder writes a byte-order mark, which lets the
								// parser detect the encoding of the byte stream.
								ByteArrayInputStream objBAInputStream = new ByteArrayInputStream(s.getBytes("UTF-16"));
								InputSource objInputSource = new InputSource(objBAInputStream);
								SAXParserFactory parserfactory = SAXParserFactory.newInstance();
								//do not resolve external entities from the stored event XML
								parserfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								parserfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						  		SAXParser parser = parserfactory.newSAXParser();
								ProcessingHandler processingHandler = new ProcessingHandler();
								// Reset before parsing so values from the previous row do not
								// carry over.
								_xmlThreatName = "";
								_xmlData = "";
								_xmlMoreInfo = "";
								bQuarantined = false;
								
								parser.parse(objInputSource, processingHandler);
								//overwrite existing fields
								if (bQuarantined)
								{
									fields[_typeDesc].setLength(0);
									fields[_typeDesc].append("Quarantine Event");
								}
								// A value is null when the FileMonitor element lacked that
								// attribute, keeping the column as read; if no FileMonitor element
								// occurs the values stay empty strings and the three columns are
								// blanked.
								if(_xmlThreatName != null)
								{
									fields[_threatName].setLength(0);
									fields[_threatName].append(_xmlThreatName);
								}
								if(_xmlData != null)
								{
									fields[_data].setLength(0);
									fields[_data].append(_xmlData);
								}
								if(_xmlMoreInfo != null)
								{
									fields[_moreInfo].setLength(0);
									fields[_moreInfo].append(_xmlMoreInfo);
								}
							}
						}
						catch(ParserConfigurationException pce){ Log.err(this,pce); }
						catch(SAXException saxe){ Log.err(this,saxe); }
						catch(IOException ioe){ Log.err(this,ioe); }
					}

					// The event-type and XML columns add neither text nor separator. Example with
					// 5 columns and event type 3: c1, separator, c2, separator, c4, separator, c5.
					StringBuilder row = new StringBuilder();
					for (int inc=1; inc<=numberofcolumns; inc++)
					{
						// A cell reading "null" is left out but its separator is still written, so
						// later columns keep their positions in the line.
						if (!fields[inc].toString().equals("null") && inc != _eventType && inc != _eventXml)
						{
							String sTmp = fields[inc].toString();
							sTmp = sTmp.replaceAll(LOGLINE_ILLEGALS, LOGLINE_SEPARATER_REPLACEMENT);
							fields[inc].setLength(0);
							fields[inc].append(resultCellProcessing(inc, sTmp));
								row.append(fields[inc].toString());
						}
						if (inc!=numberofcolumns && inc != _eventType && inc != _eventXml)
							row.append(LOGLINE_SEPARATOR);
					}
					// The row goes to the raw data handler first; the alert, when enabled, gets
					// the same text.
					_rawDataHandler.send(row);
					String completedRow = row.toString();
					if(Log.test(this,10))
						Log._A_message_debug(this, completedRow);
					if(_sendAlert)
						sendData(completedRow);
					numberofsuccessfulrows++;
				}
				catch (SQLException sqlexc)
				{
					//keep track of this postError at end of write
					numberoffailedrows++;
					Log.message_debug(this, new Object[]{sqlexc});
				}
			}
		}
		catch (SQLException sqlexc)
		{
			Log.err(this, new Object[]{"Failed to consume some or all rows of from query."});
			Log.message_debug(this, sqlexc);
			return false;
		}
		// Partial failures are reported once per batch; true is still returned, so the start date
		// moves past the failed rows.
		if (numberoffailedrows > 0)
		{
			Log.err(this,numberoffailedrows," failed row(s) were not sent as alerts." );
			int totalrows = numberofsuccessfulrows + numberoffailedrows;
			fastcenter.postError(_toolId, numberoffailedrows + " of " + totalrows + " failed row(s) were not sent as alerts.",null,false);
		}
		return true;
	}//method consumeQueryResults




  	public static CvsInfo VERSION = new CvsInfo("$Id: VipreReader.java 23872 2011-03-14 18:39:19Z jdoe $");
  	public CvsInfo version() {return VERSION;};  	
  	
    /**
     * SAX callbacks that write the outer reader's fields; elements are matched on their qualified
     * name.
     */
    private class ProcessingHandler extends DefaultHandler
    {
        private StringBuilder content = new StringBuilder();

        public void startElement(String namespaceUri, String localName, String name, Attributes attrib)
        {
			if (name.equals(SAX_FILEMONITOR))
			{
				// SAX getValue returns null for a missing attribute, which consumeQueryResults
				// treats as no override for that column.
				_xmlThreatName = attrib.getValue(SAX_PRODUCTNAME);
				_xmlData = attrib.getValue(SAX_FILEPATH);
				_xmlMoreInfo = attrib.getValue(SAX_DESCRIPTION);
				content.setLength(0);
			}
			if (name.equals(SAX_FINALDISPOSITIONINFO))
			{
				// Quarantined exactly when FinalDispositionInfo carries a QID attribute; a later
				// such element overrides an earlier one.
				bQuarantined = (attrib.getValue(SAX_QID) != null);
			}
        }

        /**
         * Text is gathered into content, which is cleared at each FileMonitor start and each
         * APEvent end.
         */
        public void characters(char[] buffer, int start, int length)
        {
	    	content.append(buffer, start, length);
        }

        public void endElement(String namespaceUri, String localName, String name)
        {
	    	if(name.equals(SAX_APEVENT))
				content.setLength(0);
        }
    }

}//class VipreReader

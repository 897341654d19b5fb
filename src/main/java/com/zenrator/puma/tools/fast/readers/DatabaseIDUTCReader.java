package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Same as DatabaseIDBasedReader, but the first column is read as a timestamp and written as
 * shifted epoch milliseconds in place of the send time.
 */
public class DatabaseIDUTCReader extends DatabaseIDBasedReader {

	public static CvsInfo VERSION = 
		new CvsInfo("$Id: DatabaseIDUTCReader.java 22734 2010-10-07 15:00:00Z devuser $");

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return "DatabaseReader";
	}
	
	/** Key to retrieve attribute from the UDL.*/
	public static final String CONFIG_USESUTC = "convertFromUTC";
	private static final String USE_DAYLIGHT_SAVINGS = "useDaylightSavings";
        
        /** Flag to indicate if the data started as UTC and needs to be converted into the local time-zone. Defaults to true.*/
        private boolean _isUTC = true;
	/** Flag to indicate if the Time Zone's daylight savings should be taken into account during the conversion out of UTC. Default is for this to be taken
	 into account.*/
	private boolean _useDaylightSavings = true;
	/** Used to retrieve the GMT offset and daylight savings time so that conversion can happen.*/
	private Calendar localCal = new GregorianCalendar();
	/** This is the time zone to use when converting the UTC time to the local time.*/
	private TimeZone tz = localCal.getTimeZone();
	
	public boolean setConfiguration(Udl config) {
        // The flags below are read from the caller's config even when the base validation failed.
        boolean retVal = super.setConfiguration(config);
        Udl udl = config.getAttribute(CONFIG_USESUTC);
        if (udl != null) {
    		_isUTC = udl.getDataAsBoolean();
        }
        udl = config.getAttribute(USE_DAYLIGHT_SAVINGS);
        if (udl != null) {
        	_useDaylightSavings = udl.getDataAsBoolean();
        }
		return retVal;
	}

    protected String readUdlAttribute(Udl config, String attribute) {
        if ((config == null) || (attribute == null)) {
            // A null argument gives null; an absent attribute gives "".
            return null;
        }
        Udl udl = config.getAttribute(attribute);
        if (udl != null) {
            return udl.getDataAsString();
        } else {
            return "";
        }
    }

	/**
	 * Send the data of the query out to the FastCenter for processing.
	 * @param rs
	 */
	protected boolean consumeQueryResults(ResultSet rs) {
		// Row format: the first column's shifted time, a tab, then the other non-id columns
		// separated by tabs.
		int numberoffailedrows = 0;
		int numberofsuccessfulrows = 0;
		int numberofcolumns = 0;
		try {
			numberofcolumns = rs.getMetaData()
			.getColumnCount();
			// Dump each row to the log, appending with a unique identifier
                        
			StringBuffer row = new StringBuffer();
			while (rs != null && rs.next()) {
				try {					
					// Setup the values in the row, entry 1 is delimited for proper parsing during processing.
					row.delete(0, row.length());
					for (int inc = 1; inc <= numberofcolumns; inc++) {
						if (inc != _idColumn) {
						    // Column 1 must be a timestamp unless it is the id column. A null
						    // value is counted as a failed row by the SQLException handler
						    // below.
						    if (inc == 1) {
                                Timestamp date = rs.getTimestamp(inc);
                                if (date == null) {
                                    throw new SQLException("Null timestamp in column 1.");
                                }
                                long dt = date.getTime();
                                if (_isUTC) {
                                	// Adds the zone's standard offset. For example, at UTC-5 the
                                	// offset is -18,000,000 ms, so 12:00 UTC becomes 07:00 local.
                                	dt = dt + tz.getRawOffset();
						        }
						        // The daylight saving shift is checked against the raw value and
						        // applied only when _isUTC is true. At UTC-5 in summer the result
						        // is -5h + 1h, giving 08:00.
						        if (_isUTC && tz.inDaylightTime(date) && _useDaylightSavings) {
						        	dt = dt +tz.getDSTSavings();
						        }
                                row.append(dt);
                                row.append(LOGLINE_SEPARATOR);
                    
                            }
                            else {
                                String sCol = rs.getString(inc);
                                if (sCol != null) {
                                    String sFinal = sCol
                                        .replaceAll(LOGLINE_ILLEGALS,
                                                    LOGLINE_SEPARATOR_REPLACEMENT);
                                    row.append(sFinal);
                                } else {
                                    row.append(sCol);
                                }
                                if (inc != numberofcolumns)
                                    row.append(LOGLINE_SEPARATOR);
                       
                            }
                            
						} else {
							_currentID = rs.getLong(_idColumn);
						}
					}
					// send 'row'
					_rawDataHandler.send(row);

					// send alert
        	            	 	if (_sendAlert) {
						fastcenter.processToolData(_patternToolId, _readerName, row.toString());
					}
			
					numberofsuccessfulrows++;
				} catch (SQLException sqlexc) {
					numberoffailedrows++;
					Log.message_debug(this, new Object[] { sqlexc });
				}
			}
		} catch (SQLException sqlexc) {
			Log.err(this, new Object[] { "Failed to consume some or all rows of from query." });
			Log.message_debug(this, sqlexc);
			if (numberofsuccessfulrows == 0) {
				return false;
			}
		}
		if (numberoffailedrows > 0) {
			Log.err(this, new Object[] { Integer.valueOf(numberoffailedrows), " failed row(s) were not sent as alerts." });
			int totalrows = numberofsuccessfulrows + numberoffailedrows;
			fastcenter.postError(_toolId, numberoffailedrows + " of " + totalrows + " failed row(s) were not sent as alerts.", null, false);
		}
		if (_udl_config.getAttribute("idStartPoint") != null) {
			_udl_config.getAttribute("idStartPoint").setData(_currentID);
		} else
			_udl_config.addAttribute(CONFIG_STARTINGID, _currentID);
		return true;
	}

}

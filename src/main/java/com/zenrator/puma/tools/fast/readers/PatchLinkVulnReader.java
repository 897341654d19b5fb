/*
 * Reads vulnerability scan rows from a database on top of DatabaseIndexedTimeBasedReader,
 * supplying its time handling: ResultScanDate gives each row's time, both the pre-check and main
 * statements take the start time as parameter 1, and the timestamp column is returned as epoch
 * milliseconds.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.Time;
import com.zenrator.util.logging.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

public class PatchLinkVulnReader extends DatabaseIndexedTimeBasedReader {

    public static CvsInfo VERSION = new CvsInfo("$Id: PatchLinkVulnReader.java 23861 2011-03-11 01:23:07Z jdoe $");

    public PatchLinkVulnReader() {
	timestampLocation = 1;
	try {
	    // Field initializers run before this body, so _hostAddress stays "" when the lookup fails.
	    _hostAddress = InetAddress.getLocalHost().getHostAddress();
	} catch (UnknownHostException e) {
	    Log.err(this, "Cannot get the host address, leaving the value empty");
	}
    }

    protected long getTimestamp() {
	return 1;
    }
    private static final String TIME_STAMP_FIELD = "ResultScanDate";
    private String _hostAddress = "";
    private long _lastRowTimeStamp = 0;

    public CvsInfo version() {
	return VERSION;
    }

    public String module() {
	return "PatchLinkVulnReader";
    }

    @Override
    protected long getTimeStamp(ResultSet rs) throws NumberFormatException, SQLException {
	Timestamp date = rs.getTimestamp(TIME_STAMP_FIELD);
	return date.getTime();
    }

    @Override
    protected void setPreQueryData(long date) throws SQLException {
	Timestamp ts = new Timestamp(date);
	_precheck_prestmt.setTimestamp(1, ts); // Start Date
    }

    @Override
    protected void setQueryData(long startingDate) throws SQLException {
	Timestamp ts = new Timestamp(startingDate);
	_prestmt.setTimestamp(1, ts); // Start Date
    }

    @Override
    protected String getCell(ResultSet rs, int column) throws SQLException {
	if (column == timestampLocation) {
	    Timestamp date = rs.getTimestamp(column);
	    // Milliseconds are scaled to nanoseconds for Time.toLocalTimeTimestamp, e.g. 1500 ms
	    // becomes 1,500,000,000 ns, and the millisecond value of its result is returned as decimal
	    // text.
	    long ts = TimeUnit.MILLISECONDS.toNanos(date.getTime());
	    date = Time.toLocalTimeTimestamp(0, "UTC", ts);
	    return String.valueOf(date.getTime());
	} else {
	    return rs.getString(column);
	}
    }

    @Override
    protected boolean testForQueryLimit(int lastRowNumber, long lastRowTimeStamp) {
	// Returns false when the last row's time equals the one seen on the previous call, and
	// otherwise records it; on the first call only a time of 0 matches.
	if (_lastRowTimeStamp==lastRowTimeStamp)
	    return false;
	_lastRowTimeStamp=lastRowTimeStamp;
	return true;
    }

    @Override
    protected long incrementLastRowTS(long lastRowTimeStamp) {
	// Steps one second forward, e.g. 5000 becomes 6000.
	return lastRowTimeStamp+1000;
    }
}

/*
 * Reads Oracle audit rows through the indexed time-based database reader base, supplying the
 * Oracle-specific parts. The configured view name, DBA_AUDIT_TRAIL by default, replaces REPOS_NAME
 * in both the main query and the pre-check query. The main query gets a start timestamp and a row
 * limit, and the pre-check gets only the timestamp. getTimeStamp reads the TIMESTAMP column by
 * name, column 1 is returned as epoch milliseconds, and the computer name is inserted after the
 * first cell.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.udl.Udl;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class Oracle9DBReader extends DatabaseIndexedTimeBasedReader {

    private static final String TIME_STAMP_FIELD = "TIMESTAMP";
    private Map<String, String> _addressCache = new HashMap<String, String>();

    public static CvsInfo VERSION = new CvsInfo(
            "$Id: Oracle9DBReader.java 23872 2011-03-14 18:39:19Z asmith $");

    private String _databaseView = null;

    public Oracle9DBReader() {
        super();

        // Marks column 1 as the timestamp column, which getCell converts to milliseconds.
        timestampLocation = 1;
    }

    @Override
    public CvsInfo version() {
        return (VERSION);
    }

    @Override
    public String module() {
        return ("Oracle9DBReader");
    }

    @Override
    public boolean setConfiguration(Udl newConfig) {
        // A null config keeps the view from the last call, while a config without databaseView
        // resets it to DBA_AUDIT_TRAIL instead of keeping the previous one.
        if (newConfig != null) {
            String databaseView = null;
            Udl temp = newConfig.getAttribute("databaseView");
            if (temp != null) {
                databaseView = temp.getDataAsString();
            }
            if (databaseView != null) {
                _databaseView = databaseView;
            }
            else {
                _databaseView = "DBA_AUDIT_TRAIL";
            }
        }
        boolean result = super.setConfiguration(newConfig);
        return (result);
    }

    @Override
    protected String buildQueryString(String baseQueryString) {
        // Every REPOS_NAME occurrence becomes the view name, so FROM REPOS_NAME becomes FROM
        // DBA_AUDIT_TRAIL. setConfiguration must run first, because String.replace throws
        // NullPointerException on a null replacement.
        baseQueryString = baseQueryString.replace("REPOS_NAME", _databaseView);
        return (baseQueryString);
    }

    @Override
    protected String buildPreCheckQueryString(String basePreCheckQueryString) {
        basePreCheckQueryString = basePreCheckQueryString.replace("REPOS_NAME",
                _databaseView);
        return (basePreCheckQueryString);
    }

    @Override
    protected void setQueryData(long date) throws SQLException {
        // Convert millis to SQL timestamp
        Timestamp d = new Timestamp(date);

        // Set query parameters
        _prestmt.setTimestamp(1, d);
        // The query text must have the start time as its first placeholder and the row limit as
        // its second.
        _prestmt.setInt(2, _queryLimit);
    }

    @Override
    protected void setPreQueryData(long date) throws SQLException {
        // Convert millis to SQL timestamp
        Timestamp d = new Timestamp(date);

        // Set query parameters
        _precheck_prestmt.setTimestamp(1, d);
    }

    @Override
    protected long getTimeStamp(ResultSet rs) throws NumberFormatException, SQLException {
        Timestamp date = rs.getTimestamp(TIME_STAMP_FIELD);

        return (date.getTime());
    }

    @Override
    protected String getCell(ResultSet rs, int column) throws SQLException {
        // Example: a timestamp one second after the epoch is returned as the text 1000.
        if (column == timestampLocation) {
            Timestamp date = rs.getTimestamp(column);
            return (String.valueOf(date.getTime()));
        }
        else {
            return (rs.getString(column));
        }
    }

    @Override
    protected String resultCellProcessing(int inc, String cell) {
        // For inc 1 the cell X becomes X, then LOGLINE_SEPARATOR, then _computer_name; every other
        // cell passes through unchanged.
        switch (inc) {
            case 1: // append the computer name after the first column
                return (cell + LOGLINE_SEPARATOR + _computer_name);

            default:
                break;
        }

        return (cell);
    }
}

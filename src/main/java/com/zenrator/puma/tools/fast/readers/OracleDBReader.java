/*
 * Reads Oracle audit rows through the indexed time-based database reader base. The databaseView
 * setting, DBA_AUDIT_TRAIL when absent, is substituted for REPOS_NAME in the main and pre-check
 * queries. The main query gets a start timestamp and a row limit, and the pre-check gets only the
 * timestamp. getTimeStamp reads the EXTENDED_TIMESTAMP column by name, column 1 is returned as
 * epoch milliseconds, and the computer name is inserted after the first cell of each row.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.udl.Udl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class OracleDBReader extends DatabaseIndexedTimeBasedReader {

    private static final String TIME_STAMP_FIELD = "EXTENDED_TIMESTAMP";
    private Map<String, String> _addressCache = new HashMap<String, String>();
    private String _databaseView = null;

    public static CvsInfo VERSION = new CvsInfo("$Id: OracleDBReader.java 23872 2011-03-14 18:39:19Z asmith $");

    public OracleDBReader() {
        super();

        // Column 1 is the timestamp column; getCell returns it as milliseconds rather than as
        // Oracle text.
        timestampLocation = 1;
    }

    @Override
    public CvsInfo version() {
        return (VERSION);
    }

    @Override
    public String module() {
        return ("OracleDBReader");
    }

    @Override
    public boolean setConfiguration(Udl newConfig) {
        boolean restartFastCenter = false;

        // A null config leaves the view unchanged, while a config lacking databaseView resets it
        // to DBA_AUDIT_TRAIL.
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

        restartFastCenter = super.setConfiguration(newConfig);

        return (restartFastCenter);
    }

    @Override
    protected String buildQueryString(String baseQueryString) {
        // Text replacement of every REPOS_NAME; it needs setConfiguration to have set
        // _databaseView, since String.replace throws on a null replacement.
        baseQueryString = baseQueryString.replace("REPOS_NAME", _databaseView);
        return (baseQueryString);
    }

    @Override
    protected String buildPreCheckQueryString(String basePreCheckQueryString) {
        basePreCheckQueryString = basePreCheckQueryString.replace("REPOS_NAME", _databaseView);
        return (basePreCheckQueryString);
    }

    @Override
    protected void setQueryData(long date) throws SQLException {
        // Convert millis to SQL timestamp
        Timestamp d = new Timestamp(date);

        // Set query parameters
        _prestmt.setTimestamp(1, d);
        // The start time binds to the first placeholder and the row limit to the second, so the
        // query text must list them in that order.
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
        java.sql.Timestamp date = rs.getTimestamp(TIME_STAMP_FIELD);

        return (date.getTime());
    }

    @Override
    protected String getCell(ResultSet rs, int column) throws SQLException {
        if (column == timestampLocation) {
            // Example: a timestamp two seconds after the epoch yields the text 2000.
            Timestamp date = rs.getTimestamp(column);
            return (String.valueOf(date.getTime()));
        }
        else {
            return (rs.getString(column));
        }
    }

    @Override
    protected String resultCellProcessing(int inc, String cell) {
        // Only the cell with inc 1 is extended, with LOGLINE_SEPARATOR and the computer name
        // appended; all other cells are returned as they are.
        switch (inc) {
            case 1: // append the computer name after the first column
                return (cell + LOGLINE_SEPARATOR + _computer_name);

            default:
                break;
        }

        return (cell);
    }
}

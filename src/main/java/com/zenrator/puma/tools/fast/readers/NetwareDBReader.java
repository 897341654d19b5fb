/*
 * Reads rows from a Netware audit database view in timestamp order, through the hooks a
 * DatabaseIndexedTimeBasedReader subclass overrides. setConfiguration picks the view name, and
 * validateDatabase makes sure the ServerTimestamp column is indexed, creating the index if the
 * check finds none. The query templates get their REPOS_NAME placeholder swapped for that view,
 * and the prepared statements are bound with a start time and row limit. Cells in the source IP
 * position are converted from a packed integer to dotted form, with results cached per raw value.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * The Netware DB Reader will look at an entire database VIEW compiled from a novell netware system and read in
 * rows based on their timestamps. It does check for the existance of an index on the ServerTimestamp.
 * </p>
 * 
 */
public class NetwareDBReader extends DatabaseIndexedTimeBasedReader
{

    private static final int CELL_SOURCE_IP = 2;
    private static final String DOT = ".";
    private static final String TIME_STAMP_FIELD = "ServerTimestamp";
    private static final String FIELD_NAME_IN_INDEX_LIST = "Column_name";
    private static final String TABLE_NAME_IN_INDEX_LIST = "Table";
    private static final String DATE_PAD = "000";

    private String _databaseView = null;
    /**
     * Keyed by the raw cell text, so each distinct integer is converted once; only successful
     * conversions are stored.
     */
    private Map<String, String> _addressCache = new HashMap<String, String>();

    public static CvsInfo VERSION = new CvsInfo("$Id: NetwareDBReader.java 23872 2011-03-14 18:39:19Z devuser $");

    public NetwareDBReader()
    {
        timestampLocation = 0;
    }

    @Override
    public CvsInfo version()
    {
        return VERSION;
    }

    @Override
    public String module()
    {
        return MODULE;
    }

    private static final String MODULE = "NetwareDBReader";

    @Override
    protected long getInitialStartingDateForNow()
    {
        // Current time in whole seconds, the same unit as ServerTimestamp values; for example
        // 1700000000123 ms becomes 1700000000.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    @Override
    public boolean setConfiguration(Udl newConfig)
    {
        // A null config leaves _databaseView untouched (null on a fresh reader) but is still
        // passed to the parent.
        if (newConfig != null)
        {
            Udl temp = newConfig.getAttribute("databaseView");
            String databaseView = null;
            if (temp != null)
            {
                databaseView = temp.getDataAsString();
            }
            if (databaseView != null)
            {
                _databaseView = databaseView;
            }
            else
            {
                // Used when the databaseView attribute is absent or has no string data.
                _databaseView = "naudit";
            }
        }
        return super.setConfiguration(newConfig);
    }

    @Override
    protected boolean validateDatabase()
    {
        if (!validateIndex())
        {
            ErrorCenter.getInstance().postError(
                    "Unable to determine if an index exists on: " + _databaseView + DOT + TIME_STAMP_FIELD);
            return false;
        }
        return true;
    }

    private boolean validateIndex()
    {
        // When the first check finds no index, one is created and the check is run again, so the
        // result reflects the database after creation.
        if (!checkForIndex(TIME_STAMP_FIELD) && createIndex(TIME_STAMP_FIELD))
        {
            return checkForIndex(TIME_STAMP_FIELD);
        }
        return true;
    }

    private boolean checkForIndex(String fieldName)
    {
        // Looking for an index
        // SHOW INDEX FROM _databaseView;
        // Look Through for an index on the given field

        Statement showIndexStatement = null;
        try
        {
            showIndexStatement = _dbConnection.createStatement();
            // Each row of SHOW INDEX describes one indexed column; a match needs both the column
            // name and the table name to equal the expected values.
            ResultSet set = showIndexStatement.executeQuery("SHOW INDEX FROM " + _databaseView + ";");
            while (set.next())
            {
                String fieldNameFromTable = set.getString(FIELD_NAME_IN_INDEX_LIST);
                if (fieldNameFromTable != null && fieldNameFromTable.equals(fieldName))
                {
                    // Check to see if the table is right
                    String tableNameFromTable = set.getString(TABLE_NAME_IN_INDEX_LIST);
                    if (tableNameFromTable != null && tableNameFromTable.equals(_databaseView))
                    {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException sqle)
        {
            Log._4_warning(this, "SQLException while checking for index: " + sqle);
            Log._3_err(this, sqle);
            return false;
        } finally
        {
            // Closing the statement also closes the ResultSet it produced.
            try
            {
                if (showIndexStatement != null)
                {
                    showIndexStatement.close();
                }
            } catch (SQLException sqle)
            {
                // Nothing we can do here but try to close it.
            }

        }
    }

    private boolean createIndex(String fieldName)
    {
        // CREATE INDEX <field>Index ON <view> (<field>);
        Statement createIndexStatement = null;
        try
        {
            createIndexStatement = _dbConnection.createStatement();
            // The index name is the field name plus "Index", e.g. ServerTimestampIndex on the
            // configured view.
            createIndexStatement.execute("CREATE INDEX " + fieldName + "Index ON " + _databaseView + " (" + fieldName
                    + ");");
            return true;
        } catch (SQLException sqle)
        {
            Log._4_warning(this, "SQLException while creating index: " + sqle);
            Log._3_err(this, sqle);
            return false;

        } finally
        {
            try
            {
                if (createIndexStatement != null)
                {
                    createIndexStatement.close();
                }
            } catch (SQLException sqle)
            {
                // Nothing we can do here but try to close it.
            }
        }
    }

    @Override
    protected String buildQueryString(String baseQueryString)
    {
        // String.replace swaps every occurrence of REPOS_NAME, so the template may name the view
        // more than once.
        baseQueryString = baseQueryString.replace("REPOS_NAME", _databaseView);
        return baseQueryString;
    }

    @Override
    protected String buildPreCheckQueryString(String basePreCheckQueryString)
    {
        basePreCheckQueryString = basePreCheckQueryString.replace("REPOS_NAME", _databaseView);
        return basePreCheckQueryString;
    }

    @Override
    protected void setQueryData(long date) throws SQLException
    {
        // Parameter 1 is the lower time bound and parameter 2 the row limit, so the query template
        // must place its placeholders in that order.
        _prestmt.setLong(1, date);
        _prestmt.setInt(2, _queryLimit);
    }

    @Override
    protected void setPreQueryData(long date) throws SQLException
    {
        // The pre-check query takes only the time bound.
        _precheck_prestmt.setLong(1, date);
    }

    @Override
    protected long getTimeStamp(ResultSet rs) throws NumberFormatException, SQLException
    {
        // The timestamp is read as text and parsed; a non-numeric value throws
        // NumberFormatException to the caller.
        String s = rs.getString(TIME_STAMP_FIELD);
        return Long.parseLong(s);
    }

    @Override
    protected String resultCellProcessing(int inc, String cell)
    {
        switch (inc)
        {
        case CELL_SOURCE_IP:
            // Check to see if this IP address is in our cache
            String result = _addressCache.get(cell);
            // A cache hit skips parsing and conversion.
            if (result != null)
            {
                return result;
            }
            try
            {
                int address = Integer.parseInt(cell);
                result = fixAddress(address);
                if (result != null)
                {
                    _addressCache.put(cell, result);
                }
                return result;
            } catch (NumberFormatException nfe)
            {
                if (Log.test(this, 7))
                {
                    Log._7_debug(this, "Unable to parse cell into an int: " + cell);
                }
                // Text that is not an int is passed through unchanged and is not cached.
                return cell;
            }
        default:
            return cell;
        }
    }

    private String fixAddress(int address)
    {
        // Convert the int into a hex string.
        String hex = Integer.toHexString(address);

        // Check the length of the string
        if (hex.length() < 8)
        {
            // Add the number of leading zeros needed to make up the difference
            int i = 0;
            while (hex.length() < 8)
            {
                hex = "0" + hex;
                i++;
            }
        }

        if (Log.test(this, 11))
        {
            Log.event_debug(this, "The converted hex value is: " + hex);
        }
        // Split the string into 4 parts
        int part1 = Integer.parseInt(hex.substring(0, 2), 16);
        int part2 = Integer.parseInt(hex.substring(2, 4), 16);
        int part3 = Integer.parseInt(hex.substring(4, 6), 16);
        int part4 = Integer.parseInt(hex.substring(6, 8), 16);

        // Rebuild
        StringBuilder sb = new StringBuilder();
        sb.append(part1);
        sb.append(DOT);
        sb.append(part2);
        sb.append(DOT);
        sb.append(part3);
        sb.append(DOT);
        sb.append(part4);
        return sb.toString();
    }
    
    public static void main(String[] args) 
    {

    }

}

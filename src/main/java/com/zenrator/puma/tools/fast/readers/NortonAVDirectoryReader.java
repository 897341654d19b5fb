package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.Log;

/**
 * <p>A directory reader for reading Norton Antivirus Enterprise anti-virus 
 * log files.</p>
 * <p>Inherits DirectoryReader. The hex encoded timestamp at the start of each
 * line is converted to a readable date.</p>
 * 
 */
public class NortonAVDirectoryReader extends DirectoryReader
{
    // Global Static Vars
    public static String MODULE = "NortonAVDirectoryReader";

    @Override
    protected String readLogEntry()
    {
        String retVal = "";
        String rawLogLine = super.readLogEntry();
        if (rawLogLine != null)
        {
            int splitPoint = rawLogLine.indexOf(",");
            // A line with no comma, such as a truncated one, has no stamp to split off and goes on as read.
            if (splitPoint < 0)
            {
                return rawLogLine;
            }
            String timeStamp = rawLogLine.substring(0, splitPoint);
            timeStamp = convertTimestamp(timeStamp);
            retVal = timeStamp + rawLogLine.substring(splitPoint);
        }
        // When the base reader returns null, this returns an empty string rather than null.
        return retVal;
    }

    /**
     * Converts the hex encoded timestamp (year offset from 1970, zero based month,
     * day, hour, minute, second) into "yyyy-MM-dd HH:mm:ss.000".
     */
    private String convertTimestamp(String input)
    {
        String retVal = "";
        try
        {
            // The stamp is 12 hex digits, two each for year, month, day, hour, minute and second.
            // For example, "2A0B0F0C1E05" gives 2012-12-15 12:30:05.000.
            String secs = leadingZero(Integer.parseInt(input.substring(10, 12), 16));
            String mins = leadingZero(Integer.parseInt(input.substring(8, 10), 16));
            String hours = leadingZero(Integer.parseInt(input.substring(6, 8), 16));
            String days = leadingZero(Integer.parseInt(input.substring(4, 6), 16));
            // Months are stored zero based, so 1 is added.
            String months = leadingZero(Integer.parseInt(input.substring(2, 4), 16) + 1);
            int years = Integer.parseInt(input.substring(0, 2), 16) + 1970;
            retVal = "" + years + "-" + months + "-" + days + " " + hours + ":" + mins + ":" + secs + "." + "000";
        }
        catch (NumberFormatException nfe)
        {
            Log.debug(MODULE, "Bad line in logfile. NumberFormatException", 7);
        }
        catch (StringIndexOutOfBoundsException sioobe)
        {
            Log.debug(MODULE, "Bad line in logfile. StringIndexOutOfBoundsException", 7);
        }
        // A malformed stamp gives an empty string, so the line is passed on starting at its comma.
        return retVal;
    }

    private String leadingZero(int number)
    {
        // Only 0 to 9 get padded, so a two-digit date field such as month 1 becomes "01".
        if (number <= 9 && number >= 0)
        {
            return "0" + number;
        }
        return "" + number;
    }
}

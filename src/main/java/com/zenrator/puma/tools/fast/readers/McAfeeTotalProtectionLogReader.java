package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.McAfeeTotalProtectionLogFile;

/**
 * Reads log lines from the log file buffering output from another file.
 * Uses the reader configuration UDL to determine where to read
 * from and sending to the DataHandler with the data configuration UDL.
 */
public class McAfeeTotalProtectionLogReader extends BufferedReader
{
    /**
     * This will use the default factory which will generate
     * readers for the McAfeeTotalProtectionLogFile
     */
    public McAfeeTotalProtectionLogReader()
    {
        // Uses the McAfee log file factory so BufferedReader produces McAfeeTotalProtectionLogFile
        // instances.
        super(McAfeeTotalProtectionLogFile._factory);
    }
}

package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
* This class constructs a McAfee Total Protection log file.
*/

class McAfeeTotalProtectionLogFileFactory implements LogFileFactory {

    /**
    * Returns a new McAfeeTotalProtectionLogFile.
    */

    public LogFile getInstance(IFastCenter fastcenter, 
            Udl configuration) throws FileNotFoundException, IOException,
            IllegalArgumentException {
        // The Udl is passed straight through, unlike the factories that first copy it into a
        // property map. The fastcenter is attached before the reader is returned.
        LogFile lf= new McAfeeTotalProtectionLogFile(configuration);
        lf.setFastCenter(fastcenter);
        return lf;
    }

}

/*
 * Builds a MultilineLogFile from the Udl configuration and attaches the given fast center to it
 * before returning it. A regular expression that fails to compile is rethrown as an
 * IllegalArgumentException carrying the original exception's text.
 */
package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.util.udl.Udl;

import java.io.IOException;

import org.apache.oro.text.regex.MalformedPatternException;

/**
* This class constructs a MultilineLogFile.
*/

class MultilineLogFileFactory implements LogFileFactory {
    
    public LogFile getInstance(IFastCenter fastcenter,
            Udl configuration) throws IOException,
            IllegalArgumentException {
        try {
            LogFile lf = new MultilineLogFile(configuration);
            lf.setFastCenter(fastcenter);
            return lf;
        } catch (MalformedPatternException mpe) {
            throw new IllegalArgumentException(mpe.toString());
        }
    }

}

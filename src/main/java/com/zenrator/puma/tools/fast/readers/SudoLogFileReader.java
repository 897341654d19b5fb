/*
 * Reads sudo logs by passing the SudoLogFile factory to the buffered reader.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.SudoLogFile;

public class SudoLogFileReader extends BufferedReader {

    public SudoLogFileReader() {
        super(SudoLogFile._factory);
    }
}

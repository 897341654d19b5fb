package com.zenrator.puma.util;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIDELogFile extends ReopenOnReadLogFile {

    public static final CvsInfo VERSION = new CvsInfo("$Id: $");

    @Override
    public CvsInfo version() {
        return VERSION;
    }

    public static final String MODULE = AIDELogFile.class.getSimpleName();

    @Override
    public String module() {
        return MODULE;
    }

    public AIDELogFile() {
        super();
    }

    /**
     *
     * @param logfile is the logfile to read.
     * @throws java.io.IOException sometimes when reading the file.
     */
    public AIDELogFile(File logfile) throws IOException {
        super(logfile);
    }

    public AIDELogFile(Udl configuration) throws IllegalArgumentException, IOException {
        super(configuration);
    }

    /**
     * @return the data handler receiving the raw data.
     */
    public DataHandler getDataHandler() {
        return _dataHandler;
    }

    /**
     * The file is opened on each invocation.  The side effect of this is that file
     * permissions and renames are re-evaluated at each pass.
     *
     * @return the next line in the log file.
     */
    @Override
    public String readLine() throws IOException {
        // A directory or an unreadable file yields null rather than an exception, so the caller
        // simply sees no data for this pass.
        if (_file.isDirectory()) {
            return null;
        }
        if (!_file.canRead()) {
            return null;
        }

        _length = _file.length();
        // A deleted file only rewinds once the previous content has been read to the end, so a
        // rename mid-read does not drop unread lines.
        if (isFinishedReading() && fixMovedFile()) {
            rewind();
        }
        fixShrunkFile();
        RandomAccessFile readFile = null;
        readFile = new RandomAccessFile(_file, "r");
        String buffer = null;
        try {
            readFile.seek(_offset);
            buffer = rawReadLine(readFile);
            // Skip blank lines unless they are configured to be sent.
            while ((buffer == null || buffer.length() == 0) && !_sendBlankLines) {
                buffer = rawReadLine(readFile);
                if (buffer == null) {
                    break;
                }
            }

            // The offset is saved from the file pointer before the file is closed, because the
            // next call opens the file again and seeks to it.
            setState(readFile.getFilePointer());
            return buffer;
        }
        finally {
            readFile.close();
        }
    }

    /**
     * The factory builds from a Udl configuration and attaches the fast center to each new
     * instance.
     */
    public static LogFileFactory FACTORY = new LogFileFactory() {

        @Override
        public LogFile getInstance(IFastCenter fastcenter, Udl configuration) throws IOException, FileNotFoundException,
                IllegalArgumentException {
            LogFile lf = new AIDELogFile(configuration);
            lf.setFastCenter(fastcenter);
            return lf;
        }
    };
}

package com.zenrator.puma.toolactions.tool;

import com.zenrator.core.Contego;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolArgumentException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolIOException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolMissingException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapImpl;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class AppendFileTool extends ToolWrapImpl implements CvsVersionInterface {
    
    private FileWriter _printWriter;
    /**
     * The 50 MB default applies until open() reads the parameter. ONEMEGABYTE is a compile-time
     * constant, so declaring it below this line still gives the right value.
     */
    private long _file_size_limit = 50 * ONEMEGABYTE;
    private boolean _overFileSizeLimit = false;
    protected final AlertListener rulesListener = Contego.getInstance().RULES_LISTENER;
    private static final long ONEMEGABYTE = 1024 * 1024;
    
    /** CVS Version
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: AppendFileTool.java 23879 2011-03-15 17:27:16Z builder $");
    public CvsInfo version() {
        return VERSION;
    }
    
    /** Module
    * @returns module name
    */
    public String module(){
        return "AppendFileTool";
    }

    /**
     * Checks whether there is some data to read from the Tool
     *
     * @return int : always 1
     * @throws ToolIOException if an error occurs getting infrmation about the Tool
     */
    public int available()
    throws ToolIOException, ToolMissingException {
        return 1;
    }

    /**
     * Reads the file size limit parameter (in megabytes), falling back to 50
     * if it cannot be parsed.
     * <BR>
     * The method is called once before any data is sent or received.<BR>
     *
     * @throws ToolIOException if the Tool fails to open
     * @return always true
     *
     * @throws ToolArgumentException may occur if the tool arguments are incorrect
     * @throws ToolMissingException may occur if a module does not exist
     */
    public boolean open()
    throws ToolArgumentException, ToolIOException, ToolMissingException {
        String limit_value = getParamValue("fsize_limit");
        long limit = 50;
        try {
            limit = Long.parseLong(limit_value);
        } catch (NumberFormatException nfe) {
            Log.err(this, new Object[] {"Could not parse file size limit, ", limit_value, " using default of 50"});
        }
        // The parameter is in megabytes. For example, 10 gives 10 * 1,048,576 = 10,485,760 bytes.
        // A missing or non-numeric value falls back to 50 (52,428,800 bytes).
        _file_size_limit = limit * ONEMEGABYTE;
        return true;
    }

    public boolean close()
    throws ToolArgumentException, ToolIOException, ToolMissingException {
        // Reports failure when the last "open" found the file over the limit.
        return !_overFileSizeLimit;
    }

    /**
     * This method is called to allow the tool to identify itself and aid the
     * administrator in working out what the tool is doing in the system.
     *
     * @throws ToolIOException
     * @return The return value of the method
     */
    public String getInfo()
    throws ToolIOException, ToolMissingException {
        return "AppendFile Tool";
    }

    /**
     * Reads a buffer of data from the Tool.
     * <br>
     * Will not return null, may return array of 0 bytes of data
     *
     * @return an empty array
     * @throws ToolIOException if an error occurs getting data from the Tool
     */
    public byte[] read()
    throws ToolIOException, ToolMissingException {
        return new byte[0];
    }

    /**
     * Sends data to the Tool.
     *
     * @param data is the buffer that contains the data to be sent
     * @throws ToolIOException if an error occurs sending data to the tool
     */
    public boolean send(byte[] data)
    throws ToolIOException, ToolMissingException {
        boolean retVal = false;
        // Commands are decoded with the platform default charset. Data starting with "open" opens
        // a file, data exactly equal to "close" closes it, and anything else is appended to the
        // open file.
        if (new String(data).startsWith("open")) {
            // Only the token after the first whitespace character is used as the filename, so a
            // filename cannot contain whitespace.
            String[] openpieces = new String(data).split("\\s");
            if (openpieces.length < 2) {
                Log.err(this, "missing filename in data, cannot do append action");
                retVal = false;
            } else {
                // This must run before the FileWriter is created. It creates a missing file and
                // sets the over-limit flag that decides whether the file is opened at all.
                isFileLimitReached(openpieces[1]);
                if (!_overFileSizeLimit) {
                    try { 
                        // Opening in append mode keeps the existing contents.
                        _printWriter = new FileWriter(openpieces[1], true);
                        retVal = true;
                    } catch (FileNotFoundException fnfe) {
                        Log.warning(this, openpieces[1] + " file not found exception");
                        if (Log.test(this, 9))
                            Log.exception(module(), fnfe);
                    } catch (IOException ioe) {
                        Log.err(this, "IOException in opening file for appending, " + openpieces[1]);
                        if (Log.test(this, 9))
                            Log.exception(module(), ioe);
                        InternalWarning iw = new InternalWarning(toolName());
                        iw.setEventInfo("Error in opening file for appending, " + openpieces[1] + ".");
                        iw.setToolAlias(toolName());
                        rulesListener.postAlert(iw);
                    }
                }
            }
        } else if (new String(data).equals("close")) {
            if (_printWriter != null && !_overFileSizeLimit) {
                try {
                    _printWriter.close();
                    retVal = true;
                } catch (IOException ioe) {
                    Log.err(this, "IOException in closing file for appending");
                    if (Log.test(this, 9))
                        Log.exception(module(), ioe);
                }
            }
        } else {
            try {
                // While over the limit, data is dropped and send returns false.
                if (!_overFileSizeLimit)
                   retVal = processData(data);
            } catch (IOException ioe) {
                Log.err(this, "IOException in processing of appending file");
                if (Log.test(this, 9))
                    Log.exception(module(), ioe);
                InternalWarning iw = new InternalWarning(toolName());
                iw.setEventInfo("Failed to append file with alert data.");
                iw.setToolAlias(toolName());
                rulesListener.postAlert(iw);
            }
        }
        return retVal;
    }

    private boolean processData(byte[] data) throws IOException {
        StringBuffer dataBuf = new StringBuffer();
        dataBuf.append(new String(data));
            // A newline is added only when the parameter is exactly "yes".
            if (getParamValue("new_line").equals("yes"))
                dataBuf.append("\n");
        if (_printWriter != null) {
            _printWriter.append(dataBuf);
            // Flushing after every append puts the data in the file even if "close" never arrives.
            _printWriter.flush();
            return true;
        } else {
            // Returns false when no "open" has succeeded yet.
            return false;
        }
    }
    
    /**
     * Creates the file if missing and sets _overFileSizeLimit by comparing
     * its length to the configured limit.
     */
    private void isFileLimitReached(String filename) {
        File appendfile = new File(filename);
        if (!appendfile.exists()) {
            try {
                appendfile.createNewFile();
            } catch (IOException ioe) {
                Log.err(this, "Could not create the file for the append tool, " + filename);
                if (Log.test(this, 9))
                    Log.exception(module(), ioe);
                InternalWarning iw = new InternalWarning(toolName());
                iw.setEventInfo("Failed to create the file called " + filename + " for the append tool.");
                iw.setToolAlias(toolName());
                rulesListener.postAlert(iw);
            }
        }
        // File.length() returns 0 for a file that does not exist, so a failed creation does not
        // set the over-limit flag.
        long appendfilelen = appendfile.length();
        if (Log.test(this, 8))
            Log.mode_debug(this, new Object[] {"File size of ", filename, " is ", appendfilelen, ", and the limit is: ", _file_size_limit});
        // The comparison is strict, so a file exactly at the limit can still be opened. The size
        // is checked only on "open", so appends in one session can grow the file past the limit.
        if (appendfilelen > _file_size_limit) {
            _overFileSizeLimit = true;
            Log.err(this, "The file for appending has hit file size limit, not append data.");
            InternalWarning iw = new InternalWarning(toolName());
            iw.setEventInfo("Maximum file size limit reached for " + filename + ".  Appending of data to this file is suspended until its size can be reduced or limit is increased.");
            iw.setToolAlias(toolName());
            iw.setExtraneousInfo("File size limit: " + _file_size_limit);
            rulesListener.postAlert(iw);
            return;
        } else {
            // Resetting the flag lets a later "open" resume appending once the file has shrunk or
            // the limit has been raised.
            _overFileSizeLimit = false;
            return;
        }
    }

    public void registerToolParams() {
        registerParam ("new_line", "append with newline or not");
        registerParam ("fsize_limit", "maximum file size");
    }
    
    private String toolName() {
        try {
            return getInfo();
        } catch (ToolIOException tioe) {
            Log.err(this, "ToolIOException in toolName.");
        } catch (ToolMissingException tme) {
            Log.err(this, "ToolMissingException in toolName.");
        }
        // An empty name is returned when getInfo() throws.
        return "";
    }
}

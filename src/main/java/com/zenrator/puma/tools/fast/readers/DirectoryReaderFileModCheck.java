package com.zenrator.puma.tools.fast.readers;

import com.zenrator.util.udl.Udl;

import java.io.File;

/**
 * This class extends the DirectoryReader so that, when switching to a newer log file, the new
 * file is only used if it has been modified within a configurable time window.  Otherwise the
 * reader keeps using the previous file.
 */
public class DirectoryReaderFileModCheck extends DirectoryReader
{
    /**
     * The value is read in milliseconds, the same unit as DEFAULT_FILE_MOD_WINDOW.
     */
    public static final String FILE_MOD_WINDOW = "fileModWindow";

    // These values are for the modification check and fallback
    public static final long DEFAULT_FILE_MOD_WINDOW = 24 * 60 * 60 * 1000; // 24 hours (In milliseconds)

    // The time (in milliseconds) a file may go unmodified before it is not switched to
    private long       _fileModWindow = DEFAULT_FILE_MOD_WINDOW;
    // This flags this reader to check if we need to go back to a substitute file name
    private boolean    _checkForModification = false;
    private boolean    _keepold              = false;
    // This is the name of the file to keep (this is remembered in incNewFilenameIfNeeded)
    private String     _oldFile              = null;

    /**
     * @see com.zenrator.puma.tools.fast.readers.DirectoryReader#setConfiguration(Udl)
     */
    @Override
    public boolean setConfiguration(Udl config)
    {
        boolean retVal  = false;
        // Make the config invalid
        _configStatus = INVALID_CONFIG;
        // The window is parsed before the base validation runs. A null config is therefore
        // rejected here, before the base class is ever reached.
        if (setFileModWindow(config)) {
            retVal = super.setConfiguration(config);
        }
        return retVal;
    }

    /**
     * This method is responsible for parsing out the file modification window from the
     * configuration.  This method assumes that if the element is not present on the current
     * configuration that the default is to be used.
     * @param config - The configuration to scan for values
     * @return true if the configuration is not null, else false
     */
    private boolean setFileModWindow(Udl config) {
        boolean retVal = false;
        if (null != config) {
            // This is the amount of time a non-modified file stays open
            Udl u = config.getAttribute(FILE_MOD_WINDOW);
            if (null != u) {
                String fileModWindow = u.getDataAsString();
                if (null != fileModWindow) {
                    try {
                        // A non-numeric value keeps whatever window was in effect before, which is
                        // not necessarily the default.
                        _fileModWindow = Long.parseLong(fileModWindow);
                    } catch (NumberFormatException ex) {
                        // Do nothing (The value keeps its previous setting,
                        //  and we are not going to WRITE to the config)
                    }
                }
            }


            retVal = true;
        } else {
            fastcenter.postError(getModule(),
                                "The configuration is null",
                                null, true);
        }

        return retVal;
    }

    /**
     * Falls back to the previous file if the last switch was rejected by doesFileExist, then
     * determines the next filename.  When the filename changes, the next call to doesFileExist
     * will check the new file for modification and the current file is remembered.
     *
     * @return The filename to read, or null if it could not be determined
     * @see FilenameFormatterInterface
     * @see FilenameFormatterInterfaceFactory
     */
    @Override
    protected String incNewFilenameIfNeeded(String currFilename) {
        // Go back to the previous file if the new one was not modified recently
        if (_keepold) {
            if (_oldFile != null) {
                currFilename = _oldFile;
            }
            _keepold = false;
        }

        // The base class may advance the name by only one step per call. Falling back first means
        // a stale candidate is recomputed from the old file on the next pass.
        String retVal = super.incNewFilenameIfNeeded(currFilename);

        // A switch is only flagged when the name actually changed. An unchanged name leaves
        // _oldFile and the pending check untouched.
        if (retVal != null && !retVal.equals(currFilename)) {
            // The reader is switching files
            String nowFilename = _fnFormatter.getNowFilename();

            switch(_fnFormatter.isBeforeFilename(retVal, nowFilename)) {
            case ERROR_CODE:
                // Invalid Test.  Cannot determine if ..."
                fastcenter.postError(getModule(),
                                     "Invalid test.  Cannot determine if " + currFilename + " is before " + nowFilename,
                                     null, true);
                break;
            default:
                // Check the new file for modification before switching to it
                _checkForModification = true;

                // Remember the current file to fall back to
                _oldFile = currFilename;
            }
        }

        return retVal;
    }

    /**
     * This method takes the filePath passed in and, if a modification check is pending, checks
     * that the file was modified within the current modification window.
     *
     * @param filePath - The file to check
     * @return true if the filePath points to an existing file and, when checked, it was modified
     *         within the modification window
     */
    @Override
    protected boolean doesFileExist(String filePath) {
        boolean retVal = false;
        File file = new File(filePath);
        if (file.isFile()) {
            retVal = true;
        }
        if (retVal && _checkForModification) {
            // A file whose last modification is older than the window is treated as absent.
            // Example: with the default 24-hour window, a file last written 25 hours ago gives
            // lastModified + 86,400,000 ms, which is below the current time, so the switch is
            // refused.
            long bufferedLastMod = file.lastModified() + _fileModWindow;

            if (bufferedLastMod < System.currentTimeMillis()) {
                retVal = false;
                // Makes the next incNewFilenameIfNeeded call restart from the remembered file
                // instead of the rejected one. Without it the reader would keep advancing past a
                // stale file.
                _keepold = true;
            }
        }
        // The check is cleared on every call, so only the first existence test after a filename
        // change applies the modification window. Later retries of the same path only test that
        // the file exists.
        _checkForModification = false;

        return retVal;
    }

}

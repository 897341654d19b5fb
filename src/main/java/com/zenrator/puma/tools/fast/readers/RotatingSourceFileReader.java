package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.LogFile;
import com.zenrator.util.core.ErrorCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Generic reader that uses a log file whose name is variable.
 * In the configuration file, location, prefix, postfix, and indexFile can be defined.
 * indexFile is read for a number and is positioned relative to the location.
 * The name of the monitored logfile is "location\prefix+(indexnumber)+postfix"
 */
public class RotatingSourceFileReader extends BufferedReader {

    // Configuration parameters:
    /** The prefix part of the log file. */
    public static final String CONFIG_logPrefix = "logPrefix";
    /** The postfix part of the log file. */
    public static final String CONFIG_logPostfix = "logPostfix";
    /** The indexfile of the log file. The file modification date of the file is observed. */
    public static final String CONFIG_indexFile = "indexFile";
    /** The saved modification date of the indexfile. */
    public static final String CONFIG_indexDate = "indexDate";
    
    // Datamembers set from the configuration or modified:
    /** Set false to cause the reader to terminate and the reference to be released */
    protected volatile boolean _isAlive = false;
    /** The log location directory or file */
    protected String _logLocation = null;
    /** The log prefix  */
    protected String _logPrefix = null;
    /** The log postfix  */
    protected String _logPostfix = null;
    /** The index file to watch for a new log file. */
    protected String _indexFile = null;
    /** The modification date of the index file. */
    protected long _indexDate = 0;
    /** The position in the log file to read from. -1 means start with current entry */
    protected long _logStartPoint = -1;
    /** The index file holding the number of the current log file */
    protected File idxFile = null;

    /**
     * Check if the log file changed.
     * @return <code>true</code> if a new log has been spotted.
     */
    private boolean changedLogFile() {
        // An index date of -1 means "not yet known": the current modification time is taken as the
        // base so the existing file does not count as changed.
        if ( _indexDate == -1 ) {
            _indexDate = idxFile.lastModified();
            _config.addAttribute( CONFIG_indexDate, _indexDate );
        }
        //if the file has changed then return true
        return idxFile.lastModified() > _indexDate;
    }

    /**
     * Returns the absolute path of the logfile which should next be read
     * @return the absolute path of the next logfile to monitor
     */
    public String getNextLogFile() {
        String s = null;
        File f = new File( _logLocation );
        // After run starts, _logLocation holds the log file path rather than the directory, so it
        // is cut back to the parent before the next name is built.
        if ( ! f.isDirectory() ) {
            s = f.getParent();
            if ( s != null && s.length() > 0 )
                _logLocation = s;
        }

        try {
            //close the current log file, then read the index file into a string
            if ( _logfile != null ) {
                _logfile.close();
                _logfile = null;
            }
            Reader is = new FileReader( idxFile );
            try {
                StringBuffer sb = new StringBuffer();
                char[] b = new char[ 256 ];
                int n;
                // Read until EOF
                while ( ( n = is.read( b ) ) > 0 )
                    sb.append( b,0,n );
                s = sb.toString();
            } finally {
                is.close();
            }
        } catch ( IOException e ) {
            // An index read failure is only logged; s then still holds the parent path or null,
            // and the trim below throws NullPointerException if null, which run treats as a stop.
            Log.info( _toolId, e.toString() );
        }
         //s is now the trimmed value of the index file contents
        return _logLocation + File.separator + _logPrefix +
                s.trim() + _logPostfix;
    }

    /**
     * Sets the reader's configuration to that provided by the Udl.
     * If any required configuration parameters are missing or are
     * set to invalid values the method returns false.  Otherwise the
     * state of the reader is updated and the method returns the result
     * of the base class configuration.
     *@param config the Udl specifying the configuration for this RotatingSourceFileReader
     *@return false if the Udl is missing any required parameters, true otherwise
     */
    @Override
    public boolean setConfiguration( Udl config ) {
        // Every required attribute fails configuration with a posted error when missing or empty,
        // and the base configuration is then never applied.
        Udl u = config.getAttribute( "logLocation" );

        _logLocation = u == null ?
            null : u.getDataAsString();
        if ( _logLocation == null ||
                _logLocation.length() == 0 ) {
            ErrorCenter.getInstance().postError( "logLocation is null or zero length: " +
                _logLocation );
            return false;
        }
        u = config.getAttribute( CONFIG_logPrefix );
        _logPrefix = u == null ?
            null : u.getDataAsString();
        if ( _logPrefix == null ||
                _logPrefix.length() == 0 ) {
            ErrorCenter.getInstance().postError( "logPrefix is null or zero length: " +
                _logPrefix );
            return false;
        }
        u = config.getAttribute( CONFIG_logPostfix );
        _logPostfix = u == null ?
            null : u.getDataAsString();
        if ( _logPostfix == null ||
                _logPostfix.length() == 0 ) {
            ErrorCenter.getInstance().postError( "logPostfix is null or zero length: " +
                _logPostfix );
            return false;
        }
        u = config.getAttribute( CONFIG_indexFile );
        _indexFile = u == null ?
            null : u.getDataAsString();
        if ( _indexFile == null ||
                _indexFile.length() == 0 ) {
            ErrorCenter.getInstance().postError( "indexFile is null or zero length: " +
                _indexFile );
            return false;
        }
        u = config.getAttribute( CONFIG_indexDate );
        _indexDate = u == null ?
            -1 : u.getDataAsLong();
        // A saved -1 is replaced by the present time, so changedLogFile's -1 case is reached only
        // if -1 is set after configuration.
        if ( _indexDate == -1 )
            _indexDate = System.currentTimeMillis();

        u = config.getAttribute( "logStartPoint" );
        // -1 means start at the end of the log; any other value is a position to skip to.
        _logStartPoint = u == null ?
            -1 : u.getDataAsLong();
        //the index file lies in the log location directory
        File f = new File( _logLocation );
        // The index file is found next to the log when logLocation names a file rather than a
        // directory.
        if ( ! f.isDirectory() )
            f = f.getParentFile();
        idxFile = new File( f, _indexFile );
        return super.setConfiguration( config );
    }

    /**
     * Performs the actual reading function and some of the set up for reading.
     */
    @Override
    public void run() {
        try {
            _running = true;
            _isAlive = true;
            IFastCenter fc = _fc;
            File file = null;
            String filename = null;
            String newFilename = null;
            try {
                if ( _isAlive ) {
                    // The resolved file name replaces logLocation in the configuration because
                    // getConfigLogFile builds the LogFile from that configuration.
                    filename = getNextLogFile();
                    //now that we have the filename, append it on the configuration
                    _logLocation = filename;
                    _config.addAttribute( "logLocation", _logLocation );
                    file = new File( filename );
                    newFilename = filename;

                    //if we failed to get a LogFile to read, give up on that reader
                    _logfile = getConfigLogFile();
                    if ( _logfile == null ) {
                        _isAlive = false;
                        return;
                    }

                    // Recovery reads and discards entries until the saved position is reached;
                    // readLogEntry updates the position as it goes.
                    if ( _logStartPoint == -1 )
                        _logfile.seekToEnd( ); // start reading from present location in log
                    else {
                        // start reading from the saved position in the log (this is recovery)
                        long tmpPos = _logStartPoint;
                        while ( _logfile.getPosition() < tmpPos )
                            if ( readLogEntry() == null )
                                break;
                    }

                    try { _rawDataHandler.startReading( _logfile ); }
                    catch ( IOException ioe ) { Log.exception( _toolId, ioe ); }
                    catch ( IllegalArgumentException iae) { Log.exception(_toolId, iae);}
                }

                // Polls the current file every _sleepTime and switches files when the index file's
                // modification time moves forward.
                while ( _isAlive ) {
                    //if the file is real then read it
                    if ( file.isFile() )
                        readAndPost();

                    try {
                        Thread.sleep( _sleepTime );
                    } catch ( InterruptedException e ) { continue; }
                    if ( changedLogFile() ) {
                        // Stored in the configuration so a restart does not treat the same index
                        // change as new.
                        _indexDate = idxFile.lastModified(); // set the new index date
                         _config.addAttribute( CONFIG_indexDate, _indexDate );

                        // file still refers to the old log here, so its remaining entries are
                        // drained before switching.
                        if ( file.isFile() )                            
                            // read out the current logfile to the end
                            readAndPost();
                        // get the name of the file and configure it
                        newFilename = getNextLogFile();
                        _logLocation = newFilename;
                        _config.addAttribute( "logLocation", _logLocation );
                        // A new file is read from its beginning, and the saved start point says so
                        // for recovery.
                        _logStartPoint = 0;
                        _config.addAttribute( "logStartPoint", _logStartPoint );
                        // ensure the new logfile has a proper LogFile to read
                        _logfile = getConfigLogFile();
                        if ( null == newFilename ) {
                            _isAlive = false;
                            continue;
                        }
                        if ( ! setNewConfig() ) {
                            // something wrong, just kill the loop
                            _isAlive = false;
                            continue;
                        }
                        filename = newFilename;
                        file = new File( newFilename );
                        _logStartPoint = 0;
                    }  // if file changed
                } // while
            }
            catch ( NullPointerException npe ) {
                // A NullPointerException with no open log is the way reading ends after the log
                // was closed; any other one is reported as an error.
                if ( _logfile == null )
                    Log.debug( this, "Caught EndRead signal" );
                else {
                    Log.err( this, "Reader stopped due to npe: " + _patternToolId );
                    Log.err( this, npe );
                }
            }

            readerCleanup();
        }
        finally {
            _running = false;
            // Always tells the fast center the reader stopped, whatever ended the run.
            _fc.toolStopped( _readerName );
        }
    }

    /**
     * Repeatedly reads the next entry in the logfile and sends it on
     * until the end of the log is reached.
     */
    protected void readAndPost() {
        // if there is no new data, skip the post
        if ( _logfile != null && _logfile.isModified() ) {
            // Reads entries until the log reports it is finished or the reader is stopped
            // mid-read.
            while ( _isAlive && _logfile != null && ! _logfile.isFinishedReading() ) {
                String logEntry = readLogEntry();
                String thisToolId = _toolId;
                // Entries are read and the position advances even when alerts are off; empty lines
                // are never sent.
                if ( _sendAlert && logEntry != null && logEntry.length() > 0 ) {
                    sendData( logEntry.trim() );
                }
            } // while
        } // if
    } // readAndPost

    /**
     * Reads the next entry from the logfile and returns it.
     * Before returning the logEntry, the _logStartPoint member gets
     * the position of the last read entry.
     * @return String contents of next logfile entry or null if there is no more data
     */
    protected String readLogEntry() {
        String retVal = null;
        try {
            retVal = _logfile.readLine();
            // The position is taken after each line, so a saved start point always lies at an
            // entry boundary.
            _logStartPoint =  _logfile.getPosition();
        } catch ( IOException e ) {
            Log.exception( _toolId, e );
            _fc.postError( _toolId, e.getMessage(), e, false );
        }
        return retVal;
    }

    /**
     * Allows clients to immediately stop the reader.
     * <p>
     * Besides stopping the base reader, this sets _isAlive=false so the
     * run() loop ends.
     * @param unloadReader <tt>true</tt> if the reader should be unloaded after
     * stopping the reading
     * @return the result of stopping the base reader
     */
    @Override
    public boolean stopReading( boolean unloadReader) {
        boolean result = super.stopReading(unloadReader);
        // Set after the base stop so the run loop exits at its next check.
        _isAlive = false;
        return result;
    }

    /**
     * Retrieves a LogFile from the Udl configuration.
     * If the specified filename does not exist, this method will return null
     * and the _isAlive flag will be set false.
     * @return new logfile based on configuration parameters
     */
    protected LogFile getConfigLogFile() {
        LogFile retVal = null;
        try {
            retVal = _factory.getInstance( _fc, _config );
        }
        catch ( FileNotFoundException fnfe ) {
                Log.exception( _toolId, fnfe );
                _fc.postError( _toolId, "Unable to locate specified file.", fnfe, false );
        }
        catch ( IOException e ) {
            Log.exception( _toolId, e );
            _fc.postError( _toolId, "Could not retrieve new logfile from config", e, false );
        }
        catch ( IllegalArgumentException iae ) {
            Log.exception( _toolId, iae );
            _fc.postError( _toolId, "Could not retrieve new logfile from config", iae, false );
        }
        // Any failure to get a log file stops the reader.
        if ( null == retVal )
            _isAlive = false;
        return retVal;
    }

    /**
     * Essentially calls stopReading and also closes the open log file.
     */
    protected void readerCleanup(){
        // Passes false so the reader is stopped but not unloaded.
        stopReading( false );
        if( _logfile != null ){
            try{
                _logfile.close();
                _logfile = null;
            }
            catch( IOException e ){
                _fc.postError( _toolId, e.getMessage(), e, false );
            }
        }
        _rawDataHandler.stopReading();
    }

    /**
     * Reopens the log file from the config and restarts the raw data handler on it.
     * @return returns false if an error occurred and the reader should be halted, true otherwise
     */
    protected boolean setNewConfig() {
        boolean retVal = true;
        // Close the current log file and create a new one.
        if( _logfile != null ){
            // Errors closing the old log are ignored; the switch goes ahead regardless.
            try{ _logfile.close(); }
            catch ( Exception e ){}
        }
        _logfile = getConfigLogFile();
        // The raw handler is restarted even when the new log is null; the false return then halts
        // the reader.
        try {_rawDataHandler.softRestart( _logfile ); }
        catch ( IllegalArgumentException iae ) { Log.exception( _toolId, iae ); }
        if( null == _logfile )
            retVal = false;
        return retVal;
    }

}

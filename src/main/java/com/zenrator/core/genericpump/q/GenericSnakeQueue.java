package com.zenrator.core.genericpump.q;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.genericpump.GenericDiskQueue;
import com.zenrator.core.genericpump.q.dropnotifier.QDropNotifier;
import com.zenrator.core.genericpump.wireformat.WireFormat;
import com.zenrator.core.genericpump.wireformat.WireFormatWrapper;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.Log;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.io.Disk;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A disk-backed FIFO queue spread over a chain of numbered files named directory + prefix + number
 * + suffix. Each file holds a header linking it to its previous and next file, then a fixed table
 * of GenericQHeader.NODES_PER_FILE nodes, then the entry data appended at the end of the file. A
 * read position (file number, node) trails a write position (file number, node).
 */
public class GenericSnakeQueue extends GenericReportable implements GenericDiskQueue {
    static String MODULE = "SnakQ";
    
    /**
     * Upper bound in bytes (10 MB) on one entry's data size; postData silently discards larger
     * entries.
     */
    static public final int MAX_DATA_SIZE = 10 * 1024 * 1024;

    /** 
     * The index of the file that the read and write pointers are currently on.
     */ 
    int _readQueueIndex = -1;
    /**
     * Both file numbers stay -1 when initialisation fails, and every later call then works with
     * null file handles.
     */
    int _writeQueueIndex = -1;

    private String _qName = null;
    
    String _prefix = null;
    String _suffix = null;
    String _directory = null;

    /**
     * There are a set number of data nodes in each file.
     * _readIndex and _writeIndex refer to the current data node.
     */
    int _readIndex = -1;
    /**
     * -1 means no node of the current file has been used yet, so the next search starts at node 0.
     */
    int _writeIndex = -1;

    RandomAccessFile _readRAF = null;
    /**
     * The read and write handles are the same object while reading and writing share one file, so
     * closing one closes both.
     */
    RandomAccessFile _writeRAF = null;

    /**
     * When false, entries are left unmarked and finished files are kept, so the same data can be
     * read again by a later queue instance.
     */
    private boolean _eraseOnRead = true;
    private boolean _createDenied = false;
    private int _alertsDropped = 0;
    /**
     * Minimum free space in megabytes; below it, no new queue file is created and posts are
     * dropped.
     */
    private int _minDisk = 500; // in megabytes...

    /**
     * -1 means no drop is being tracked. Otherwise it holds the id returned by QDropNotifier.inc,
     * which is passed back to clear once files can be created again.
     */
    private int _qDropNotifierId = -1; // See QDropNotifier

    /** Close any open file handles */ 
    public void close()
    {
        final String methodName = "close";
        try {
            // With a single file, both handles are the same object, so the second close is made on
            // a handle that is already closed.
            if (_readRAF != null)
                _readRAF.close();
            if (_writeRAF != null)
                _writeRAF.close();
        }
        catch (IOException ioe) {
            Error(methodName, "Received an IOException: " + ioe, MODULE);
        }
    }
    
    public GenericSnakeQueue(String dir, String pre, String suf, boolean purge, final boolean eraseOnRead)
	{
        String method = "GenericSnakeQueue(" + dir + "," + pre + "," + suf + "," + 
                    "purge:" + purge + ")";
        if (this.logdebug()) {
            Debug(method, "GenericSnakeQueue starting...", MODULE);
        }

        // Preferences are loaded before the fields are set, so _minDisk is known before any file
        // is created.
        loadPreferences();
        
        _directory = dir;
        _prefix = pre;
        _suffix = suf;
        _eraseOnRead = eraseOnRead;
        _qName = _prefix;

        // Failure is only logged. The object is still built, with file numbers and handles left
        // unset.
        if (initGenericSnakeQueue(purge)) {
            Info(method, "GenericSnakeQueue set up.", MODULE);
        } else {
            Log.error(MODULE, "Unable to establish functioning GenericSnakeQueue.");
        }
	}

    public GenericSnakeQueue(String dir, String pre, String suf, boolean purge)
    {
        this(dir, pre, suf, purge, true /* eraseOnRead */);
    }
    
    /**
	 * Sets up the queue files and read/write positions, based on internal values which are set only during
	 * the constructor.
	 * 
	 * @param purge - Deletes existing snakes before starting
     * @return true if the queue was set up, false otherwise
	 */
    private boolean initGenericSnakeQueue(boolean purge)
    {
        String method = "initGenericSnakeQueue(purge:" + purge + ")";

        // This may replace _directory with a fallback location, so it has to run before any path
        // is built.
        verifyQueueDirectory();

        // Second attempt is allowed to be destructive.
        boolean      giveUp    = false;
        
        boolean      retVal    = false;
        int          fileCount = 0;
        RandomAccessFile tempRaf = null;
        
        GenericQInitialization qi = new GenericQInitialization();
        
        // FindOrCreate will try to find the files first.
        GenericQHeader[] qha = qi.findOrCreateQueue(new GenericStringReference(_directory), _prefix, _suffix, purge, giveUp);

        // See if we have to resort to destructive behavior to set up a queue.
        if (qha == null) {
            // The second attempt is allowed to be destructive, so it is made only after a
            // non-destructive search has failed.
            giveUp = true;

            // Retry
            qha = qi.findOrCreateQueue(new GenericStringReference(_directory), _prefix, _suffix, purge, giveUp);
        }
        
        if (qha != null) {

            fileCount = qha.length;
            
            try {
                // One header means reading and writing share a file. Two headers are the oldest
                // (read) file and the newest (write) file. Any other count leaves the queue
                // unusable.
                switch (fileCount) {
                    case 1:  
                        if (logdebug()) {
                            Debug(method, "One file found", MODULE);
                        }

                        // The one file found is used for both reading and writing.
                        tempRaf = new RandomAccessFile(_directory + File.separator + _prefix + qha[0]._thisHeader + _suffix, "rw");
                        _readRAF = tempRaf;
                        _writeRAF = tempRaf;
                        
                        _writeQueueIndex = qha[0]._thisHeader;
                        _readQueueIndex = qha[0]._thisHeader;
                        
                        // The handle now belongs to the fields. Clearing the local marks that
                        // nothing is left to close.
                        tempRaf = null;
                        retVal = true;
                        break;

                    case 2:
                        if (logdebug()) {
                            Debug(method, "Multiple files discovered to read.", MODULE);
                        }
                        
                        // The first element will be the read Q.
                        tempRaf = new RandomAccessFile(_directory + File.separator + _prefix + qha[0]._thisHeader + _suffix, "rw");
                        _readRAF = tempRaf;
                        _readQueueIndex = qha[0]._thisHeader;
                        
                        // The second element will be the write Q.
                        tempRaf = new RandomAccessFile(_directory + File.separator + _prefix + qha[1]._thisHeader + _suffix, "rw");
                        _writeRAF = tempRaf;
                        _writeQueueIndex = qha[1]._thisHeader;
                        
                        tempRaf = null;
                        retVal = true;
                        break;
                    
                    default: 
                        Error(method, "Catastrophic failure finding files to read. Unable to establish functioning snake queue.",
                                MODULE);
                        break;
                }
            } catch(FileNotFoundException fnfe) {
                Error(method, "Unable to establish functioning snake queue. " + fnfe, MODULE);
            }

            // Position the read and write indexes just before the next usable node.
            if (retVal) {
                // nextWriteIndex leaves _writeIndex on the first free node, and the decrement
                // steps back one, so the next post's search lands on that same node. Example:
                // nodes 0 to 4 used gives 5, then 4. In a full file it stays on the last node,
                // the last one written, and is not stepped back.
                if (nextWriteIndex() != null)
                    -- _writeIndex;
                    
                // The same idea applies for reading. The first unread node found, minus one, is
                // where the next pull starts.
                nextReadIndex();
                
                // When nothing is unread in a shared file, the read index is set equal to the
                // write index, so isEmpty reports true.
                if (_readIndex != -1) {
                    -- _readIndex;
                } else if (_writeQueueIndex == _readQueueIndex) {
                    _readIndex = _writeIndex;
                }
                
                if (!_eraseOnRead) {
                    Info(method, "Initial readIndex: '" + _readIndex + "'  Initial _readQueueIndex: '" + _readQueueIndex + "'", MODULE);
                    Info(method, "Initial writeIndex: '" + _writeIndex + "'  Initial _writeQueueIndex: '" + _writeQueueIndex + "'", MODULE);
                }
            }
        }

        return retVal;

    }

    /**
     * Create an empty snake file numbered idx, chained to the previous (prior) and following (next) files,
     * and fill it with blank nodes.
     *
     * @param prior Previous sequence number.
     * @param idx Sequence number associated with this file.
     * @param next Following sequence number (-1 if there is no following file).
     * @return the opened file, or null if it already existed or could not be created
     */
    private RandomAccessFile makeEmptySnake(int prior, int idx, int next)
    {
        final String methodName = "makeEmptySnake(" + prior + "," + idx + "," + next + ")";

        GenericQHeader qsb = new GenericQHeader(prior, idx, next);
        RandomAccessFile raf = null;
        
        try {
            String path = _directory + File.separator + _prefix + idx + _suffix;
            File f = new File(path);
            // An existing file is never overwritten. A null return tells the caller to try the
            // next number.
            if (!f.exists()) {

                raf = new RandomAccessFile(path, "rw");
                
                GenericQHeader.writeToFile(raf, qsb);

                // Also write blank nodes to the file...
                GenericQNode qeb = new GenericQNode(-1L, -1);
                // Every node starts with data size -1, which nextWriteIndex treats as free. The
                // initial read flag set by the -1 argument is not shown in this code.
                for (int i = 0; i < GenericQHeader.NODES_PER_FILE; i ++) {
                    if (i < 0) {
                        i = 0;
                    }
                    GenericQNode.writeToFile(raf, qeb, i);
                }
                
                if (this.logdebug()) {
                    Debug(methodName, "created " + _prefix + idx + _suffix + " -- "  + 
                        prior + "<--" + idx + "-->" + next, MODULE);
                }
            } else { 
                Error(methodName, "Createing Queue file failed: queue file already exists: '" +
                    path + "'  Moving on to next available queue file.", MODULE);
            }
        } catch (IOException io) {
            Error(methodName, "Error in makeEmptySnake:" + io.getMessage(), MODULE);
        }
        return raf;
    }

    /**
     * Same file-advance walk as pullData, but it reads no data and marks nothing. It only reports
     * whether an unread node was found, leaving _readIndex on that node.
     */
    protected boolean qCheckPullData() throws IOException
    {
        final String methodName = "qCheckPullData()";
        
        boolean retVal = false;
        Alert alert = null;
        try {
            GenericQNode qn =  null;
            while (qn == null) {
                qn = nextReadIndex();

                if (qn == null) {
                    // Running out of unread nodes in a file other than the write file means that
                    // file is finished. Running out in the write file means the queue is drained.
                    if (_readQueueIndex != _writeQueueIndex) {
                        // Finished with that read file... time for the next one.
                        if (this.logdebug()) {
                            Debug(methodName, "Need to move to the next snakeFile ",
                                MODULE);
                        }

                        GenericQHeader qh = getQHeader(_readRAF);
                        if (qh != null) {
                            
                            int nextId = qh._nextHeader;
                            if (this.logdebug()) {
                                Debug(methodName, "Rotation in read file if index !=.  " + 
                                		"ReadQueueIndex: '" + _readQueueIndex + "'  " + 
                                		"WriteQueueIndex: '" + _writeQueueIndex + "'", MODULE);
                            }

                            // The handle must be closed before the delete, or the delete may fail
                            // on some platforms.
                            _readRAF.close();
                            StringBuffer pathsb = new StringBuffer(_directory);
                            pathsb.append(File.separatorChar);
                            pathsb.append(_prefix);
                            pathsb.append(_readQueueIndex);
                            pathsb.append(_suffix);

                            String path = pathsb.toString();
                            File f = new File(path);
                            if (f.exists()) {
                                // The finished file is only removed when erase on read is set.
                                if (_eraseOnRead) {
                                    // A failed delete is only logged at debug level, and the file
                                    // stays on disk.
                                    if (!f.delete()) {
                                        if (this.logdebug()) {
                                            Debug(methodName, "File did not delete correctly: " + path, MODULE);
                                        }
                                    }
                                }
                            }
                            else {
                                Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
                            }

                            if (nextId == -1) { 
                                Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  " +
                                        "Conclude that we are out of sync, fix with another Qinitialization?", MODULE);
                            }   

                            // Either there is no next file and we leave the loop, or we move on to read the next file.
                            if (nextId == -1) {
                                break;
                            } else {
                                _readQueueIndex = nextId;
                                StringBuffer sb = new StringBuffer(_directory);
                                sb.append(File.separatorChar);
                                sb.append(_prefix);
                                sb.append(_readQueueIndex);
                                sb.append(_suffix);
                                _readRAF = new RandomAccessFile(sb.toString(), "rw");
                                // -1 makes nextReadIndex start the new file at node 0.
                                _readIndex = -1;
                            }
                        } else {
                            Error(methodName, "Header for current read raf is null?", MODULE);
                            break;
                        }
                    } else {
                        // no more data to read.
                        break;
                    }
                } else {
                    break;
                }
            }
            
            if (qn != null) {
                retVal = true;
            }
        }
        catch(IOException ioe) {
            Error(methodName, "Exception:" + ioe, MODULE);
            retVal = false;
        }
        
        return retVal;
    }


    /**
     * Reads the next unread entry from the queue, moving on to the following queue file
     * (and erasing the finished one when erase on read is set) as needed.
     *
     * @return the data of the next entry, or null if there is nothing to read
	 */
    public Object pullData() throws IOException
    {
        final String methodName = "pullData()";
        
        Object returnobject = null;

        try {
            GenericQNode qn =  null;
            while (qn == null) {
                qn = nextReadIndex();

                if (qn == null) {
                    if (_readQueueIndex != _writeQueueIndex) {
                        // Finished with that read file... time for the next one.
                        if (this.logdebug()) {
                            Debug(methodName, "Need to move to the next snakeFile ",
                                MODULE);
                        }

                        GenericQHeader qh = getQHeader(_readRAF);
                        if (qh != null) {
                            
                            int nextId = qh._nextHeader;
                            if (this.logdebug()) {
                                Debug(methodName, "Rotation in read file if index !=.  " + 
                                        "ReadQueueIndex: '" + _readQueueIndex + "'  " + 
                                        "WriteQueueIndex: '" + _writeQueueIndex + "'", MODULE);
                            }

                            _readRAF.close();
                            StringBuffer pathsb = new StringBuffer(_directory);
                            pathsb.append(File.separatorChar);
                            pathsb.append(_prefix);
                            pathsb.append(_readQueueIndex);
                            pathsb.append(_suffix);

                            String path = pathsb.toString();
                            File f = new File(path);
                            if (f.exists()) {
                                // The finished file is only removed when erase on read is set.
                                if (_eraseOnRead) {
                                    if (!f.delete()) {
                                        if (this.logdebug()) {
                                            Debug(methodName, "File did not delete correctly: " + path, MODULE);
                                        }
                                    }
                                }
                            }
                            else {
                                Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
                            }

                            if (nextId == -1) { 
                                Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  " +
                                        "Conclude that we are out of sync, fix with another Qinitialization?", MODULE);
                            }   

                            // Either there is no next file and we leave the loop, or we move on to read the next file.
                            if (nextId == -1) {
                                break;
                            } else {
                                _readQueueIndex = nextId;
                                StringBuffer sb = new StringBuffer(_directory);
                                sb.append(File.separatorChar);
                                sb.append(_prefix);
                                sb.append(_readQueueIndex);
                                sb.append(_suffix);
                                _readRAF = new RandomAccessFile(sb.toString(), "rw");
                                _readIndex = -1;
                            }
                        } else {
                            Error(methodName, "Header for current read raf is null?", MODULE);
                            break;
                        }
                    } else {
                        // no more data to read.
                        break;
                    }
                } else {
                    break;
                }
            }
            

            if (qn != null) {
                if (this.logdebug()) {
                    Debug(methodName, "reading from: " + qn._dataLocation, MODULE);
                }
                
                GenericQAlertAccess qa = null;
                try {
                    // The queue may be partially written.
                    qa = GenericQAlertAccess.readFromFile(_readRAF, qn);
                } catch (EOFException eof) {
                    skipToNextReadFile("EOFException while attempting to build an alert from the queue");
                }

                // The node is marked as read only when erase on read is set.
                qn._read = _eraseOnRead;
                // _readIndex is still the node found above. skipToNextReadFile may already have
                // moved to another file and set _readIndex to -1, in which case this write is
                // skipped.
                if (_readIndex >= 0) {
                    GenericQNode.writeToFile(_readRAF, qn, _readIndex);
                }

                if (qa != null) {
                    WireFormat wf = qa.getWireFormat();
                    if (wf != null) {
                        returnobject = wf.getData();
                    } 
                }
            }
            setLogOutput(true, null);
        }
        catch(IOException ioe) {
            Error(methodName, "SnakeQueue Exception:" + ioe, MODULE);

            setLogOutput(false, "Attempting PullAlert from queuefile at index: " + _readQueueIndex);
        }
        
        return returnobject;
    }



    /**
     * Scans forward from the node after _readIndex for a node whose _read flag is false. It
     * returns null when the queue is empty, the file's node table is exhausted, or a node cannot
     * be read. _readIndex only moves on success.
     */
    private GenericQNode nextReadIndex()
    {
        final String methodName = "nextReadIndex";
        
        GenericQNode retVal = null;
        int i = _readIndex + 1;
        boolean keepLooking = true;

        if (isEmpty()) {
            keepLooking = false;
        }


        while (keepLooking) {
            if (i < 0) {
                if (this.logdebug()) {
                    Debug(methodName, "_readIndex was negative, " 
                        + "this will be the first read from a new file.", MODULE);
                }
                i = 0;
            }

            // Nodes that are already read are skipped one by one, so a file with N consumed nodes
            // costs N node reads per call.
            if (i < GenericQHeader.NODES_PER_FILE) {
                retVal = GenericQNode.readFromFile(_readRAF,  i);
                if (retVal != null) {
                    if (!retVal._read) {
                        if (this.logdebug()) {
                            Debug(methodName, "found a valid location to read: " + i, MODULE);
                        }
                        _readIndex = i;
                        keepLooking = false;
                    } else {
                        retVal = null;
                        if (this.logdebug()) {
                            Debug(methodName, "found a location that has already been read/not been written to yet: " + i, MODULE);
                        }
                        ++i;
                    }
                } else {
                    Error(methodName, "Looks like QNode didn't read correctly.", MODULE);
                    retVal = null;
                    keepLooking = false;
                }
            } else {
                if (this.logdebug()) {
                    Debug(methodName, "This file is empty read pointer caught the write pointer", MODULE);
                }
                retVal = null;
                keepLooking = false;
            }
        }

        if (this.logdebug()) {
            Debug(methodName, "returning with i val: " + i, MODULE);
        }

        return retVal;
    }




    /**
     * Post an object to the queue.
     *
     * @param o the object to post; null is ignored.
     */
    public void postData(Object o)
    {
        GenericQAlertAccess qa = null;
        
        WireFormat wf = new WireFormatWrapper(o);
        // The wrapper is built before the null check. A null object is simply ignored.
        if (o == null) {
            return;
        }
        
        qa = new GenericQAlertAccess(wf);
        // A negative size or one over MAX_DATA_SIZE is dropped without any log or drop count.
        if (qa._dataSize < 0 || qa._dataSize > MAX_DATA_SIZE) {
            return;
        }
        
        final String methodName = "postAlert(:Alert)";

        try {
            GenericQNode qeb =  null;
            // Loops until a free node exists, creating a new file when the current one is full.
            // The loop exits early by return when disk space forbids a new file.
            while (qeb == null) {
                qeb = nextWriteIndex();

                if (qeb == null) {
                    /**
                     * Create a new file, link in the header, reset the tracking variable.
                     */
                    if (this.logdebug()) {
                        Debug(methodName, "Need to create a new snakeFile ",
                            MODULE);
                    }
                    
                    // create file
                    RandomAccessFile tempRaf = null;
                    
                    if (!checkCreateFile()) {
                        if (this.logdebug()) {
                            Debug(methodName, "Not allowed to create a new file", MODULE);
                        }
                        _alertsDropped++;
                        
                        // The running total of drops is logged once every 1000 drops.
                        if (_alertsDropped % 1000 == 0) { 
                            Info("postAlert", "Total alerts dropped: " + _alertsDropped, MODULE);
                        }
                        
                        _qDropNotifierId = getQDropNotifier().inc(_qDropNotifierId, _qName);
                        return;
                    }

                    if (_qDropNotifierId != -1) {
                        // Clear queue tracking
                        getQDropNotifier().clear(_qDropNotifierId);
                        _qDropNotifierId = -1;
                    }
                    
                    GenericQHeader qsb = getQHeader(_writeRAF);
                    if (qsb != null) {

                        // nextId is computed but not used. The new file number comes from
                        // tempIndex below.
                        int nextId = _writeQueueIndex + 1;

                        int tempIndex = qsb._thisHeader + 1;

                        // Skip over file numbers that already exist.
                        while (tempRaf == null) {
                            if (tempIndex < 0) {
                                tempIndex = 0;
                            }
                            tempRaf = makeEmptySnake(_writeQueueIndex, tempIndex, -1);
                            if (tempRaf == null && !new File(_directory + File.separator + _prefix + tempIndex + _suffix).exists()) {
                                Error(methodName, "Could not create a new queue file.", MODULE);
                                return;
                            }
                            ++tempIndex;
                        }
                        --tempIndex;
                        
                        // Link the new file into the header of the current one.
                        qsb._nextHeader = tempIndex;

                        // The current file must be linked to the new one before switching, or
                        // readers would stop at this file, since a _nextHeader of -1 ends the
                        // chain.
                        setQHeader(_writeRAF, qsb);
                        
                        if (this.logdebug()) {
                            Debug(methodName, "Closing _writeRAF unless _writeQueueIndex: " + _writeQueueIndex + "  " +
                                    "and _readQueueIndex: " + _readQueueIndex + "  are equal.", MODULE);
                        }
                        
                        // The file is still in use for reading when both handles are the same object.
                        if (_writeRAF != _readRAF) {
                            // When the reader still uses this file, the handle is the shared read
                            // handle and must stay open.
                            _writeRAF.close();
                        }
                        
                        _writeRAF = tempRaf;
                        tempRaf = null;

                        _writeQueueIndex = tempIndex;
                        // -1 makes the next pass of the loop find node 0 of the new file.
                        _writeIndex = -1;
                    } else {
                        Error(methodName, "Error.  Could not read QHeader.", MODULE);
                        return;
                    }
                }
            }
            qeb._dataSize = qa._dataSize;
            qeb._read = false;
            // Data is appended at the current end of the file, and the node records that offset
            // and the size.
            qeb._dataLocation = _writeRAF.length();

            // The node is written before its data. A crash between the two writes leaves a node
            // pointing past the end of the file, which pullData handles through EOFException.
            GenericQNode.writeToFile(_writeRAF, qeb, _writeIndex);
            GenericQAlertAccess.writeToFile(_writeRAF, qa);
            
            if (this.logdebug()) {
                Debug(methodName, "Wrote alert of size " + qeb._dataSize + " " +
                        "at location " + qeb._dataLocation + " using node " + _writeIndex, MODULE);
            }
            setLogOutput(true, null);
        }
        catch(IOException io) {
            Error(methodName, "Exception:" + io.getMessage(), MODULE);
            setLogOutput(false, "Attempting PostAlert to queuefile at index: " + _writeQueueIndex);
        }
    }

    public void loadPreferences()
    {
        PropertyMap props = new SimplePropertyMap(ContegoCorePropertyMap.getInstance().puma());
        _minDisk = props.getPropertyInt("QueueMinDiskFree", 500);
        // Negative settings are raised to 0, meaning no free-space minimum. A file is still
        // refused when free space is reported as 0.
        if (_minDisk < 0) {
            _minDisk = 0;
        }
    }

    /**
     * Consult the file system to determine if it is acceptable to create additional storage files
     * for the queue, based on the free disk space.
     */
    protected boolean checkCreateFile()
    {
        // After a refusal, the disk is only checked again on every 1000th drop, so the free-space
        // call is not made on every post.
        if (_createDenied && (_alertsDropped % 1000) != 0) {
            return false;
        }

        try {
            File absDir = new File(_directory).getAbsoluteFile().getCanonicalFile();
            long result = Disk.freeDisk(absDir);

            // A negative result is taken as unknown and creation is allowed. 0 bytes, or fewer
            // whole megabytes than _minDisk, is refused. Example: 499.9 MB free counts as 499,
            // which is below 500.
            if ((result > -1) && ((result == 0) || (_minDisk > (result / (1024 * 1024)))))  {
                // Storage is unavailable or we have less than the minimum amount of free space
                _createDenied = true;
                return false;
            }
        } catch (IOException e) {
            Error("checkCreateFile", "Cannot get canonical directory", MODULE);
            Log.exception(MODULE, e);
            _createDenied = true;
            return false;
        }
        
        _createDenied = false;
        return true;
    }



    /**
     * Find the next node to write to in the current write queue file.
     *
     * @return The next free node, or null if this file is full or a node could not be read.
     */
    private GenericQNode nextWriteIndex()
    {
        final String methodName = "nextWriteIndex";
        
        GenericQNode retVal = null;
        int i = -1;
        for (;;) {
            i = _writeIndex + 1;

            if (i < 0) {
                if (this.logdebug()) {
                    Debug(methodName, "_writeIndex was -1, " 
                        + "this will be the first write to a new file.", MODULE);
                }
                i = 0;
            }

            if (i < GenericQHeader.NODES_PER_FILE) {
                retVal = GenericQNode.readFromFile(_writeRAF,  i);
                if (retVal != null) {
                    // A data size of -1 marks a node that has never been written.
                    if (retVal._dataSize == -1) {
                        // found a free spot.
                        _writeIndex = i;
                        if (this.logdebug()) {
                            Debug(methodName, "found a valid location to write: " + _writeIndex, MODULE);
                        }
                        break;
                    } else {
                        retVal = null;
                        if (this.logdebug()) {
                            Debug(methodName, "found a location that is already used: " + i, MODULE);
                        }
                        ++_writeIndex;
                    }
                } else {
                    Error(methodName, "Looks like QNode didn't read correctly.", MODULE);
                    retVal = null;
                    break;
                }
            } else {
                if (this.logdebug()) {
                    Debug(methodName, "This file is full", MODULE);
                }
                retVal = null;
                break;
            }
        }

        if (this.logdebug()) {
            Debug(methodName, "returning with i val: " + i, MODULE);
        }
        return retVal;
    }


    /**
     * Return the QHeader for the give raf location.
     */
    private GenericQHeader getQHeader(RandomAccessFile raf)
    {
        GenericQHeader qsb = null;
        if (raf != null) {
            qsb = GenericQHeader.readFromFile(raf);
        }
        return qsb;
    }


    /**
     * Set the QHeader for the give raf location.
     */
    private void setQHeader(RandomAccessFile raf, GenericQHeader qsb)
    {
        if (raf != null) {
            GenericQHeader.writeToFile(raf, qsb);
        }
    }

    /**
     * Predicate for if the queue is empty.
     *
     * @return True if the read and write pointers are on the same queue file
     * and the read index is at or past the write index.
     */
    public boolean isEmpty()
    {
        final String method = "isEmpty";

        boolean retVal = false;
        // A read index at or past the write index in the shared file means every written node has
        // been consumed. The files in between only count when the file numbers differ.
        if ((_writeQueueIndex == _readQueueIndex) &&
            (_readIndex >= _writeIndex)) { 
            retVal = true;
        }

        if (this.logdebug()) {
            Debug(method, "Queue with prefix: '" + _prefix + "' and suffix: '" + 
            		_suffix + "' has read/write indexes and read/write nodes of: " + _readQueueIndex +
                    " " + _writeQueueIndex + " " + _readIndex + " " + 
                    _writeIndex + "and is empty: " + retVal, MODULE);
        }
        return retVal;
    }

    private void verifyQueueDirectory()
    {
        final String method = "verifyQueueDirectory()";

        String qDir = _directory;
        File f = new File(qDir);
        makeQueueDir(f);
        // The fallbacks are the same path with "0_" appended, then /tmp. The /tmp result is used
        // without any further check.
        if (!f.canWrite() || !f.canRead()) {
            Error(method, "cannot create a queue at: '" + qDir + 
                "'  Attempting at: '" + qDir + "0_'", MODULE);
            qDir += "0_";
            f = new File(qDir);
            makeQueueDir(f);
            if (!f.canWrite() || !f.canRead()) {
                Error(method, "cannot create a queue at: '" + qDir + 
                    "'  Attempting at: '/tmp'", MODULE);
                qDir = "/tmp";
                f = new File(qDir);
                makeQueueDir(f);
            }
            _directory = qDir;
        }
    }

    private void makeQueueDir(File f)
    {
        boolean fileExists = f.exists();
        boolean isDirectory = f.isDirectory();
        
        // A plain file in the way is deleted so a directory can be made in its place.
        if (fileExists && !isDirectory) {
            fileExists = f.delete();
        }

        if (!fileExists) {
            f.mkdirs();
        }
    }

    /**
     * See if we can progress to the next file based on read and 
     * write positions
     * 
     * @param reason - simple tag for message indicating the general resaon that we must look to
     *        read from another file.
     * @return false if moving on failed
     */
    private boolean skipToNextReadFile(final String reason)
    {
        final String methodName = "skipToNextReadFile()";
        boolean retVal = true;

        Error(methodName, "Attempting to skip to the next file in the queue.  reason: " + reason, MODULE);
        try {
            // Finished with that read file... time for the next one.
            if (this.logdebug()) {
                Debug(methodName, "Need to move to the next snakeFile ",
                    MODULE);
            }

            GenericQHeader qh = getQHeader(_readRAF);
            if (qh != null) {
                
                int nextId = qh._nextHeader;
                if (this.logdebug()) {
                    Debug(methodName, "Rotation in read file if index !=.  " + 
                            "ReadQueueIndex: '" + _readQueueIndex + "'  " + 
                            "WriteQueueIndex: '" + _writeQueueIndex + "'", MODULE);
                }

                if (_readQueueIndex == _writeQueueIndex) { 
                    // No where else to go. This consumer is all caught up.
                    setLogOutput(false, reason);
                }
                else if (nextId != -1) { 

                    _readRAF.close();
                    StringBuffer pathsb = new StringBuffer(_directory);
                    pathsb.append(File.separator);
                    pathsb.append(_prefix);
                    pathsb.append(_readQueueIndex);
                    pathsb.append(_suffix);

                    String path = pathsb.toString();
                    File f = new File(path);
                    if (f.exists()) {
                        // The finished file is only removed when erase on read is set.
                        if (_eraseOnRead) {
                            if (!f.delete()) {
                                if (this.logdebug()) {
                                    Debug(methodName, "File did not delete correctly: " + path, MODULE);
                                }
                            }
                        } 
                    }
                    else {
                        Error(methodName, "Could not delete path, it didn't exist: " + path, MODULE);
                    }
                    _readQueueIndex = nextId;
                    
                    StringBuffer sb = new StringBuffer(_directory);
                    sb.append(File.separator);
                    sb.append(_prefix);
                    sb.append(_readQueueIndex);
                    sb.append(_suffix);
                    _readRAF = new RandomAccessFile(sb.toString(), "rw");
                    // -1 makes the next read start at node 0 of the new file.
                    _readIndex = -1;
                    setLogOutput(true, null);

                }
                else {
                    Error(methodName, "The next read file is not listed but it appears that we are still writing to some file.  " +
                            "Conclude that we are out of sync.  Possible that partition the queue resides on is full.  " +
                            "Fix with another Q initialization ... restart manager.", MODULE);
                    setLogOutput(false, "Partition full or out of sync.");
                    retVal = false;
                } 
            }
            else {
                Error(methodName, "Header for current read raf is null?", MODULE);
            }
        }
        catch(IOException ioe) {
            Error(methodName, "SnakeQueue Exception:" + ioe, MODULE);
            retVal = false;
            setLogOutput(false, "Attempting to pull alert index from queuefile: " + _readQueueIndex);
        }

        return retVal;
    }

    /** 
     * Allows for keeping a count of alerts dropped.  See postData()
     */   
    private QDropNotifier getQDropNotifier()
    {
        return QDropNotifier.getInstance();
    }
    
}

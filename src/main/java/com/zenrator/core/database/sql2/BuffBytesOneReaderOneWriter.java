/*
 * Hands byte data from a single writer thread to a single reader thread through a pool of
 * fixed-size ByteBuffers, moving filled buffers out to timestamp-named queue files when memory
 * runs short and loading them back in order. The writer fills currentWriteBuffer between
 * beginWrite and endWrite. A filled buffer is wrapped in a ByteBufferHolder and appended to the
 * writtenBuffers FIFO, and a replacement is taken from the emptyBuffers priority queue. The reader
 * takes holders from the head of writtenBuffers, loading from disk when a holder's data lives in a
 * file, and endRead returns the buffer to emptyBuffers. After these steps a single-thread executor
 * runs BufferActionConcludedEvent, which allocates, frees, dumps or reloads buffers within the
 * configured counts. Two semaphores guard the current write and read buffers, each holder has its
 * own semaphore, and a volatile field is written and read to publish plain fields between threads.
 */
package com.zenrator.core.database.sql2;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.Disk;
import com.zenrator.util.io.ZenraTorChannels;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.InvalidPreferencesFormatException;

//**************************************************************************************************
/**
 *
 * Buffers byte data produced by one writer for consumption by one reader. Filled buffers are queued
 * in memory and, when memory buffers run short, written out to queue files on disk and loaded back
 * later. A background maintenance task grows and shrinks the pool of available buffers between the
 * configured minimum and maximum memory allocation.
 *
 * Writers call beginWrite() / endWrite() (or beginWriteWithNewBuffer() to switch buffers), readers
 * call beginRead() / endRead(). The buffer should be shut down with shutdown() so that pending data
 * is flushed to queue files.
 *
 */
//**************************************************************************************************
public class BuffBytesOneReaderOneWriter implements CvsVersionInterface
{
    /**
     * Version record handed out by version() for the CvsVersionInterface contract.
     */
    public static final CvsInfo VERSION = new CvsInfo( "$Id: BuffBytesOneReaderOneWriter.java 24761 2011-09-28 18:46:45Z builder $" );

    /**
     * Publisher registered with the status monitor at the end of the constructor and unregistered
     * first thing in shutdown(); its callback reports the same counters that toString() prints.
     */
    private final SmacPublisher _smacRef;

    // Required for CvsVersionInterface
    public CvsInfo version() { return( VERSION ); }
    public String  module()  { return( "BuffBytesOneReaderOneWriter" ); }

    /**
     * Separator used to join the status labels into the single schema string registered in the
     * constructor.
     */
    private static final String COLON           = ":";

    /**
     * Scales the definition's KB settings to bytes, and is applied twice for the MB free-disk
     * setting, so minDiskFreeMB 2 becomes 2 * 1024 * 1024 = 2097152 bytes.
     */
    private static final long bytesMultiplier = 1024;
    /**
     * The free-disk reserve must be strictly above this many bytes, or the constructor rejects the
     * configuration.
     */
    private static final long longOneKB       = 1024;
    /**
     * Lower bounds used by the constructor's validation; sizes compared against zero must be
     * positive, while the burst size must reach at least one byte.
     */
    private static final long longZero        = 0;
    private static final long longOne         = 1;

    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************
    /**
     *
     * Instantiate a BuffBytesOneReaderOneWriter object.
     *
     */
    public BuffBytesOneReaderOneWriter( BuffBytesDefinition bufferDefinition ) throws InvalidPreferencesFormatException
    {
        // Kept whole so getDefinition can return a clone and listener failure messages can name
        // the implementation.
        definition = bufferDefinition;

        mImplementationName             = bufferDefinition.implementationName;
        // Memory settings become byte counts here, for example minMemAllocKB 4096 gives 4096 *
        // 1024 = 4194304 bytes, and are later turned into buffer counts by divideRoundUp.
        mMinMemAlloc                    = bufferDefinition.minMemAllocKB  * bytesMultiplier;
        mMaxMemAlloc                    = bufferDefinition.maxMemAllocKB  * bytesMultiplier;
        mBurstMemSize                   = bufferDefinition.burstMemSizeKB * bytesMultiplier;
        mDebounceMemSize                = bufferDefinition.debounceMemSizeKB * bytesMultiplier;
        // Held as a long so the size check below can reject anything above Integer.MAX_VALUE
        // before it is narrowed into the int buffer size.
        long aFileSize                  = bufferDefinition.fileSizeKB     * bytesMultiplier;
        mQueueDirectory                 = bufferDefinition.queueDirectory;
        mFileNamePrefix                 = bufferDefinition.fileNamePrefix;
        mFileNameSuffix                 = bufferDefinition.fileNameSuffix;
        mMaxDiskAlloc                   = bufferDefinition.maxDiskAllocKB * bytesMultiplier;
        // The MB setting is multiplied by 1024 twice to reach bytes for comparison with the free
        // space reported for the queue directory.
        mMinDiskFree                    = bufferDefinition.minDiskFreeMB  * bytesMultiplier * bytesMultiplier;
        mBlockWhenFull                  = bufferDefinition.blockWhenFull;
        mMaximizeHeadFilesToBuffer      = bufferDefinition.maximizeHeadFilesToBuffer;
        mSkipQueueEarlyLoading          = bufferDefinition.skipQueueEarlyLoading;

        // establish status log related filenames, then enable status related functionality when all parts set
        statusActivated                 = bufferDefinition.statusActivated;
        // Status files exist only when status is activated and a directory is given; otherwise
        // every status path stays null and the interval is 0, so no status thread is scheduled.
        if( statusActivated && bufferDefinition.statusDirectory != null )
        {
            // background event thread will read control file and process when it's newer than last processed file
            statusFileDef               = bufferDefinition.statusDirectory + File.separatorChar + mImplementationName + ".d";
            statusFileInfo              = bufferDefinition.statusDirectory + File.separatorChar + mImplementationName + ".i";
            statusFileControl           = bufferDefinition.statusDirectory + File.separatorChar + mImplementationName + ".c";
            if( bufferDefinition.statusLog == true )
            {
                // create and prepare log file for writing as incoming activity comes in
                statusFileInfoLog       = bufferDefinition.statusDirectory + File.separatorChar + mImplementationName + ".log";
                File file               = new File(statusFileInfoLog);
                // An earlier log of the same name is removed, so the log holds only records
                // written by this instance.
                if( file.exists() ) file.delete();
                try
                {
                    // If opening fails, outputLog stays null and writeStatus simply skips the log
                    // lines.
                    outputLog = new BufferedWriter( new FileWriter(file) );
                }
                catch( IOException ioe )
                {
                    Log.err( this, "Failure initializing buffer status log file for " + mImplementationName, ioe );
                }
            }
            else
            {
                statusFileInfoLog       = null;
            }

            // A non-positive interval falls back to one second, so the scheduled status task never
            // gets a zero period.
            if( bufferDefinition.statusInterval > 0 )
            {
                statusInterval          = bufferDefinition.statusInterval;
            }
            else
            {
                // default to once every second if not set
                statusInterval          = 1000;
            }
            // Zero delays mean writes and reads run unthrottled until a control file says
            // otherwise.
            defaultControlInfo();
        }
        else
        {
            statusFileDef               = null;
            statusFileInfo              = null;
            statusFileInfoLog           = null;
            statusFileControl           = null;
            statusInterval              = 0;
        }

        // conditions to verify for assignment or parameter errors detected
        if( aFileSize <= Integer.MAX_VALUE )
            mFileSize                   = (int)aFileSize;
        else
            throw new InvalidPreferencesFormatException( "File/Buffer size too large: " + aFileSize );
        // Every memory size, the file size and the free-disk reserve must be positive (reserve
        // above 1 KB), while the debounce size and the disk allocation may be zero; any failure
        // lands in the exception at the end of the constructor.
        if( mMinMemAlloc > longZero && mMaxMemAlloc > longZero &&
            mBurstMemSize >= longOne && mDebounceMemSize >= longZero &&
            mFileSize > longZero &&
            mMaxDiskAlloc >= longZero && mMinDiskFree > longOneKB  )
        {
            // Counts round up, so minMemAlloc 1000 KB with 256 KB files gives 1024000 / 262144 = 3
            // remainder 237568, hence 4 buffers.
            mMinBufferCount         = divideRoundUp( mMinMemAlloc, mFileSize );
            mMaxBufferCount         = divideRoundUp( mMaxMemAlloc, mFileSize );
            // A zero disk allocation gives a file count of 0, so diskSpaceForQueueFile refuses
            // every dump and no queue file is ever written.
            mMaxFileCount           = divideRoundUp( mMaxDiskAlloc, mFileSize );
            mBurstBufferCount       = divideRoundUp( mBurstMemSize, mFileSize );
            mDebounceBufferCount    = divideRoundUp( mDebounceMemSize, mFileSize );
            // Maintenance starts giving buffers back only when more than burst + debounce buffers
            // are empty, for example 2 + 1 = 3, and then trims down to the burst count, so the
            // debounce count is the margin between trigger and target.
            mGiveBuffersBackThreshhold  = mBurstBufferCount + mDebounceBufferCount;

            // Throws when fewer than 4 minimum buffers or fewer than 2 burst buffers result from
            // the sizes above.
            validateBufferConfigSettings();

            // calculate constant values used to separate retrieval/timestamp in filenames
            fileQueuePrefixLength   = mFileNamePrefix == null ? 0 : mFileNamePrefix.length();
            fileQueueSuffixLength   = mFileNameSuffix == null ? 0 : mFileNameSuffix.length();

            // the most recently added empty buffer is handed out first
            emptyBuffers            = new PriorityBlockingQueue( 11, new Comparator() {
                                        // A higher comparisonValue sorts first;
                                        // addToEmptyBufferList stamps each entry with a rising
                                        // counter, so take() and poll() return the entry added
                                        // last.
                                        public int compare(Object o1, Object o2) {
                                            EmptyBufferHolder e1 = (BuffBytesOneReaderOneWriter.EmptyBufferHolder)o1;
                                            EmptyBufferHolder e2 = (BuffBytesOneReaderOneWriter.EmptyBufferHolder)o2;
                                            if( e1.comparisonValue > e2.comparisonValue )
                                                return -1;
                                            else
                                                return 1;
                                            }
                                        }
                                    );
            // Unbounded FIFO of filled holders in write order; each holder has its data in memory,
            // in a queue file, or briefly neither while being moved.
            writtenBuffers          = new LinkedBlockingQueue<ByteBufferHolder>();
            // Each semaphore starts with a single permit and acts as a mutex that may be released
            // by a different thread from the one that acquired it.
            currentWriteBufferAccessSem = new Semaphore( 1 );
            currentReadBufferAccessSem  = new Semaphore( 1 );

            // allocate the initial current write buffer and no current read buffer yet
            currentWriteBuffer      = initialize();

            // One task object is reused for every maintenance submission, since it carries no
            // per-run state.
            bufferActionConcludedEvent = new BufferActionConcludedEvent();
            // A single-thread executor runs maintenance tasks one after another, so buffer growth,
            // shrinking, dumping and loading never run in parallel with each other.
            executor                = Executors.newSingleThreadExecutor();

            // prime the pump with existing queue files, if any present
            if( mSkipQueueEarlyLoading == false )
            {
                // Queue files found by initialize sit in writtenBuffers; an early maintenance run
                // lets spare empty buffers start loading them before any reader asks.
                if( writtenBuffers.isEmpty() == false ) submitMaintenanceTask();
            }
            else
            {
                Log.info( this, new Object[]{ "Skipping initial loading of queue files in early startup." } );
            }

            // set initial high to what's queued at this point, including queue files found at startup
            highWrittenBuffers      = writtenBuffers.size();

            // reading byte rate information if enabled
            if( statusActivated == true )
            {
                // The value -1 means no read position is being tracked; beginRead sets 0 for each
                // new read buffer and status updates advance it.
                lastReadStatusBufferPosition = new AtomicInteger( -1 );
                try
                {
                    // If construction fails the rate objects stay null, and every later rate
                    // update checks for null first.
                    readByteRates = new RateInformation();
                    writeByteRates= new RateInformation();
                }
                catch( Exception e )
                {
                    Log.err( this, e );
                }
                // statusFileDef is non-null only when a status directory was configured, so only
                // then are the definition written and the periodic status task started.
                if( statusFileDef != null )
                {
                    // definition file written during initialization;
                    // information and control status files written and read on interval
                    writeDefinition( bufferDefinition );
                    ReadWriteStatusFiles readWriteStatusFiles = new ReadWriteStatusFiles();
                    execStatus  = Executors.newSingleThreadScheduledExecutor();
                    // The first run comes one interval after construction and then repeats at that
                    // interval until shutdown or die stops the executor.
                    execStatus.scheduleAtFixedRate( readWriteStatusFiles, statusInterval, statusInterval, TimeUnit.MILLISECONDS );
                }
            }
            else
            {
                // Kept null when status is off; getStatusInfo checks it before tracking read
                // progress.
                lastReadStatusBufferPosition = null;
            }

            // publish buffer status to the status monitor
            _smacRef = new SmacPublisher()
            {
                // Called by the status monitor; values are read without taking the buffer locks,
                // so each count is a momentary snapshot.
                public void getSmacInfo( final SmacResponse smacres )
                {
                    // ensure status variables have been updated properly and sync'ed for visibility
                    retrieveVisibility();
                    // Int slots 0 through 12 must match, in order, the first thirteen labels of
                    // the schema registered below, and string slot 0 the final label.
                    smacres.setInt   ( 0,  mFileSize )
                            .setInt   ( 1,  getBufferCount() )
                            .setInt   ( 2,  mFileCount.intValue() )
                            .setInt   ( 3,  getEmptyBufferCount() )
                            .setInt   ( 4,  getWaitingBufferCount() )
                            .setInt   ( 5,  mRogueBufferCount.intValue() )
                            .setInt   ( 6,  getWriteBufferAmountWritten() )
                            .setInt   ( 7,  getReadBufferAmountToRead() )
                            .setInt   ( 8,  getReadBufferAmountRead() )
                            .setInt   ( 9,  lowEmptyBuffers )
                            .setInt   ( 10, highEmptyBuffers )
                            .setInt   ( 11, highWrittenBuffers )
                            .setInt   ( 12, highFileCount );
                    smacres.setString( 0,   new String( getWaitingBuffersStatus() ) );
                }
            };

            // The label string lists the thirteen int labels first and the buffer status string
            // label last, in the same order as the slots filled in getSmacInfo.
            StatusMonitorAndController.getInstance().registerPublisher( _smacRef,
                                       new SmacSchema( new int[]{ 13, 0, 1 },
                                                       FILE_SIZE       + COLON +
                                                       BUFFER_COUNT    + COLON +
                                                       FILE_COUNT      + COLON +
                                                       AVAILABLE_BUFFER_COUNT  + COLON +
                                                       FILLED_BUFFERS_FILES    + COLON +
                                                       ROGUE_BUFFER_COUNT      + COLON +
                                                       CURRENT_AMOUNT_WRITTEN  + COLON +
                                                       CURRENT_AMOUNT_TOREAD   + COLON +
                                                       CURRENT_AMOUNT_READ     + COLON +
                                                       LEAST_EMPTY_BUFFERS     + COLON +
                                                       MOST_EMPTY_BUFFERS      + COLON +
                                                       MOST_FILLED_BUFFERS_FILES + COLON +
                                                       MOST_FILES        + COLON +
                                                       BUFFER_FILE_STATUS
                                       ),
                                       "<BBS[" + mImplementationName + "]>" );

            // Writes the volatile field after all constructor assignments, so threads that read it
            // see the fully set up state.
            sendVisibility();

            if( logMessage10() ) logMessage10( "Construction complete" );
        }
        else
        {
            // Reached when any size check above fails, so no pool, executor or publisher is
            // created.
            throw new InvalidPreferencesFormatException( "One or more configuration values excessively small" );
        }
    }

    //**********************************************************************************************
    // public methods
    //**********************************************************************************************
    //----------------------------------------------------------------------------------------------
    /**
     *
     * Get the current write buffer for writing. Once beginWrite() has been called, no other write may
     * begin until endWrite() has been called.
     *
     * @return ByteBuffer the current write buffer, or null when the buffer is dying.
     *
     */
    public ByteBuffer beginWrite() throws InterruptedException, Exception
    {
        // All checks run inside try so that the write lock in finally is taken even when a check
        // throws; the lock is held from here until endWrite.
        try
        {
            if( logReturn13() ) logReturn13( "beginWrite()" );

            // A dying buffer returns null without touching the lock, so callers must test for null
            // before writing.
            if( dieInitiated.get() == true ) return( null );

            queueFilesPresentAtStartup  = null;                 // disable this collection after at least one write

            // Once shutdown has begun, this blocks on a semaphore that starts with no permits, so
            // no new write reaches buffers that are being dumped to disk.
            if( shutdownInitiated.get() == true ) lockAllFurtherReadWriteAccess.acquire();

            // status related commands received on interval control activated
            if( statusActivated == true )
            {
                // A positive value from the control file is a per-write delay in microseconds, for
                // example 1500 sleeps 1 ms plus 500000 ns; a negative value pauses writes
                // entirely.
                if( statusControlIncomingDelay > 0 )
                {
                    forceThisMicrosecDelay( statusControlIncomingDelay );
                }
                else
                if( statusControlIncomingDelay < 0 )
                {
                    // when paused, always wait at least one second before checking again
                    while( statusControlIncomingDelay < 0 )
                    {
                        // The volatile field is rechecked each second and changes only when the
                        // status thread reads a new control file.
                        Thread.sleep( (long)1000 );
                    }
                }
            }

            // writesActive is set only after the lock is held, so a second beginWrite before
            // endWrite is rejected here.
            if( writesActive ) throw new Exception( "beginWrite() failed -- write already in progress" );
        }
        finally
        {
            currentWriteBufferAccessSem.acquire();
        }
        writesActive = true;
        try
        {
            // Remembered so endWrite can count bytes written by this call, for example position
            // 100 here and 350 at endWrite counts 250 bytes.
            prevWriteBufferPosition = currentWriteBuffer.position();
            if( logReturn13() ) logReturn13( "beginWrite prevWriteBufferPosition = " + prevWriteBufferPosition );
            sendVisibility();

            // ensure status variables have been updated properly and sync'ed for visibility
            retrieveVisibility();

            // nothing written yet, so this write starts a new buffer
            if( prevWriteBufferPosition == 0 )
            {
                // A zero position means the caller is starting a fresh buffer;
                // writingWithNewBufferIssued reports this until endWrite clears it.
                writingWithNewBuffer    = true;
                newBufferWriteNotice();
            }

            // The live buffer is returned unflipped, so the caller appends from its current
            // position up to its limit.
            return( currentWriteBuffer );
        }
        catch( Exception e )
        {
            // Flags are cleared on failure so a later write is not refused as already in progress.
            writesActive            = false;
            writingWithNewBuffer    = false;
            throw e;
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Conclude a write begun with beginWrite() or beginWriteWithNewBuffer(). When a reader is waiting
     * for data, the written buffer is queued for reading and a new write buffer is taken.
     *
     */
    public void endWrite() throws InterruptedException
    {
        try
        {
            if( logReturn13() ) logReturn13( "endWrite()" );

            // Flags are cleared before the buffer may be switched, so writingWithNewBufferIssued
            // reads false once the write has ended.
            writesActive            = false;
            writingWithNewBuffer    = false;

            // log rate information if turned on
            if( statusActivated == true && writeByteRates != null )
            {
                // Adds the bytes written since beginWrite to the write rate totals.
                writeByteRates.updateRateInfo( currentWriteBuffer.position() - prevWriteBufferPosition );
            }

            // A reader that found nothing queued sets readBufferNeedsWriteBuffer; handing over
            // this buffer now lets its blocking take() return. An untouched buffer is kept so an
            // empty holder is never queued.
            if( readBufferNeedsWriteBuffer == true && currentWriteBuffer.position() > 0 )
            {
                if( logMethod12() ) logMethod12( "endWrite()" + " Switching write buffer" );
                // Greedy: takes any empty buffer, waiting in take() when the pool is empty,
                // instead of leaving one for queue file loads.
                saveOldAndSetNewCurrentWriteBuffer( true );
            }
        }
        finally
        {
            // ensure for visibility
            sendVisibility();

            // The lock is released before the end-write listener runs, so a listener that starts
            // another write does not block on it.
            currentWriteBufferAccessSem.release();

            // notify the end write listener, if any
            endWriteNotice();
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Queue the given write buffer for reading and begin writing to a new buffer. When the given buffer
     * is no longer the current write buffer or nothing has been written to it, the current write buffer
     * is cleared and returned instead.
     *
     */
    public ByteBuffer beginWriteWithNewBuffer( ByteBuffer oldWriteBuffer ) throws InterruptedException, Exception
    {
        // Same entry checks as beginWrite, done inside try so the write lock in finally is taken
        // even when one of them throws.
        try
        {
            if( logMessage10() ) logMessage10( "beginWriteWithNewBuffer()" );

            // Returns null without taking the lock once die() has been called.
            if( dieInitiated.get() == true ) return( null );

            // Blocks for good once shutdown has begun, like beginWrite.
            if( shutdownInitiated.get() == true ) lockAllFurtherReadWriteAccess.acquire();

            // status related commands received on interval control activated
            if( statusActivated == true )
            {
                // Applies the same per-write delay or pause as beginWrite, read from the control
                // file.
                if( statusControlIncomingDelay > 0 )
                {
                    forceThisMicrosecDelay( statusControlIncomingDelay );
                }
                else
                if( statusControlIncomingDelay < 0 )
                {
                    // when paused, always wait at least one second before checking again
                    while( statusControlIncomingDelay < 0 )
                    {
                        Thread.sleep( (long)1000 );
                    }
                }
            }

            // Rejected when a write is already open, since switching buffers mid-write would queue
            // a buffer the caller is still filling.
            if( writesActive ) throw new Exception( "beginWriteWithNewBuffer() failed -- write already in progress" );
        }
        finally
        {
            // The lock is held until the endWrite that must follow this call.
            currentWriteBufferAccessSem.acquire();
        }

        // ensure status variables have been updated properly and sync'ed for visibility
        retrieveVisibility();

        // switch buffers only when the caller's buffer is still current and holds data
        if( currentWriteBuffer == oldWriteBuffer && currentWriteBuffer.position() > 0 )
        {
            // Non-greedy: while queue files exist and only one empty buffer remains, this waits in
            // 50 ms steps rather than taking the last buffer, which queue file loads also need.
            saveOldAndSetNewCurrentWriteBuffer( false );
            // The switch used up an empty buffer, so maintenance is asked to top the pool back up.
            submitMaintenanceTask();
        }
        else
        {
            if( logMessage10() ) logMessage10( "beginWriteWithNewBuffer() -- Write buffer is not yet written to, or already switched" );
            // Resets position to 0 and limit to capacity, so the caller gets a buffer writable
            // from the start.
            currentWriteBuffer.clear();
        }

        writesActive        = true;
        try
        {
            // The starting position is only needed for write rate counting in endWrite.
            if( statusActivated == true )
            {
                prevWriteBufferPosition = currentWriteBuffer.position();
            }

            sendVisibility();
            // Marks this write as starting a new buffer and tells the listener, as beginWrite does
            // for a zero position.
            writingWithNewBuffer= true;
            newBufferWriteNotice();
        }
        catch( Exception e )
        {
            writesActive        = false;
            writingWithNewBuffer= false;
            throw e;
        }

        // The caller must use the returned buffer from here on, since the one it passed in may now
        // be queued for reading.
        return( currentWriteBuffer );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Return a buffer that is ready to be read. endRead() must be called once reading is done.
     * beginRead() blocks when no buffer is available; tryBeginRead() returns null instead.
     *
     * @return ByteBuffer prepared for reading by the caller, or null when nothing is available or the buffer is dying.
     *
     */
    public ByteBuffer beginRead() throws InterruptedException, Exception
    {
        // Blocking form: waits in takeFromWrittenBuffers until a holder with data arrives.
        if( logMessage10() ) logMessage10( "beginRead()" );
        return( beginRead( false ) );
    }

    public ByteBuffer tryBeginRead() throws InterruptedException, Exception
    {
        // Non-blocking form: returns null when nothing is queued and the writer has nothing to
        // hand over.
        if( logMessage10() ) logMessage10( "tryBeginRead()" );
        return( beginRead( true ) );
    }

    /**
     * Tries the queue first, then the writer's partial buffer, then waits (or gives up when
     * trying); file-backed holders are loaded before the holder becomes currentReadBuffer under
     * the read lock.
     */
    private ByteBuffer beginRead( boolean tryingToRead ) throws InterruptedException, Exception
    {
        ByteBufferHolder    bbh;

        // Returns null without any lock once die() has been called.
        if( dieInitiated.get() == true ) return( null );

        // Blocks for good once shutdown has begun, so no further read starts.
        if( shutdownInitiated.get() == true ) lockAllFurtherReadWriteAccess.acquire();

        // a shutdown read buffer means endReadToShutdown() has already been called
        if( shutdownReadBuffer != null )
        {
            // The read buffer was handed to shutdown for dumping, so reading again would consume
            // data that is about to be written to disk.
            throw new Exception( "beginRead() cannot be called after a call to endReadToShutdown()" );
        }

        // Cleared for plain reads; beginReadFirstBuffer sets it again after this returns.
        incrementalReadActive       = false;

        // status related commands received on interval control activated
        if( statusActivated == true )
        {
            // The outgoing delay throttles or pauses reads the way the incoming delay does writes.
            if( statusControlOutgoingDelay > 0 )
            {
                forceThisMicrosecDelay( statusControlOutgoingDelay );
            }
            else
            if( statusControlOutgoingDelay < 0 )
            {
                // when paused, always wait at least one second before checking again
                while( statusControlOutgoingDelay < 0 )
                {
                    Thread.sleep( (long)1000 );
                }
            }
        }

        // No extra buffers are held until beginReadAllReadables or beginReadNextBuffer counts
        // them.
        writtenBuffersHeldCount     = 0;

        // already have something for reading? Use it again.
        if( currentReadBuffer != null && currentReadBuffer.bb != null )
        {
            // Happens after endReadButNotFinished, which keeps currentReadBuffer; the buffer keeps
            // its read position and this path returns without taking the read lock or flipping
            // again.
            return( currentReadBuffer.bb );
        }

        // take one from the written buffers list, or switch the current write buffer, or wait for one
        bbh = pollFromWrittenBuffers();
        // Nothing queued, so the writer's buffer is checked under the write lock, which keeps the
        // writer from switching buffers meanwhile.
        if( bbh == null )
        {
            currentWriteBufferAccessSem.acquire();
            try
            {
                retrieveVisibility();
                // a partially filled write buffer is queued right away; otherwise the writer is flagged to
                // queue its buffer at the end of its next write
                if( currentWriteBuffer.position() > 0 )
                {
                    if( logMessage10() ) logMessage10( "beginRead() -- getting new read buffer now" );
                    // Greedy switch, so the reader is not kept waiting for an extra empty buffer
                    // to appear.
                    saveOldAndSetNewCurrentWriteBuffer( true );
                    sendVisibility();
                }
                else
                {
                    if( logMessage10() ) logMessage10( "beginRead() -- flagging for new read buffer" );
                    // endWrite checks this flag and queues its buffer once it holds data.
                    readBufferNeedsWriteBuffer = true;
                    sendVisibility();
                }
            }
            finally
            {
                // Released before waiting below, so the writer can run and hand its buffer over.
                currentWriteBufferAccessSem.release();
            }

            if( tryingToRead == false )
            {
                // Waits until the writer queues a holder with a buffer or a file.
                bbh = takeFromWrittenBuffers();
            }
            else
            {
                // Polls again, since the switch above may just have queued the writer's partial
                // buffer.
                bbh = pollFromWrittenBuffers();
                if( bbh == null )
                {
                    return( null );
                }
            }
        }

        retrieveVisibility();

        // A null buffer means the holder's data is only in a queue file and must be loaded before
        // the reader can use it.
        if( bbh.bb == null )
        {
            logNotice( "beginRead() -- written buffer not loaded from file. Loading..." );
            while( bbh.bb == null )
            {
                // keep taking from the written buffers until one is loaded properly
                bbh.sem.acquire();
                try
                {
                    retrieveVisibility();
                    if( bbh.bb == null )
                    {
                        if( bbh.dataInFile )
                        {
                            // A must-load falls back to a rogue buffer when no empty buffer is
                            // free; on success the file is deleted and the file count has dropped
                            // by one.
                            if( loadFileToBufferMust( bbh ) )
                            {
                                // one less file on disk, let maintenance rebalance the buffers
                                submitMaintenanceTask();
                            }
                        }
                    }
                }
                finally
                {
                    bbh.sem.release();
                }

                if( bbh.bb == null )
                {
                    // The failed holder has already left the queue, so its data is not read and
                    // the next holder is taken instead.
                    logError( "beginRead() -- written buffer file load failure -- skipping..." );
                    if( tryingToRead == false )
                    {
                        bbh = takeFromWrittenBuffers();
                    }
                    else
                    {
                        bbh = pollFromWrittenBuffers();
                        if( bbh == null )
                        {
                            return( null );
                        }
                    }
                }
            }
        }

        // bbh written buffer is now "taken" by this process and will be until endRead() is called
        currentReadBufferAccessSem.acquire();

        try
        {
            // The holder is already off writtenBuffers, so from here it belongs only to the reader
            // until endRead.
            currentReadBuffer  = bbh;

            // flipBuffer sets the limit to the written position and the position to 0, and its
            // flag stops a second flip when the same holder is handed out again.
            bbh.flipBuffer();

            // logging of read related information
            if( statusActivated == true && readByteRates != null )
            {
                // Read progress for rate counting starts from position 0 of this buffer.
                lastReadStatusBufferPosition.set( 0 );
            }

            sendVisibility();
        }
        catch( Exception e )
        {
            // The read lock is released on failure so a later beginRead can proceed.
            currentReadBufferAccessSem.release();
            throw e;
        }
        // The caller reads from position up to limit and must call one of the endRead forms
        // afterwards.
        return( bbh.bb );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Begin a read of the current read buffer together with the consecutive written buffers that are
     * already held in memory. Those extra buffers stay locked until endRead() is called, which takes the
     * number of extra buffers actually read.
     *
     * @return ByteBuffer[] whose first element is the current read buffer, followed by the extra buffers.
     *
     */
    public ByteBuffer[] beginReadAllReadables() throws InterruptedException, Exception
    {
        // The extra buffers must sit right behind the read buffer in the queue and be in memory,
        // so a file-backed holder ends the run.
        if( logMessage10() ) logMessage10( "beginReadAllReadables()" );

        List<ByteBufferHolder> AllReadablesBufferHolders = new LinkedList<ByteBufferHolder>();
        ByteBufferHolder bbh;
        int bcount  = 0;
        boolean continueIterating = true;

        // The holder for the returned read buffer is already off the queue, so iteration below
        // starts from the next waiting holder.
        beginRead();

        // collect buffers in queue order until one is not in memory or cannot be locked
        Iterator iter = writtenBuffers.iterator();
        while( iter.hasNext() )
        {
            bbh         = (ByteBufferHolder) iter.next();
            // Collection stops at the first holder that is missing, has no buffer, is file-backed,
            // or is locked by someone else, such as maintenance dumping it.
            if( bbh == null || bbh.bb == null || bbh.dataInFile != false ||
                bbh.sem.tryAcquire() == false ) continueIterating = false;
            if( continueIterating == true )
            {
                try
                {
                    // Checked again under the lock, since maintenance may have dumped the holder
                    // between the first check and tryAcquire.
                    if( bbh.bb == null || bbh.dataInFile != false )
                    {
                        continueIterating = false;
                    }
                    else
                    {
                        // Flipped here, so the caller gets every extra buffer ready to read from
                        // position 0.
                        bbh.flipBuffer();
                        AllReadablesBufferHolders.add( bbh );
                    }
                }
                finally
                {
                    // Holders kept in the list stay locked until endRead, which stops maintenance
                    // from dumping them while the caller reads.
                    if( continueIterating == false )
                    {
                        bbh.sem.release();
                    }
                }
            }
            if( continueIterating == false )
            {
                break;
            }
        }

        // endRead uses this count to know how many held holders it may poll off and unlock.
        writtenBuffersHeldCount = AllReadablesBufferHolders.size();
        // One slot more than the extras for the main read buffer, so 3 held holders give a
        // 4-element array.
        ByteBuffer bbArray[] = new ByteBuffer[ AllReadablesBufferHolders.size() + 1 ];
        bbArray[0]  = currentReadBuffer.bb;
        bcount      = 0;
        Iterator it = AllReadablesBufferHolders.iterator();
        while( it.hasNext() )
        {
            bcount++;
            bbArray[bcount] = ((ByteBufferHolder)it.next()).bb;
        }
        return( bbArray );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Begin an incremental read. Further buffers are fetched with beginReadNextBuffer() and the read is
     * concluded with endRead(), passing the number of extra buffers read.
     *
     * @return ByteBuffer first buffer prepared for reading by the caller.
     *
     */
    public ByteBuffer beginReadFirstBuffer() throws InterruptedException, Exception
    {
        // Reads one buffer at a time past the current one, counting them so endRead can release as
        // many as were used.
        if( logMessage10() ) logMessage10( "beginReadFirstBuffer()" );

        // Sets up currentReadBuffer as a plain read does; the flags below are set only after it
        // returns, since it clears them.
        beginRead();
        incrementalReadActive       = true;
        writtenBuffersHeldCount     = 0;

        // Returns the buffer beginRead prepared, already flipped.
        return( currentReadBuffer.bb );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Get the next buffer in the written buffers list during an incremental read. A buffer that is only
     * held in a queue file is loaded directly from that file.
     *
     * @return ByteBuffer referencing the next buffer, or null when no further buffer is available.
     *
     */
    public ByteBuffer beginReadNextBuffer()
    {
        // Holders handed out stay in writtenBuffers until endRead polls them, so the held count is
        // the index of the next unread holder.
        if( logMessage10() ) logMessage10( "beginReadNextBuffer()" );

        ByteBufferHolder bbhArray[]  = new ByteBufferHolder[ 0 ];
        // Works on a snapshot array, so the writer may append more holders without disturbing the
        // index.
        bbhArray = writtenBuffers.toArray( bbhArray );
        int len = bbhArray.length;
        // Null when every queued holder has already been handed out.
        if( writtenBuffersHeldCount >= len ) return( null );

        ByteBufferHolder bbh = bbhArray[writtenBuffersHeldCount];
        ByteBuffer bb = bbh.bb;

        bbh.flipBuffer();

        if( bb == null )
        {
            // A holder without a semaphore gets one with no permits, which counts as held; the
            // release in finally then leaves it with one permit.
            if( bbh.sem == null )
            {
                bbh.sem = new Semaphore( 0 );
            }
            else if( bbh.sem.tryAcquire() == false )
            {
                return( null );
            }

            try
            {
                retrieveVisibility();
                bb = bbh.bb;
                if( bb != null )
                {
                    // Maintenance loaded the file between the snapshot and the lock, so the
                    // in-memory buffer is used.
                    bbh.flipBuffer();
                }
                else
                if( bbh.dataInFile == false )
                {
                    // A holder with neither buffer nor file has nothing to read.
                    logWarning( mImplementationName + " BBS beginReadNextBuffer encountered a holder with no buffer or file data" );
                    return( null );
                }

                if( bb == null )
                {
                    // The file is read into the current read buffer's memory when it fits,
                    // replacing that buffer's content, or else into a fresh allocation; the holder
                    // keeps its file reference, so endRead deletes the file.
                    bb = directLoadQueueFile( bbh, currentReadBuffer.bb );
                    if( bb != null )
                    {
                        // Flipped so the caller reads the loaded bytes from position 0.
                        bb.flip();
                    }
                }
            }
            finally
            {
                bbh.sem.release();
            }
        }

        // count only buffers actually handed out
        if( bb != null )
        {
            // Only holders actually handed out are counted, so endRead never polls one that the
            // caller did not see.
            writtenBuffersHeldCount++;
        }

        return( bb );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * End of reading the buffer retrieved and flipped by a call to beginRead().
     *
     */
    public void endRead()
    {
        // With 0, no held extra buffer is polled off; for a non-incremental read all their locks
        // are released, and they stay queued for later reads.
        endRead( 0 );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * End of reading the buffer retrieved and flipped by a call to beginRead(), beginReadAllReadables()
     * or beginReadFirstBuffer().
     *
     * @param extraBuffersReadCount number of extra held buffers that were read and can be released, up to the
     *                              number of buffers held.
     *
     */
    public void endRead( int extraBuffersReadCount )
    {
        try
        {
            if( logMessage10() ) logMessage10( "endRead()" );

            // Read once and cleared, so a second endRead call does not repeat the incremental
            // handling.
            boolean didIncRead              = incrementalReadActive;
            incrementalReadActive           = false;

            boolean emptyBufferListIncreased= false;
            if( writtenBuffersHeldCount > 0 )
            {
                // remove the extra buffers that were read from the written buffers
                int extraBuffersRead        = Math.min( Math.max( extraBuffersReadCount, 0 ), writtenBuffersHeldCount );
                ByteBufferHolder bbh;
                for( int i = 0; i < extraBuffersRead; i++ )
                {
                    // The current read buffer's holder is already off the queue, so each poll
                    // removes the next held extra holder, in the order handed out.
                    bbh         = writtenBuffers.poll();
                    if( bbh == null )
                    {
                        Log.err( this, "endRead() has a held written buffer holder unexpectedly set to NULL" );
                    }
                    else
                    {
                        // Bytes of each consumed extra buffer are added to the read totals, taken
                        // from the file size when the data was read straight from a file.
                        if( statusActivated == true && readByteRates != null )
                        {
                            if( bbh.bb != null )
                            {
                                readByteRates.updateRateInfo( bbh.bb.limit() );
                            }
                            else
                            {
                                readByteRates.updateRateInfo( getQueueFileSize( bbh ) );
                            }
                        }

                        if( didIncRead == true )
                        {
                            try
                            {
                                // An incremental read never locked its holders, so the lock is
                                // taken here before the holder is emptied; on interrupt the flag
                                // is set again and cleanup continues.
                                bbh.sem.acquire();
                            }
                            catch( InterruptedException ie )
                            {
                                // set interrupted flag as a reminder
                                Thread.currentThread().interrupt();
                            }
                        }

                        // an incremental read consumed the queue file directly, so delete it
                        if( didIncRead == true && bbh.dataInFile != false )
                        {
                            // The incremental read consumed the file directly, so the file and its
                            // count are removed here rather than by a load.
                            bbh.dataInFile = false;
                            mFileCount.decrementAndGet();
                            File f = new File( queueFileFullPath( bbh.queueFileName ) );
                            if( f.exists() == true )
                            {
                                if( f.delete() == false )
                                {
                                    logError( "Failed to delete queue file " + bbh.queueFileName );
                                }
                            }
                        }

                        // During an incremental read, data read straight from a file leaves the
                        // holder without a buffer, so only a plain read treats this as an error.
                        if( bbh.bb == null )
                        {
                            // only an incremental read can hold a buffer that lives in a file
                            if( didIncRead == false )
                            {
                                Log.err( this, "endRead() has a held written buffer unexpectedly set to NULL" );
                            }
                        }
                        else
                        if( bbh.separateAllocBuffer == false )
                        {
                            // A pooled buffer goes back to emptyBuffers for reuse by the writer or
                            // by file loads.
                            addToEmptyBufferList( bbh.bb );
                            emptyBufferListIncreased = true;
                            if( logMessage10() ) logMessage10( "endRead() -- Extra read buffer returned to burst buffer" );
                        }
                        else
                        {
                            // A rogue buffer was allocated apart from the pool and is not reused;
                            // dropping it lowers the rogue count.
                            mRogueBufferCount.decrementAndGet();
                            if( logMessage10() ) logMessage10( "endRead() -- Extra Rogue buffer deallocated" );
                        }
                        // The holder is emptied and unlocked before the next poll.
                        bbh.bb      = null;
                        bbh.sem.release();
                        bbh         = null;
                    }
                }

                // release the locks on held buffers that were not read
                if( didIncRead == false )
                {
                    // For example, 3 held and 1 read releases 2, the holders now at queue
                    // positions 0 and 1.
                    int buffersNotRead  = writtenBuffersHeldCount - extraBuffersRead;
                    if( buffersNotRead > 0 )
                    {
                        ByteBufferHolder bbhArray[]  = new ByteBufferHolder[ 0 ];
                        bbhArray = writtenBuffers.toArray( bbhArray );
                        // Clamped to the queue length in case fewer holders remain than expected.
                        buffersNotRead = Math.min( buffersNotRead, bbhArray.length );
                        for( int i = buffersNotRead - 1; i >= 0; i-- )
                        {
                            bbhArray[i].sem.release();
                        }
                    }
                }
            }

            if( currentReadBuffer != null )
            {
                try
                {
                    if( statusActivated == true && readByteRates != null )
                    {
                        if( currentReadBuffer.bb != null )
                        {
                            // count the rest of the buffer not yet counted as read
                            int bufferSize = currentReadBuffer.bb.limit();
                            int prevReadPos= lastReadStatusBufferPosition.intValue();
                            if( bufferSize > prevReadPos && lastReadStatusBufferPosition.compareAndSet( prevReadPos, -1 ) )
                            {
                                readByteRates.updateRateInfo( bufferSize - prevReadPos );
                            }
                        }
                    }

                    // Pooled buffers return to the empty list, while rogue buffers are dropped and
                    // uncounted.
                    if( currentReadBuffer.separateAllocBuffer != true )
                    {
                        addToEmptyBufferList( currentReadBuffer.bb );
                        emptyBufferListIncreased = true;
                        if( logMessage10() ) logMessage10( "endRead() -- Read buffer returned to burst buffer" );
                    }
                    else
                    {
                        mRogueBufferCount.decrementAndGet();
                        if( logMessage10() ) logMessage10( "endRead() -- Rogue buffer deallocated" );
                    }
                }
                finally
                {
                    // Cleared in finally, so the next beginRead fetches a new holder even if
                    // returning the buffer failed.
                    currentReadBuffer = null;
                    sendVisibility();
                }
            }

            if( emptyBufferListIncreased == true )
            {
                // Maintenance may now load queue files or free surplus buffers using the returned
                // buffers.
                submitMaintenanceTask();
            }
        }
        // release the read buffer lock if still held
        finally
        {
            // Released only when held, so calling endRead without a matching beginRead does not
            // add a second permit.
            if( currentReadBufferAccessSem.availablePermits() == 0 )
                currentReadBufferAccessSem.release();
        }
    }

    // releases the read lock while keeping the current read buffer for the next beginRead()
    public void endReadButNotFinished()
    {
        try
        {
            if( logMessage10() ) logMessage10( "endReadButNotFinished()" );

            // The kept buffer is returned again by the next beginRead, which continues from its
            // current position.
            if( currentReadBuffer == null )
            {
                Log.warning( this, "endReadButNotFinished() called but currentReadBuffer is null" );
            }
        }
        finally
        {
            // Only the read lock is released; currentReadBuffer is kept for the next beginRead.
            if( currentReadBufferAccessSem.availablePermits() == 0 )
                currentReadBufferAccessSem.release();
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Keep the current read buffer aside so that its unread content is dumped to a queue file at shutdown.
     * No further beginRead() calls are allowed afterwards.
     *
     */
    public void endReadToShutdown()
    {
        try
        {
            // Setting shutdownReadBuffer makes later beginRead calls throw, and dumpBuffersToDisk
            // writes its unread remainder.
            shutdownReadBuffer      = currentReadBuffer;
            currentReadBuffer       = null;
            sendVisibility();
        }
        finally
        {
            // The read lock is released, as in endRead, only when it is held.
            if( currentReadBufferAccessSem.availablePermits() == 0 )
                currentReadBufferAccessSem.release();
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Remove the extra held buffers that were read, then keep the current read buffer aside for shutdown.
     *
     */
     public void endReadToShutdown( int extraBuffersReadCount )
     {
        // Read extra holders are removed from the queue head so dumpBuffersToDisk does not write
        // their data again.
        if( writtenBuffersHeldCount > 0 )
        {
            int extraBuffersRead        = Math.min( Math.max( extraBuffersReadCount, 0 ), writtenBuffersHeldCount );
            for( int i = 0; i < extraBuffersRead; i++ )
            {
                ByteBufferHolder bbh = writtenBuffers.poll();
            }
        }
        // The current read buffer is then set aside for dumping at shutdown.
        endReadToShutdown();
    }

    // arbitrary object that the owner of this buffer may attach to it
    private final AtomicReference<Object> ownerObject = new AtomicReference<Object>( null );
    public void setOwnerObject( Object o )
    {
        // Stored in an AtomicReference so a value set by one thread is visible to others.
        ownerObject.set( o );
    }
    public Object getOwnerObject()
    {
        return( ownerObject.get() );
    }

    // free-use tags for the owner of this buffer
    public final AtomicInteger      integerTag1 = new AtomicInteger();
    public final AtomicInteger      integerTag2 = new AtomicInteger();
    public final AtomicBoolean      booleanTag1 = new AtomicBoolean();
    public final AtomicReference<String> stringTag1 = new AtomicReference<String>( "" );
    public final AtomicReference<String> stringTag2 = new AtomicReference<String>( "" );

    // an identifier for grouping buffers
    public int groupID;

    /**
     * Null unless status is activated and construction of the rate objects succeeded.
     */
    private RateInformation readByteRates;
    private RateInformation writeByteRates;

    private final BuffBytesDefinition definition;

    //**********************************************************************************************
    // one-time initialized private variables defining the BuffBytesOneReaderOneWriter class
    //**********************************************************************************************

    private final String mImplementationName;               // Implementation name for buffered and queued processing
    private final long   mMinMemAlloc;                      // Minimum memory allocation
    private final long   mMaxMemAlloc;                      // Maximum memory allocation
    private final long   mBurstMemSize;                     // Burst buffer size
    private final long   mDebounceMemSize;                  // Debounce buffer size
    /**
     * Both the capacity of every pooled buffer and the target queue file size; larger files are
     * loaded into rogue buffers sized to the file.
     */
    private final int    mFileSize;                         // File size and a buffer size
    /**
     * Not final, since scanForQueueFiles may switch to a fallback directory when this one is not
     * usable.
     */
    private       String mQueueDirectory;                   // Location of disk storage queue - using a file type queue
    private final String mFileNamePrefix;                   // Common prefix for all files generated by this class
    private final String mFileNameSuffix;                   // Common suffix for all files generated by this class
    /**
     * Used only by extractDateTimeFromFileName to locate the timestamp text.
     */
    private final int    fileQueuePrefixLength;             // length of filename prefix on saved buffers
    private final int    fileQueueSuffixLength;             // length of filename suffix on saved buffers
    private final long   mMaxDiskAlloc;                     // Maximum disk allocation
    private final long   mMinDiskFree;                      // Minimum disk reserve
    /**
     * When false, content that cannot be saved is dropped and reported through the lost-buffer
     * listener; when true, the holder keeps its buffer.
     */
    private final boolean mBlockWhenFull;                   // Keep buffers rather than drop their content when they cannot be saved
    /**
     * When true, maintenance dumps newer in-memory buffers from the queue tail while files exist,
     * so the freed buffers go to loading the files nearest the head.
     */
    private final boolean mMaximizeHeadFilesToBuffer;       // Maximize the first queue file number of buffers loaded
    private final boolean mSkipQueueEarlyLoading;           // Skip early loading of queue files at startup
    /**
     * The burst count is the number of empty buffers maintenance tries to keep ready for the
     * writer.
     */
    private final int mBurstBufferCount;
    private final int mDebounceBufferCount;
    private final int mGiveBuffersBackThreshhold;
    /**
     * Read position already counted into the read rate, or -1 when none is being tracked; shared
     * by the reader and the status thread.
     */
    private final AtomicInteger lastReadStatusBufferPosition;

    /**
     * Every pooled buffer and the target queue file size share this value.
     */
    public int getBufferSize()  { return( mFileSize ); }
    // in-memory buffers: empty and written buffers less files and rogue buffers, plus the current write buffer
    // and the current read buffer if any
    public int getBufferCount() { try{ int modifier = ( currentReadBuffer != null ) ? 2 : 1; return( emptyBuffers.size() + writtenBuffers.size() - mFileCount.intValue() - mRogueBufferCount.intValue() + modifier ); } catch( Exception e ) { Log.err( this, "getBufferCount() failure ", e ); return( 0 ); } }
    public int getRogueBufferCount() { return( mRogueBufferCount.intValue() ); }
    public int getFileCount() { return( mFileCount.intValue() ); }
    public int getInitialQueueFileCount() { return( mInitialQueueFileCount ); }
    /**
     * Counts only idle pooled buffers, not the current write or read buffer.
     */
    public int getEmptyBufferCount() { return( emptyBuffers.size() ); }
    /**
     * Includes holders whose data lives in queue files.
     */
    public int getWaitingBufferCount() { return( writtenBuffers.size() ); }
    // snapshot of the written buffers: 'B' in memory, 'F' in a queue file, 'E' neither, 'X' missing holder
    public char[] getWaitingBuffersStatus()
    {
        // The length is fixed first; if the queue grows during iteration the counter stops at this
        // length, and if it shrinks the remaining slots stay '\0'.
        int len = writtenBuffers.size();
        char retval[] = new char[len];
        ByteBufferHolder bbh;
        int c = -1;
        Iterator iter = writtenBuffers.iterator();
        while( iter.hasNext() )
        {
            if( ++c == len )
            {
                break;
            }
            bbh = (ByteBufferHolder)iter.next();
            if( bbh == null )
            {
                retval[c]   = 'X';
            }
            else
            if( bbh.bb != null )
            {
                retval[c]   = 'B';
            }
            else
            if( bbh.dataInFile != false )
            {
                retval[c]   = 'F';
            }
            else
            {
                retval[c]   = 'E';
            }
        }

        return( retval );
    }

    public final BuffBytesDefinition getDefinition()
    {
        // Callers receive the result of clone() rather than the stored definition reference.
        BuffBytesDefinition clonedDef = definition.clone();

        return( clonedDef );
    }

    // collected after the starting buffers are set up
    public int getLowEmptyBuffers() { return( lowEmptyBuffers ); }
    /**
     * High-water marks are plain ints updated by several threads, so they are approximate.
     */
    public int getHighEmptyBuffers(){ return( highEmptyBuffers ); }
    public int getHighWrittenBuffers() { return( highWrittenBuffers ); }
    public int getHighFileCount() { return( highFileCount ); }

    /**
     * Collects every violated rule into one message so a single exception reports them all.
     */
    private void validateBufferConfigSettings() throws InvalidPreferencesFormatException
    {
        StringBuilder sb = new StringBuilder();
        boolean needReturn = false;
        // For example a 1000 KB minimum with 256 KB files rounds up to 4 buffers and passes, while
        // 700 KB gives 3 and fails.
        if( mMinBufferCount < 4 )
        {
            sb.append( "The minimum memory allocation must be at least 4 times the file size" );
            needReturn = true;
        }
        // For example a 300 KB burst with 256 KB files rounds up to 2 and passes.
        if( mBurstBufferCount < 2 )
        {
            if( needReturn )
            {
                // A newline separates the two messages when both rules fail.
                sb.append( '\n' );
            }
            sb.append( "The burst buffer must be at least double the file size" );
        }

        if( sb.length() > 0 )
        {
            // Thrown from the constructor before any buffers are created.
            throw new InvalidPreferencesFormatException( "Invalid " + mImplementationName + " buffer configuration values\n" + sb.toString() );
        }
    }

    //**********************************************************************************************
    // mutable private variables used and maintained throughout the life of the class instance
    //**********************************************************************************************

    private final AtomicInteger mRogueBufferCount = new AtomicInteger();
    /**
     * Number of queued holders whose data is only in a queue file; a load decrements it before
     * trying and restores it when a try-load fails and the file still exists.
     */
    private final AtomicInteger mFileCount = new AtomicInteger();
    /**
     * Set once by initialize from the scan of the queue directory.
     */
    private int mInitialQueueFileCount         = 0;
    /**
     * Derived by divideRoundUp from the memory sizes and the buffer size; give-back never trims
     * below the minimum.
     */
    private final int mMinBufferCount;                      // Minimum number of buffers to allocate
    private final int mMaxBufferCount;                      // Maximum number of buffers to allocate
    private final int mMaxFileCount;                        // Maximum number of files to allocate
    /**
     * Idle pooled buffers, handed out newest first by the comparator.
     */
    private final PriorityBlockingQueue<EmptyBufferHolder> emptyBuffers;
    /**
     * Filled holders in write order; the reader takes from the head and maintenance dumps from the
     * tail.
     */
    private final LinkedBlockingQueue<ByteBufferHolder> writtenBuffers;
    /**
     * Holder now being read; it is off writtenBuffers and is cleared by endRead.
     */
    private ByteBufferHolder currentReadBuffer;
    private ByteBuffer       currentWriteBuffer;            // Stream buffer current being filled
    /**
     * A holder carries its data either in bb or, with dataInFile set, in queueFileName; its
     * semaphore must be held when switching between the two.
     */
    public static class ByteBufferHolder
    {
        public ByteBuffer bb;
        public String   queueFileName;
        public boolean  dataInFile;
        public Semaphore sem;
        /**
         * Timestamp that names the queue file, so file names sort in write order.
         */
        public long     loadedDateTime;
        /**
         * True for a rogue buffer allocated apart from the pool; such buffers are dropped rather
         * than returned to emptyBuffers.
         */
        public boolean  separateAllocBuffer;
        /**
         * Maintenance's dump loop stops when it reaches this holder, so the next holder to be read
         * is never dumped.
         */
        public boolean  atHead;                             // set once the holder has reached the head of the written buffers
        private boolean flipped;                            // protecting incorrect multiple flipping calls
        /**
         * Flips at most once until clearFlip, so repeated calls cannot reset the limit to 0 after
         * reading has started.
         */
        public void flipBuffer()
        {
            if( flipped == false )
            {
                ByteBuffer temp = bb;
                if( temp != null )
                {
                    temp.flip();
                }
                flipped = true;
            }
        }
        /**
         * Called after a load or dump replaces the content, so the next flipBuffer flips the new
         * content.
         */
        public void clearFlip()
        {
            flipped         = false;
        }
    }
    private static class EmptyBufferHolder
    {
        /**
         * Ordering key; a higher value is handed out first.
         */
        public long     comparisonValue;
        public ByteBuffer bb;
    };
    /**
     * Increments on each addition to the empty list, giving the newest entry the highest key.
     */
    private long nextEmptyBufferComparisonVal = 0;
    private final Semaphore currentWriteBufferAccessSem;    // W-W and R-W lock on switching current buffer
    private final Semaphore currentReadBufferAccessSem;     // R-R lock on switching current read buffer
    private boolean         readBufferNeedsWriteBuffer;     // read being attempted exhausted available files and buffers
    private boolean         writesActive;                   // write has begun and not yet ended
    /**
     * Number of queued holders beyond currentReadBuffer handed to the reader and not yet released
     * by endRead.
     */
    private int             writtenBuffersHeldCount = 0;
    private boolean         incrementalReadActive;          // incremental read begun with beginReadFirstBuffer()

    // collected after the starting buffers are set up
    private int lowEmptyBuffers;
    /**
     * High-water marks reported by the status views; they are never reset.
     */
    private int highEmptyBuffers;
    private int highWrittenBuffers;
    private int highFileCount;

    // queue files found at startup, cleared by the first beginWrite()
    private String queueFilesPresentAtStartup[];

    //----------------------------------------------------------------------------------------------
    /**
     * Allocate the initial buffers and pick up existing queue files. Called once during construction.
     *
     * @return ByteBuffer the first current write buffer
     */
    private ByteBuffer initialize()
    {
        // Builds the first write buffer and up to the minimum pool, then adds buffers for queue
        // files found on disk, stopping early on allocation failure.
        ByteBuffer bb;

        // try to allocate the minimum buffers on start up to try to ensure sufficient resources.
        ByteBuffer firstWriteBuffer = ByteBuffer.allocate( mFileSize );
        // An allocation failure stops the loop and startup continues with fewer buffers; with a
        // minimum of 4 this gives 1 write buffer and 3 empty ones.
        for( int i = 0; i < mMinBufferCount - 1; i++ )  // The -1 is for writeCurrentBuffer
        {
            try
            {
                bb                  = ByteBuffer.allocate( mFileSize );
                addToEmptyBufferList( bb );
            }
            catch( Throwable t )
            {
                Log.err( this, mImplementationName + " allocation failure during BBS initialization: ", t );
                break;
            }
        }

        // Low and high marks start from the actual pool size after allocation.
        lowEmptyBuffers             = emptyBuffers.size();
        highEmptyBuffers            = emptyBuffers.size();

        // process previous startup queue files if any
        mInitialQueueFileCount      = scanForQueueFiles();

        // Extra buffers for startup files, capped at the maximum: 10 files with a maximum of 8 and
        // 4 in memory allocates min(10, 4) = 4.
        int extraBuffersNeeded      = Math.min( mInitialQueueFileCount, mMaxBufferCount - getBufferCount() );
        while( extraBuffersNeeded > 0 )
        {
            try
            {
                bb                  = ByteBuffer.allocate( mFileSize );
                addToEmptyBufferList( bb );
                extraBuffersNeeded--;
            }
            catch( Throwable t )
            {
                Log.err( this, mImplementationName + " allocation failure during BBS initialization: ", t );
                break;
            }
        }

        // The first write buffer is never placed on the empty list.
        return( firstWriteBuffer );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Prepare the queue directory, falling back to alternatives when it cannot be used, and queue the
     * queue files found in it.
     *
     * @return int number of queue files
     *
     */
    private int scanForQueueFiles()
    {
        // Returns 0 when no queue directory is set, and every later dump then drops or keeps
        // content as mBlockWhenFull decides.
        int queueFileCount          = 0;

        if( mQueueDirectory == null )
        {
            return( 0 );
        }

        File f                      = new File( mQueueDirectory );

        // Creates the directory, replacing a plain file of that name.
        makeQueueDir( f );

        // When the directory is not usable, the name with "0_" appended is tried next, then
        // "/tmp".
        if( f.canWrite() == false || f.canRead() == false )
        {
            Log.err( this, "cannot create a queue at: '" + mQueueDirectory + "'  Attempting at: '" + mQueueDirectory + "0_'" );

            String qDir             = mQueueDirectory + "0_";

            f                       = new File( qDir );
            makeQueueDir( f );

            if( f.canWrite() == false || f.canRead() == false )
            {
                String qDir2        = "/tmp";
                Log.err( this, "cannot create a queue at: '" + qDir + "'  Attempting at: '" + qDir2 + "'" );
                f                   = new File( qDir2 );
                makeQueueDir( f );
                qDir                = qDir2;
            }

            // Later queue file paths use the directory chosen here.
            mQueueDirectory         = qDir;
        }

        Log.info( this, mImplementationName + " BBS configured to queue directory: " + mQueueDirectory );

        String flist[]              = f.list(
            new FilenameFilter()
            {
                public boolean accept( File dir, String name )
                    {
                        // Only regular files count, so subdirectories are ignored.
                        if( new File( mQueueDirectory + File.separatorChar + name ).isFile() )
                        {
                            // only files matching the configured prefix and suffix are queue files
                            if( ( mFileNamePrefix == null || mFileNamePrefix.length() == 0 || name.startsWith( mFileNamePrefix ) ) &&
                                ( mFileNameSuffix == null || mFileNameSuffix.length() == 0 || name.endsWith( mFileNameSuffix ) ) )
                            {
                                return( true );
                            }
                        }
                        return( false );
                    }
            }
        );

        // Every matching file becomes a file-backed holder at the queue tail, in name order.
        if( flist.length > 0 )
        {
            // names carry the timestamp, so sorting them puts the files in chronological order
            Arrays.sort( flist, String.CASE_INSENSITIVE_ORDER );
            ByteBufferHolder bbh;
            for( int i = 0; i < flist.length; i++ )
            {
                bbh                 = new ByteBufferHolder();
                bbh.queueFileName   = flist[ i ];
                bbh.dataInFile      = true;
                // Each holder gets an unlocked semaphore, so a reader or maintenance can lock it
                // before loading.
                bbh.sem             = new Semaphore( 1 );

                writtenBuffers.add( bbh );
                mFileCount.incrementAndGet();
                if( mFileCount.intValue() > highFileCount )
                {
                    highFileCount = mFileCount.intValue();
                }
            }

            // Exposed through getQueueFilesPresentAtStartup until the first beginWrite clears it.
            queueFilesPresentAtStartup = flist;

            // The returned count is the total file count after the scan.
            queueFileCount          = mFileCount.intValue();

            logInfo6( queueFileCount + " queue files identified" );
        }

        return( queueFileCount );
    }

    //**********************************************************************************************
    /**
     *
     * @return String[] names of the queue files found at startup, or null once a write has begun.
     *
     */
    public String[] getQueueFilesPresentAtStartup()
    {
        // The names are returned as found, without the directory.
        return( queueFilesPresentAtStartup );
    }

    //**********************************************************************************************
    /**
     *
     * Queue the current write buffer to the written buffers and take a new current write buffer from
     * the empty buffers. The caller must hold the write buffer lock.
     *
     * @param greedyGrab take an empty buffer right away, otherwise wait while queue files exist and only
     *                   one empty buffer is left.
     *
     */
    private void saveOldAndSetNewCurrentWriteBuffer( boolean greedyGrab  ) throws InterruptedException
    {
        // The flag is cleared first, since this switch hands the waiting reader a buffer.
        readBufferNeedsWriteBuffer  = false;

        // Each queued buffer gets a new holder with an unlocked semaphore.
        ByteBufferHolder bbh        = new ByteBufferHolder();
        bbh.sem                     = new Semaphore( 1 );
        bbh.bb                      = currentWriteBuffer;
        // The wrap-up listener sees the holder before its timestamp is set and before it is
        // queued.
        notifyBufferWrapupListener( bbh );
        // A unique increasing timestamp, so queue file names built from it sort in write order.
        bbh.loadedDateTime          = getLoadedDateTime();

        if( logMethod12() ) logMethod12( "writtenBuffer posting with bbh.loadedDateTime=" + ( new SimpleDateFormat( queueFileDateFormat ) ).format( bbh.loadedDateTime ) );


        EmptyBufferHolder ebh;
        if( greedyGrab == true )
        {
            ebh                     = takeFromEmptyBufferList();
        }
        else
        {
            ebh                     = takeFromEmptyBufferListButLeaveSome();
        }

        // A replacement is in hand before the filled holder is queued, so currentWriteBuffer is
        // switched straight after the put.
        ByteBuffer newCurrentWriteBuffer = ebh.bb;
        // Resets position and limit, since a reused buffer still holds the markers from its
        // previous use.
        newCurrentWriteBuffer.clear();
        writtenBuffers.put( bbh );
        int s                       = writtenBuffers.size();
        // Tracks the most holders waiting at once, for status reporting.
        if( s > highWrittenBuffers )
        {
            highWrittenBuffers      = s;
        }
        ebh                         = null;

        currentWriteBuffer          = newCurrentWriteBuffer;

        if( logMessage10() ) logMessage10( "New write buffer retrieved, current written count " + s );
    }

    private void addToEmptyBufferList( ByteBuffer bb )
    {
        // A null buffer is ignored, so callers may pass a buffer that may already have been
        // cleared.
        if( bb != null )
        {
            EmptyBufferHolder ebh        = new EmptyBufferHolder();
            ebh.bb                  = bb;
            // The rising key makes this entry the next one handed out.
            ebh.comparisonValue     = ( nextEmptyBufferComparisonVal += 1 );
            emptyBuffers.put( ebh );
            int s                   = emptyBuffers.size();
            if( s > highEmptyBuffers )
            {
                highEmptyBuffers    = s;
            }

            if( logMessage10() ) logMessage10( "Burst buffer count increased to " + s );
        }
    }

    private EmptyBufferHolder takeFromEmptyBufferList() throws InterruptedException
    {
        // Blocks until a buffer is returned or allocated, when the pool is empty.
        EmptyBufferHolder ebh       = emptyBuffers.take();

        int s                       = emptyBuffers.size();
        if( s < lowEmptyBuffers )
        {
            lowEmptyBuffers         = s;
        }

        if( logMessage10() ) logMessage10( "Burst buffer count reduced to " + s );

        return( ebh );
    }

    private EmptyBufferHolder pollFromEmptyBufferList() throws InterruptedException
    {
        // Non-blocking, so a file load never waits for a free buffer.
        EmptyBufferHolder ebh       = emptyBuffers.poll();
        if( ebh != null )
        {
            int s                   = emptyBuffers.size();
            if( s < lowEmptyBuffers )
            {
                lowEmptyBuffers     = s;
            }

            if( logMessage10() ) logMessage10( "Burst buffer polled okay, count now " + s );
        }
        else if( logMessage10() ) logMessage10( "Burst buffer polled but empty" );

        return( ebh );
    }

    /**
     * Waits in 50 ms steps rather than taking the last empty buffer while queue files exist: with
     * 2 files and 1 empty buffer it sleeps until maintenance adds a buffer or the files are
     * loaded.
     */
    private EmptyBufferHolder takeFromEmptyBufferListButLeaveSome() throws InterruptedException
    {
        EmptyBufferHolder ebh       = null;
        do
        {
            // Takes at once when there are no files or at least two empty buffers, leaving at
            // least one for loads.
            if( mFileCount.intValue() == 0 || emptyBuffers.size() > 1 )
            {
                ebh                 = emptyBuffers.take();
            }
            else
            {
                Thread.sleep( (long)50 );
            }
        } while( ebh == null );

        int s                       = emptyBuffers.size();
        if( s < lowEmptyBuffers )
        {
            lowEmptyBuffers         = s;
        }

        if( logMessage10() ) logMessage10( "Burst buffer count reduced to " + s );

        return( ebh );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Take the next written buffer holder that has either a buffer or a queue file, blocking until one
     * is available, and mark the following holder as being at the head.
     *
     * @return ByteBufferHolder taken from the written buffer list.
     *
     */
    private ByteBufferHolder takeFromWrittenBuffers() throws InterruptedException
    {
        ByteBufferHolder    bbh;
        for( ; ; )
        {
            // Blocks until a holder is queued; holders with neither buffer nor file are dropped
            // and the wait repeats.
            bbh                     = writtenBuffers.take();
            // Checked under the holder's lock, since maintenance may be moving its data between
            // memory and file.
            bbh.sem.acquire();
            try
            {
                retrieveVisibility();
                if( bbh.bb != null || bbh.dataInFile == true )
                {
                    break;
                }
            }
            finally
            {
                bbh.sem.release();
            }
        }
        // The new head is marked, so maintenance's dump loop stops before reaching the next holder
        // to be read.
        ByteBufferHolder bbhNext    = writtenBuffers.peek();
        if( bbhNext != null )
        {
            bbhNext.atHead          = true;
        }

        return( bbh );
    }

    private ByteBufferHolder pollFromWrittenBuffers() throws InterruptedException
    {
        ByteBufferHolder    bbh;
        for( ; ; )
        {
            // Returns null when the queue is empty; empty holders found along the way are logged
            // and discarded.
            bbh                     = writtenBuffers.poll();
            if( bbh != null )
            {
                bbh.sem.acquire();
                try
                {
                    retrieveVisibility();
                    if( bbh.bb != null || bbh.dataInFile == true )
                    {
                        break;
                    }
                    logWarning( "Buffer holder polled and discarded due to missing both buffer and queue file reference" );
                }
                finally
                {
                    bbh.sem.release();
                }
            }
            else
            {
                break;
            }
        }
        // The new head is marked even when nothing was polled.
        ByteBufferHolder bbhNext    = writtenBuffers.peek();
        if( bbhNext != null )
        {
            bbhNext.atHead          = true;
        }

        return( bbh );
    }

    private final Semaphore lastLoadedDateTimeAccess = new Semaphore( 1 );
    private volatile long      lastLoadedDateTime;


    //----------------------------------------------------------------------------------------------
    /**
     *
     * Get the current time in milliseconds, advanced by one millisecond past the previous value when
     * it would not be later, so that every written buffer gets a distinct timestamp.
     *
     * @return long unique timestamp in milliseconds
     *
     */
    private long getLoadedDateTime() throws InterruptedException
    {
        // Two calls in the same millisecond 1000 return 1000 then 1001; a clock that steps back
        // also gets last + 1.
        long retval             = System.currentTimeMillis();
        lastLoadedDateTimeAccess.acquire();
        try
        {
            if( retval > lastLoadedDateTime )
            {
                lastLoadedDateTime  = retval;
            }
            else
            {
                lastLoadedDateTime++;
                retval          = lastLoadedDateTime;
            }
        }
        finally
        {
            lastLoadedDateTimeAccess.release();
        }
        return( retval );
    }

    //----------------------------------------------------------------------------------------------
    private int divideRoundUp( long dividend, int divisor )
    {
        // Integer division rounded up: (2048, 1024) gives 2 and (2049, 1024) gives 3.
        int retval              = (int)( dividend / divisor );
        if( dividend % divisor > 0 )
        {
            ++retval;
        }

        return( retval );
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Write and read of a volatile field, used to publish and pick up state shared between threads.
     */
    private volatile int threadStateVariableVisibility;
    /**
     * A volatile write after plain field updates lets another thread that then reads the field see
     * those updates, by the Java memory model.
     */
    private void sendVisibility()
    {
        threadStateVariableVisibility = 1;
    }
    /**
     * The volatile read pairs with sendVisibility; the value itself is discarded.
     */
    public void retrieveVisibility() { int visibilityValue = threadStateVariableVisibility; }

    //**********************************************************************************************
    // private logging methods
    //**********************************************************************************************
    private void logError(         Object o ) { Log.err(      this, messageSrc(), o ); }
    private void logWarning(       Object o ) { Log.warning(  this, messageSrc(), o ); }
    private void logNotice(        Object o ) { Log.notice(   this, messageSrc(), o ); }
    private void logInfo6(         Object o ) { Log.info(     this,      o       ); }
    /**
     * Level checks guard the message building, so strings are only built when the level is
     * enabled.
     */
    private boolean logMessage10()            { return( Log.test( this, 10 ) ); }
    private void logMessage10( Object o )     { Log.message_debug( this, messageSrc(), o ); }
    private boolean logMethod12()             { return( Log.test( this, 12 ) ); }
    private void logMethod12( Object o )      { Log.method_debug(  this, messageSrc(), o ); }
    private boolean logReturn13()             { return( Log.test( this, 13 ) ); }
    private void logReturn13( Object o )      { Log.return_debug(  this, messageSrc(), o ); }
    /**
     * Messages carry the implementation name and the calling thread id.
     */
    private String messageSrc()               { return( ' ' + mImplementationName + ' ' + Thread.currentThread().getId() + ' ' ); }

    //**********************************************************************************************
    // queue file management methods
    //**********************************************************************************************
    private String queueFileDateFormat          = "yyyyMMddHHmmssSSS";

    /**
     * Shared task object submitted by submitMaintenanceTask.
     */
    private final BufferActionConcludedEvent bufferActionConcludedEvent;

    /**
     * Runs maintenance tasks one at a time.
     */
    private final ExecutorService executor;

    //----------------------------------------------------------------------------------------------
    /**
     *
     * extract the timestamp information from a queue file name
     *
     * @return long data timestamp encoded within the file name.
     *
     */
    private long extractDateTimeFromFileName( String fileName )
    {
        // A custom name provider is asked first, and a result of 0 falls back to parsing the
        // default name format.
        long retval                 = getDatetimeFromCustomQueueFileName( fileName );
        if( retval == 0 )
        {
            try
            {
                // Takes the text between the prefix and suffix, dropping one more character at
                // each end, and parses it with the queue file date format.
                String s                 = fileName.substring( fileQueuePrefixLength + 1, fileName.length() - fileQueueSuffixLength - 1 );
                Date date                = ( new SimpleDateFormat( queueFileDateFormat ) ).parse( s );
                retval                   = date.getTime();
            }
            catch( Exception e )
            {
                // An unparsable name gets the current time, so the load still succeeds.
                logWarning( "Failure parsing queue file name " + fileName + " - name adjusted to current time" );
                retval              = System.currentTimeMillis();
            }
        }
        return( retval );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Create a queue file name for a buffer saved to disk, from the custom name provider when set, or
     * else as prefix + datetime + uniqueness letter + suffix.
     *
     * @return String queue file name
     *
     */
    private String createQueueFileName( ByteBuffer bb, long dateTimeMillis )
    {
        // A custom name is used as is when a provider is set and returns non-null.
        String retval               = getCustomQueueFileName( bb, dateTimeMillis );
        if( retval == null )
        {
            Date date               = new Date( dateTimeMillis );
            String s                = ( new SimpleDateFormat( queueFileDateFormat ) ).format( date );
            // The letter steps 'a', 'b', and so on until no file of that name exists, so a
            // leftover file from an earlier run is never overwritten.
            char uniqueness         = 'a';
            File f;
            do
            {
                retval              = mFileNamePrefix + s + uniqueness + mFileNameSuffix;
                f                   = new File( queueFileFullPath( retval ) );
                uniqueness++;
            }
            while( f.exists() );
        }

        return( retval );
    }

    /**
     * Joins the queue directory and the name with the platform separator.
     */
    public String queueFileFullPath( String fileName )
    {
        return( mQueueDirectory + File.separatorChar + fileName );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Make sure that a directory for storing queue files exists, replacing a plain file of that name.
     *
     */
    private void makeQueueDir( File f )
    {
        boolean fileExists          = f.exists();
        boolean isDirectory         = f.isDirectory();

        // A plain file blocking the directory name is deleted first; if deletion fails, mkdirs is
        // still attempted.
        if( fileExists == true && isDirectory == false )
        {
            if( f.delete() == true )
            {
                fileExists          = false;
            }
        }
        if( fileExists == false )
        {
            f.mkdirs();
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Load a queue file into a buffer; the file is deleted after a successful load. The caller must hold
     * the holder's semaphore.
     *
     * @param bbh buffer holder referencing the queue file
     *
     * @return boolean true when the holder's buffer holds the data
     *
     */
    private boolean loadFileToBufferMust( ByteBufferHolder bbh ) throws InterruptedException
    {
        // Must-load: uses a rogue buffer when no empty buffer is free, because a waiting reader
        // needs the data now.
        if( logMessage10() ) logMessage10( "loadFileToBufferMust()" );
        return( loadFileToBuffer( bbh, true ) );
    }
    private boolean loadFileToBufferTry( ByteBufferHolder bbh ) throws InterruptedException
    {
        // Try-load: gives up when no empty buffer is free, so maintenance never allocates beyond
        // the pool for a load.
        if( logMessage10() ) logMessage10( "LoadFileToBufferTry()" );
        return( loadFileToBuffer( bbh, false ) );
    }
    private boolean loadFileToBuffer( ByteBufferHolder bbh, boolean mustLoad ) throws InterruptedException
    {
        retrieveVisibility();
        // Only logs when the caller does not hold the holder's lock; the load proceeds anyway.
        if( bbh.sem == null || bbh.sem.availablePermits() > 0 )
        {
            Log.err( this, "loadFileToBuffer() called without semaphore lock on buffer holder" );
        }

        // Already in memory counts as success without touching the file count.
        if( bbh.bb != null )
        {
            return( true );
        }

        // File state is cleared before the attempt; the finally below restores it only for failed
        // try-loads whose file still exists.
        bbh.dataInFile              = false;
        mFileCount.decrementAndGet();

        if( logMessage10() ) logMessage10( "loadFileToBuffer() called for " + bbh.queueFileName );

        boolean success             = false;
        try
        {
            ByteBuffer bb           = null;
            File f                  = new File( queueFileFullPath( bbh.queueFileName ) );
            if( f.exists() == true )
            {
                // accommodate for maximum buffer size and convert down to int
                int fileSize        = (int)Math.min( f.length(), Integer.MAX_VALUE );
                // An empty file carries no data, so it is deleted and the load reported as failed.
                if( fileSize == 0 )
                {
                    if( f.delete() == true )
                    {
                        logError( "loadFileToBuffer(): zero length queue file ignored and deleted " + bbh.queueFileName );
                    }
                    else
                    {
                        logError( "loadFileToBuffer(): zero length queue file ignored but delete attempt failed " + bbh.queueFileName );
                    }
                    return( false );
                }

                int bufferAllocAmount;
                boolean rogueBuffer;
                // A file that fits uses a pooled buffer; a larger one always needs a rogue buffer
                // sized to the file.
                if( fileSize <= mFileSize )
                {
                    // Polling, not taking, so a load never waits for a free buffer.
                    EmptyBufferHolder ebh   = pollFromEmptyBufferList();
                    if( ebh != null )
                    {
                        bufferAllocAmount   = 0;
                        rogueBuffer         = false;
                        bb                  = ebh.bb;
                        bb.clear();
                    }
                    else
                    {
                        // no empty buffer available
                        if( mustLoad == false )
                        {
                            // A try-load without a free buffer returns false, and the finally
                            // restores the file state.
                            return( false );
                        }

                        // requires load but no remaining available buffers, use a rogue buffer
                        bufferAllocAmount       = mFileSize;
                        rogueBuffer     = true;
                        Log.warning( this, "An empty buffer is not available for read's load from file. Separate allocation performed." );
                    }
                }
                else
                {
                    // oversize queue file exceeding our allocation can only be loaded by a rogue buffer
                    bufferAllocAmount   = fileSize;
                    // An oversize file gets a rogue buffer exactly its size.
                    rogueBuffer         = true;
                    logWarning( "loadFileToBuffer() -- Loading oversize queue file at " + fileSize + " bytes" );
                }

                if( rogueBuffer == true )
                {
                    try
                    {
                        // An allocation failure such as OutOfMemoryError is caught and reported as
                        // a failed load.
                        bb          = ByteBuffer.allocate( bufferAllocAmount );
                    }
                    catch( Throwable t )
                    {
                        Log.err( this, mImplementationName + " loadFileToBuffer(): failure during BBS rogue buffer allocation: ", t );
                        return( false );
                    }
                }

                try
                {
                    // Any positive byte count counts as success; zero leaves success false.
                    int nbytes = ZenraTorChannels.streamFileToBuffer( f, bb );
                    if( nbytes > 0 )
                    {
                        success = true;
                    }
                    else if( logMessage10() )
                    {
                        logMessage10( "Unexpectedly read zero bytes from file " + bbh.queueFileName );
                    }
                }
                catch( Throwable t )
                {
                    logError( new Object[]{ "Failure loading queue file " + bbh.queueFileName + " ", t } );
                    // A pooled buffer goes back to the empty list so the failed load does not
                    // shrink the pool.
                    if( rogueBuffer == false )
                    {
                        addToEmptyBufferList( bb );
                    }
                    return( false );
                }

                if( success == true )
                {
                    // The holder now carries the data in memory and gets the timestamp encoded in
                    // its file name.
                    bbh.bb              = bb;
                    bbh.clearFlip();
                    bbh.loadedDateTime  = extractDateTimeFromFileName( bbh.queueFileName );

                    if( rogueBuffer == true )
                    {
                        bbh.separateAllocBuffer = true;
                        // Counted so getBufferCount and maintenance can tell rogue buffers from
                        // pooled ones.
                        mRogueBufferCount.incrementAndGet();
                        if( logMessage10() ) logMessage10( "loadFileToBuffer() Successful - rogue buffer allocated loading " + bbh.queueFileName );
                    }
                    else
                    {
                        bbh.separateAllocBuffer = false;
                        if( logMessage10() ) logMessage10( "loadFileToBuffer() Successful - available buffer reduced loading " + bbh.queueFileName );
                    }

                    // The file is deleted once its data is in memory; a failed delete is only
                    // logged.
                    if( f.delete() == false )
                    {
                        logError( "Failure deleting queue file " + bbh.queueFileName + " after loaded to buffer" );
                    }
                }
            }
            else
            {
                // A missing file fails the load, and the holder stays without data.
                logError( "loadFileToBuffer(): queue file does not exist " + bbh.queueFileName );
            }
        }
        finally
        {
            // a failed try-load whose queue file still exists leaves the holder on disk; a failed
            // must-load holder has already been taken off the queue by beginRead
            if( mustLoad == false && success == false && new File( queueFileFullPath( bbh.queueFileName ) ).exists() )
            {
                // The holder returns to file-backed and the count is restored, so maintenance may
                // retry it later.
                bbh.dataInFile      = true;
                mFileCount.incrementAndGet();
            }
            // Publishes the holder's new state to the reader and maintenance threads.
            sendVisibility();
        }

        return( success );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Dump a holder's buffer to a queue file and return the buffer to the empty buffers.
     *
     * @param bbh buffer holder whose buffer is written to disk
     *
     * @return boolean true when the holder no longer holds a buffer.
     *
     */
    private boolean dumpBufferToFileNoFlip( ByteBufferHolder bbh ) throws InterruptedException
    {
        // For a buffer the reader already flipped and partly read, so its position and limit are
        // kept.
        return( BuffToFile( bbh, false ) );
    }

    private boolean dumpBufferToFile( ByteBufferHolder bbh ) throws InterruptedException
    {
        // For a written buffer that still has its write position, which the flip turns into the
        // readable range.
        return( BuffToFile( bbh, true ) );
    }

    /**
     * Returns true when the holder no longer has a buffer in memory, whether the data went to a
     * file or was dropped.
     */
    private boolean BuffToFile( ByteBufferHolder bbh, boolean doFlip ) throws InterruptedException
    {
        if( logMessage10() ) logMessage10( "dumpBufferToFile()" );

    	// a holder without a semaphore gets one that is already taken
    	if( bbh.sem == null )
    	{
        	// A holder built without a semaphore gets one with no permits, which counts as held;
        	// the release in finally leaves it unlocked.
        	bbh.sem								= new Semaphore( 0 );
    	}
    	else
    	{
    		bbh.sem.acquire();
    	}

        boolean fileWritten;
        try
        {
        	retrieveVisibility();

	        // Nothing to dump when another thread already dumped or read this holder.
	        if( bbh.bb == null )
	        {
	            if( logMessage10() ) logMessage10( "dumpBufferToFile() Already dumped or read" );
	            return( true );
	        }

	        // Keeps the buffer reference so it can return to the pool after the holder lets go of
	        // it.
	        ByteBuffer bbDumpingToFile	= bbh.bb;

			try
			{
	            // Without a queue directory nothing can be saved, so the content is kept or
	            // dropped as mBlockWhenFull decides.
	            if( mQueueDirectory == null )
	            {
	            	// no queue directory, the content can't be saved
	                if( mBlockWhenFull == false )
	                {
	                    lostBufferContentNotice( bbh.bb );
	                }
	            }
	            else
	            {
		            if( doFlip == true )
		            {
		            	bbh.flipBuffer();
		            }

		            // A holder that came from a file keeps its old name, so its data is written
		            // back under the same timestamp.
		            if( bbh.queueFileName == null )
		            {
		                bbh.queueFileName   = createQueueFileName( bbh.bb, bbh.loadedDateTime );
		            }
		            File f = new File( queueFileFullPath( bbh.queueFileName ) );

		            // Refused when free disk space is below the reserve or the file count limit is
		            // reached.
		            if( diskSpaceForQueueFile( f ) == true )
		            {
		                try
		                {
		                    ZenraTorChannels.streamBufferToFile( bbh.bb, f );
		                    bbh.bb                  = null;
		                    // The holder switches to file-backed and counts toward the file limit.
		                    bbh.dataInFile          = true;
		                    bbh.clearFlip();
		                    mFileCount.incrementAndGet();
		                    if( mFileCount.intValue() > highFileCount )
		                    {
		                        highFileCount       = mFileCount.intValue();
		                    }
		                    if( logMessage10() ) logMessage10( "dumpBufferToFile() successful : " + bbh.queueFileName );
		                }
		                catch( Throwable t )
		                {
		                    if( mBlockWhenFull == false )
		                    {
		                        lostBufferContentNotice( bbh.bb );
		                    }

		                    logError( new Object[]{ "Failure writing queue file " + bbh.queueFileName + " ", t } );
		                    // Rethrown to the outer catch, which logs it; the holder keeps or
		                    // drops its buffer depending on mBlockWhenFull.
		                    throw new Exception( "Queue file write failure" );
		                }
		            }
		            else
		            {
		                if( mBlockWhenFull == false )
		                {
		                    lostBufferContentNotice( bbh.bb );
		                }
		            }
	            }
			}
			catch( Throwable t )
			{
		            logError( new Object[]{ "BuffToFile failure: ", t } );
			}

			if( bbh.bb != null && mBlockWhenFull == false )
			{
				// content that could not be saved is dropped unless blocking when full
				bbh.bb = null;
			}

	        // A pooled buffer returns to the empty list only when the holder let go of it.
	        if( bbh.separateAllocBuffer != true )
	        {
	            if( bbh.bb == null )
	            {
	            	// the buffer is free again for reuse
		            addToEmptyBufferList( bbDumpingToFile );
		            if( logMessage10() ) logMessage10( "Available buffers expanded" );
	            }
	        }
	        else
	        {
	            // rogue buffers are not reused
	            if( logMessage10() ) logMessage10( "Rogue buffer dumped to file" );
	            mRogueBufferCount.decrementAndGet();
	        }
        }
        finally
        {
        	// Holder state is published before its lock is released.
        	sendVisibility();
            fileWritten				= bbh.bb == null;
            bbh.sem.release();
        }
        return( fileWritten );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Read a holder's queue file directly into the target buffer, or into a newly allocated buffer when
     * the file does not fit. The holder itself is left unchanged.
     *
     * @param bbh the holder referencing the queue file
     * @param targetBuffer buffer to load into when the file fits
     *
     * @return ByteBuffer containing the file's contents, or null on failure
     *
     */
    private ByteBuffer directLoadQueueFile( ByteBufferHolder bbh, ByteBuffer targetBuffer )
    {
        // Leaves the holder and the file count unchanged; endRead takes care of the file after an
        // incremental read.
        ByteBuffer bb           = null;
        try
        {
            File f              = new File( queueFileFullPath( bbh.queueFileName ) );
            if( f.exists() == true )
            {
                // accommodate for maximum buffer size and convert down to int
                int fileSize    = (int)Math.min( f.length(), Integer.MAX_VALUE );
                if( fileSize == 0 )
                {
                    return( null );
                }

                // A 200 KB file fits a 256 KB target and reuses it; a larger file gets a new
                // buffer sized to it.
                if( fileSize <= targetBuffer.capacity() )
                {
                    bb          = targetBuffer;
                    // Reset so the load starts at position 0 and may fill up to capacity.
                    bb.clear();
                }
                else
                {
                    bb          = ByteBuffer.allocate( fileSize );
                }

                // A zero or negative count yields null, so the caller sees nothing to read.
                if( ZenraTorChannels.streamFileToBuffer( f, bb ) <= 0 )
                {
                    bb          = null;

                    if( logMessage10() ) logMessage10( "directQueueFileLoad(): Unexpectedly read zero bytes from file " + bbh.queueFileName );
                }
            }
            else
            {
                logError( "directQueueFileLoad(): queue file does not exist " + bbh.queueFileName );
                return( null );
            }
        }
        catch( Throwable t )
        {
            // Any failure is logged and whatever bb holds at that point is returned.
            logError( new Object[]{ "Failure during directQueueFileLoad ", t } );
        }
        return( bb );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Determines if there is sufficient disk space and file allowance for writing a queue file.
     *
     * @param f queue file to be written
     *
     * @return boolean true when the queue file may be written
     *
     */
    private boolean diskSpaceForQueueFile( File f )
    {
        // Both checks run, so each failing reason is logged before the dump is cancelled.
        boolean retValue        = true;
        long freeDiskBytes      = Disk.freeDisk( f );

        if( freeDiskBytes < mMinDiskFree )
        {
            logWarning( "Free disk space " + freeDiskBytes/1024/1024 + " MBs is below minimum " + mMinDiskFree/1024/1024 + " free. " );
            retValue            = false;
        }
        // The file limit comes from the disk allocation, for example 1024 KB / 256 KB = 4 files.
        if( mFileCount.intValue() >= mMaxFileCount )
        {
            logWarning( "Queue file disk space has exceeded " + mMaxDiskAlloc/1024 + " KBs which is the maximum allowed" );
            retValue            = false;
        }

        if( retValue == false )
        {
            logWarning( "Buffer dump to queue file cancelled" );
        }

        return( retValue );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Returns the file size for a buffer holder's queue file, capped at the largest int.
     *
     * @param bbh buffer with file reference
     *
     * @return int size of the file, or 0 when not available
     *
     */
    private int getQueueFileSize( ByteBufferHolder bbh )
    {
        // Returns 0 when the file is missing or cannot be read, so the read rate count simply adds
        // nothing.
        int fileSize            = 0;
        try
        {
            File f              = new File( queueFileFullPath( bbh.queueFileName ) );
            if( f.exists() == true )
            {
                fileSize        = (int)Math.min( f.length(), Integer.MAX_VALUE );
            }
        }
        catch( Throwable t )
        {
        }

        return( fileSize );
    }


    //----------------------------------------------------------------------------------------------
    // background maintenance of the buffer pool
    //----------------------------------------------------------------------------------------------

    // at most two maintenance tasks are pending or running at a time
    private Semaphore eventAccess = new Semaphore( 2 );

    /**
     * Two permits allow one running task and one pending; further requests are dropped, since the
     * pending task will still run and read the current counts.
     */
    private void submitMaintenanceTask()
    {
        if( eventAccess.tryAcquire() )
        {
            // The permit is released in the task's finally, even when it fails.
            executor.submit( bufferActionConcludedEvent );
        }
    }

    /**
     * Maintenance body; each run first grows or dumps as needed, then loads files or frees
     * buffers.
     */
    private class BufferActionConcludedEvent implements Callable<Integer>
    {
        public Integer call() throws Exception
        {
            try
            {
                // Grows or dumps when empty buffers are below the burst count, or when head-file
                // maximizing is on and files exist.
                if( emptyBuffers.size() < mBurstBufferCount ||
                    mMaximizeHeadFilesToBuffer == true && mFileCount.intValue() > 0 )
                {
                    getMoreBuffers();
                }

                // && binds tighter than ||, so give-back runs when spare empties exceed the
                // threshold with the pool above minimum, or whenever any queue file exists.
                if( emptyBuffers.size() > mGiveBuffersBackThreshhold && getBufferCount() > mMinBufferCount ||
                    mFileCount.intValue() > 0 )
                    giveBackBuffers();
            }
            catch( InterruptedException ie )
            {
                // shutdownNow interrupts the worker, and the loops end through checkInterrupt.
                Log.status( module(), "Thread interrupted" );
            }
            catch( Throwable t )
            {
                Log.err( BuffBytesOneReaderOneWriter.this, mImplementationName + " error during maintenance task thread execution (BufferActionConcludedEvent): ", t );
            }
            finally
            {
                // Released in finally so a failing task does not use up one of the two submission
                // permits.
                eventAccess.release();
            }
            return( 0 );
        }

        /**
         * With files present, spare empties beyond the burst count load files nearest the head
         * first; with none, spare empties are freed down to the minimum pool.
         */
        private void giveBackBuffers() throws InterruptedException
        {
            // while queue files exist, spare empty buffers are used to load them; otherwise spare
            // empty buffers are deallocated down to the minimum

            if( logMessage10() ) logMessage10( "giveBackBuffers() Reducing available buffers" );

            ByteBufferHolder bbh;

            // Loading is preferred over freeing while any data waits on disk.
            if( mFileCount.intValue() > 0 )
            {
                if( logMessage10() ) logMessage10( "giveBackBuffers() Loading queue file(s)" );
                // Loads stop once only the burst count of empty buffers is left, keeping those for
                // the writer.
                while( emptyBuffers.size() > mBurstBufferCount && mFileCount.intValue() > 0 )
                {
                    // first try the holder at the head of the queue
                    bbh         = writtenBuffers.peek();
                    // tryAcquire skips a holder that the reader or another task holds, so
                    // maintenance never waits on it.
                    if( bbh != null && bbh.bb == null && bbh.dataInFile != false &&
                        bbh.sem.tryAcquire() == true )
                    {
                        boolean loaded;
                        try
                        {
                            checkInterrupt();
                            // A try-load uses only a pooled buffer and fails rather than
                            // allocating.
                            loaded = loadFileToBufferTry( bbh );
                        }
                        finally
                        {
                            bbh.sem.release();
                        }
                        // on a failed load fall through to search the rest of the queue
                        if( loaded == true )
                        {
                            // After a successful load the loop checks the counts again and looks
                            // at the head once more.
                            continue;
                        }
                    }

                    // Stops when the last load used up the spare buffers or no files remain.
                    if( emptyBuffers.size() <= mBurstBufferCount ||
                        mFileCount.intValue() == 0 )
                    {
                        break;
                    }

                    // load the first queue file found further down the queue
                    boolean didFullIteration              = true;
                    // Loads the first file-backed holder found anywhere in the queue, in read
                    // order.
                    Iterator iter       = writtenBuffers.iterator();
                    while( iter.hasNext() )
                    {
                        bbh         = (ByteBufferHolder) iter.next();
                        if( bbh != null && bbh.bb == null &&
                            bbh.dataInFile != false &&
                            bbh.sem.tryAcquire() == true )
                        {
                            try
                            {
                                checkInterrupt();
                                if( loadFileToBufferTry( bbh ) == true )
                                {
                                    // One file loaded, so the outer loop runs again.
                                    didFullIteration = false;
                                    break;
                                }
                            }
                            finally
                            {
                                bbh.sem.release();
                            }
                        }
                    }
                    // A full pass without loading anything ends the loop, so it cannot spin.
                    if( didFullIteration == true )
                    {
                        break;
                    }
                }
            }
            else
            {
                // no queue files, free spare empty buffers
                while( getBufferCount() > mMinBufferCount &&
                       emptyBuffers.size() > mBurstBufferCount &&
                       mFileCount.intValue() == 0 )
                {
                    // Checked before each buffer is freed, so shutdown stops the loop promptly.
                    checkInterrupt();

                    // The buffer is taken off the empty list and its reference dropped, leaving it
                    // to the garbage collector.
                    EmptyBufferHolder bbe   = takeFromEmptyBufferList();
                    bbe.bb                  = null;
                    bbe                     = null;

                    if( logMessage10() ) logMessage10( "giveBackBuffers() Available buffers deallocated by 1" );
                }
            }
        }

        /**
         * Allocates up to the maximum pool first; if empty buffers are still short, or head-file
         * maximizing applies, it dumps newer in-memory buffers from the queue tail to disk.
         */
        private void getMoreBuffers() throws InterruptedException
        {
            if( logMessage10() ) logMessage10( "getMoreBuffers() Expanding available buffers" );

            // first allocate up to the maximum, then dump written buffers to queue files
            while( getBufferCount() < mMaxBufferCount && emptyBuffers.size() < mBurstBufferCount )
            {
                // One buffer per step, with an interrupt check before each allocation.
                if( logMessage10() ) logMessage10( "getMoreBuffers() Allocating 1" );
                ByteBuffer bb;
                checkInterrupt();
                try
                {
                    // An allocation failure stops growth, and the dump phase below still runs.
                    bb = ByteBuffer.allocate( mFileSize );
                    sendVisibility();
                    addToEmptyBufferList( bb );
                }
                catch( Throwable t )
                {
                    Log.err( BuffBytesOneReaderOneWriter.this, mImplementationName + " failure during BBS buffer allocation: ", t );
                    break;
                }
            }

            // Dumping is the fallback when allocation could not reach the burst count.
            if( emptyBuffers.size() < mBurstBufferCount ||
                ( mMaximizeHeadFilesToBuffer == true && mFileCount.intValue() > 0 ) )
            {
                if( logMessage10() ) logMessage10( "getMoreBuffers() Dumping to queue files..." );
                while( emptyBuffers.size() < mBurstBufferCount ||
                       ( mMaximizeHeadFilesToBuffer == true && mFileCount.intValue() > 0 ) )
                {
                    // True means a pass found nothing to dump, which ends the outer loop.
                    boolean didFullIteration          = true;
                    ByteBufferHolder[] bbhArray  = new ByteBufferHolder[ 0 ];
                    ByteBufferHolder bbh;
                    int encounteredFileCount = 0;
                    // Snapshot taken each pass, since each dump changes holder states.
                    bbhArray    = writtenBuffers.toArray( bbhArray );
                    // dump the newest in-memory buffer, walking from the tail and never touching the head
                    for( int i = bbhArray.length - 1; i > 0; i-- )
                    {
                        // Walks from the tail toward the head; index 0 is never visited, so the
                        // head holder is never dumped here.
                        bbh     = bbhArray[i];
                        retrieveVisibility();
                        // Stops at the marked holder, so the next one the reader takes stays in
                        // memory.
                        if( bbh.atHead == true )
                        {
                            break;
                        }

                        // With head-file maximizing, files met on the tail walk are counted; once
                        // all of them lie behind this point and enough buffers are empty, the pass
                        // stops.
                        if( mMaximizeHeadFilesToBuffer == true && bbh.dataInFile == true )
                        {
                            encounteredFileCount++;
                            // all queue files lie behind this point
                            if( encounteredFileCount >= mFileCount.intValue() &&
                                emptyBuffers.size() >= mBurstBufferCount )
                            {
                                break;
                            }
                        }

                        // Each pass dumps one buffer, the newest in memory, and then starts a
                        // fresh snapshot.
                        if( bbh.bb != null )
                        {
                            // A holder still holding its buffer after the dump attempt ends this
                            // maintenance run.
                            if( dumpBufferToFile( bbh ) == false )
                            {
                                if( mBlockWhenFull == false )
                                {
                                    Log.err( BuffBytesOneReaderOneWriter.this, "dumpBufferToFile should never fail when mBlockWhenFull is true" );
                                }
                                return;
                            }

                            // A buffer was freed, so the outer loop checks its condition again.
                            didFullIteration = false;
                            break;
                        }
                    }
                    // A pass without any dump ends the loop.
                    if( didFullIteration == true )
                    {
                        break;
                    }
                }
            }
        }
        /**
         * Turns a pending interrupt from shutdownNow into an exception that ends the maintenance
         * loops.
         */
        private void checkInterrupt() throws InterruptedException
        {
            if( Thread.currentThread().isInterrupted() )
            {
                throw new InterruptedException();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // handlable interfaces
    //----------------------------------------------------------------------------------------------
    public static interface QueueFileNameRetrievable
    {
        /**
         * Custom queue file name for a buffer and timestamp; returning null falls back to the
         * default name.
         */
        public String getQueueFileName( ByteBuffer bb, long dateTimeMillis );

        /**
         * Timestamp for a custom name; returning 0 falls back to parsing the default format.
         */
        public long getDateTimeFromQueueFileName( String queueFileName );
    }

    /**
     * Optional provider; when unset, default names are built and parsed.
     */
    private QueueFileNameRetrievable mQueueFileNameRetrievable;
    public void setQueueFileNameRetrievable( QueueFileNameRetrievable queueFileNameRetrievable )
    {
        mQueueFileNameRetrievable           = queueFileNameRetrievable;
    }
    /**
     * A provider exception is logged and treated as null, so the default name is used.
     */
    private String getCustomQueueFileName( ByteBuffer bb, long dateTimeMillis )
    {
        if( mQueueFileNameRetrievable != null )
        {
            try
            {
                return( mQueueFileNameRetrievable.getQueueFileName( bb, dateTimeMillis ) );
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " Failure with external implementation's custom queue file name retrieval: ", e );
            }
        }

        return( null );
    }
    /**
     * A provider exception is logged and treated as 0, so the default parsing applies.
     */
    private long getDatetimeFromCustomQueueFileName( String queueFileName )
    {
        if( mQueueFileNameRetrievable != null )
        {
            try
            {
                return( mQueueFileNameRetrievable.getDateTimeFromQueueFileName( queueFileName ) );
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " Failure with datetime retrieval from custom queue file name: ", e );
            }
        }

        return( 0 );
    }

    /**
     * Told about buffer content that could not be saved and was dropped because blocking when full
     * is off.
     */
    public interface LostBufferNotificationable
    {
        void lostBufferNotify( ByteBuffer bb );
    }
    private LostBufferNotificationable mLostBufferNotificationable;
    public void setLostBufferNotificationable( LostBufferNotificationable lostBufferNotificationable )
    {
        mLostBufferNotificationable     = lostBufferNotificationable;
    }
    /**
     * Not called after shutdown or die has begun; listener exceptions are logged and swallowed.
     */
    private void lostBufferContentNotice( ByteBuffer bb )
    {
        if( mLostBufferNotificationable != null && shutdownInitiated.get() == false && dieInitiated.get() == false )
        {
            try
            {
                mLostBufferNotificationable.lostBufferNotify( bb );
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " Failure with lost buffer contents notification: ", e );
            }
        }
    }

    /**
     * Told when a write starts on a fresh, empty buffer, receiving that buffer.
     */
    public interface NewBufferWriteNotificationable
    {
        void newBufferWriteNotify( BuffBytesOneReaderOneWriter owner, ByteBuffer bb );
    }
    private NewBufferWriteNotificationable mNewBufferWriteNotificationable;
    public void setNewBufferWriteNotificationable( NewBufferWriteNotificationable newBufferWriteNotificationable )
    {
        // A null listener turns the notice off.
        mNewBufferWriteNotificationable     = newBufferWriteNotificationable;
        if( logReturn13() )
        {
            if( newBufferWriteNotificationable != null )
            {
                logReturn13( "New buffer write notice set for " + newBufferWriteNotificationable.getClass().getName() );
            }
            else
            {
                logReturn13( "New buffer write notice set to null" );
            }
        }
    }

    /**
     * Told after each endWrite, once the write lock is released.
     */
    public interface EndWriteNotificationable
    {
        void endWriteNotify( BuffBytesOneReaderOneWriter owner );
    }
    private EndWriteNotificationable mEndWriteNotificationable;
    public void setEndWriteNotificationable( EndWriteNotificationable endWriteNotificationable )
    {
        mEndWriteNotificationable     = endWriteNotificationable;
    }

    /**
     * May inspect or change the holder before it is timestamped and queued; an
     * InterruptedException from it propagates to the writer.
     */
    public interface BufferWrapupListener
    {
        void bufferWrapupNotify( ByteBufferHolder bbh ) throws InterruptedException;
    }
    private BufferWrapupListener mBufferWrapupListener;
    public void assignBufferWrapupListener( BufferWrapupListener bufferWrapupListener )
    {
        mBufferWrapupListener     = bufferWrapupListener;
    }

    /**
     * Write position at the start of the current write, for rate counting.
     */
    private int prevWriteBufferPosition;
    /**
     * True from a write that began on an empty buffer until endWrite.
     */
    private boolean writingWithNewBuffer;

    /**
     * Skipped after shutdown or die; listener exceptions are logged and do not fail the write.
     */
    private void newBufferWriteNotice()
    {
        if( mNewBufferWriteNotificationable != null &&
            shutdownInitiated.get() == false && dieInitiated.get() == false )
        {
            try
            {
                if( logReturn13() ) logReturn13( "New buffer: Calling newBufferWriteNotice" );
                mNewBufferWriteNotificationable.newBufferWriteNotify( this, currentWriteBuffer );
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " Failure with begin write notification: ", e );
            }
        }
        else
        {
            if( logReturn13() ) logReturn13( "New buffer: No registrations for newBufferWriteNotice" );
        }
    }

    /**
     * Skipped after shutdown or die; listener exceptions are logged only.
     */
    private void endWriteNotice()
    {
        if( mEndWriteNotificationable != null &&
            shutdownInitiated.get() == false && dieInitiated.get() == false )
        {
            try
            {
                mEndWriteNotificationable.endWriteNotify( this );
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " Failure with end write notification: ", e );
            }
        }
    }

    /**
     * Runs for normal switches and for the dump of the current write buffer at shutdown, but not
     * after die.
     */
    private void notifyBufferWrapupListener( ByteBufferHolder bbh ) throws InterruptedException
    {
        // called for every write buffer before it is queued, including at shutdown
        if( mBufferWrapupListener != null && dieInitiated.get() == false )
        {
            try
            {
                mBufferWrapupListener.bufferWrapupNotify( bbh );
            }
            catch( InterruptedException ie )
            {
                throw ie;
            }
            catch( Exception e )
            {
                Log.err( this, definition.implementationName + " failure with buffer wrapup listener notification: ", e );
            }
        }
    }

    /**
     *
     * Indicates whether the write in progress started on a new, empty buffer.
     *
     */
     public boolean writingWithNewBufferIssued()
     {
        // Lets code running inside a write tell whether it is filling a new buffer.
        return( writingWithNewBuffer );
     }

    //----------------------------------------------------------------------------------------------
    /**
     *
     * Snapshot of this buffer's status, with directly accessible public fields.
     *
     */
    public static class StatusInfoOnBBS
    {
        /**
         * Plain value fields; each getStatusInfo call fills a new instance.
         */
        public int bufferSize;
        public int bufferCount;
        public int rogueBufferCount;
        public int fileCount;
        public int availableBufferCount;
        public int waitingBufferCount;
        public char[] waitingBuffersStatus;
        public int lowAvailableBufferCount;
        public int highAvailableBufferCount;
        public int highWaitingBuffers;
        public int highFileCount;
        public int writeBufferAmountWritten;
        public int readBufferAmountToRead;
        public int readBufferAmountRead;
        public long bytesWriteRate;
        public long bytesReadRate;
        public long bytesWriteRateSmoothed;
        public long bytesReadRateSmoothed;
        public long bytesWriteTotal;
        public long bytesReadTotal;
    }

    /**
     * Advances read-rate tracking first, then copies every counter into a new snapshot.
     */
    public StatusInfoOnBBS getStatusInfo()
    {
        retrieveVisibility();

        // Local copies of the references, since the reader may clear currentReadBuffer meanwhile.
        ByteBufferHolder bbh        = currentReadBuffer;
        if( bbh != null )
        {
            ByteBuffer bb           = bbh.bb;
            if( bb != null && lastReadStatusBufferPosition != null && readByteRates != null )
            {
                int currPos         = bb.position();
                // Counts bytes read since the last update, for example last 100 and now 400 adds
                // 300; the compare-and-set fails if endRead reset the position meanwhile, so no
                // byte is counted twice.
                int lastPos         = lastReadStatusBufferPosition.intValue();

                // count bytes read since the last update
                if( lastPos != -1 && currPos > lastPos && lastReadStatusBufferPosition.compareAndSet( lastPos, currPos ) )
                {
                    readByteRates.updateRateInfo( currPos - lastPos );
                }

                bb                  = null;
            }

            bbh                     = null;
        }

        // The snapshot is built without buffer locks, so its fields may come from slightly
        // different moments.
        StatusInfoOnBBS s           = new StatusInfoOnBBS();

        s.bufferSize                = mFileSize;
        s.bufferCount               = getBufferCount();
        s.rogueBufferCount          = mRogueBufferCount.intValue();
        s.fileCount                 = mFileCount.intValue();
        s.availableBufferCount      = getEmptyBufferCount();
        s.waitingBuffersStatus      = getWaitingBuffersStatus();
        s.waitingBufferCount        = getWaitingBufferCount();
        s.lowAvailableBufferCount   = lowEmptyBuffers;
        s.highAvailableBufferCount  = highEmptyBuffers;
        s.highWaitingBuffers        = highWrittenBuffers;
        s.highFileCount             = highFileCount;
        s.writeBufferAmountWritten  = getWriteBufferAmountWritten();
        s.readBufferAmountToRead    = getReadBufferAmountToRead();
        s.readBufferAmountRead      = getReadBufferAmountRead();
        s.bytesWriteRate            = RateInformation.getLastPerSecondRate( writeByteRates );
        s.bytesReadRate             = RateInformation.getLastPerSecondRate( readByteRates );
        s.bytesWriteRateSmoothed    = RateInformation.getLastPerSecondSmoothedRate( writeByteRates );
        s.bytesReadRateSmoothed     = RateInformation.getLastPerSecondSmoothedRate( readByteRates );
        s.bytesWriteTotal           = RateInformation.getTotalCount( writeByteRates );
        s.bytesReadTotal            = RateInformation.getTotalCount( readByteRates );

        return( s );
    }

    //**********************************************************************************************
    // current status reporting methods
    //**********************************************************************************************
    public static final String IMPLEMENTATION_NAME          = "ImplementationName";
    public static final String FILE_SIZE                    = "FileBufferSize";
    public static final String BUFFER_COUNT                 = "Buffers";
    public static final String ROGUE_BUFFER_COUNT           = "RogueBuffers";
    public static final String FILE_COUNT                   = "Files";
    public static final String AVAILABLE_BUFFER_COUNT       = "AvailableBuffers";
    public static final String FILLED_BUFFERS_FILES         = "FilledBuffersAndFiles";
    public static final String BUFFER_FILE_STATUS           = "BufferFileStatus";
    public static final String LEAST_EMPTY_BUFFERS          = "LeastEmptyBuffers";
    public static final String MOST_EMPTY_BUFFERS           = "GreatestEmptyBuffers";
    public static final String MOST_FILLED_BUFFERS_FILES    = "GreatestFilledBuffersAndFiles";
    public static final String MOST_FILES                   = "GreatestFiles";
    public static final String CURRENT_AMOUNT_WRITTEN       = "CurrentWriteBufferWritten";
    public static final String CURRENT_AMOUNT_READ          = "CurrentReadBufferRead";
    public static final String CURRENT_AMOUNT_TOREAD        = "CurrentReadBufferToRead";

    /**
     * Appends "label=value;", for example "Files=3;".
     */
    private void appendInfo( StringBuilder s, String label, Object value )
    {
        s.append( label );
        s.append( '=' );
        s.append( value );
        s.append( ';' );
    }

    // status as label=value pairs separated by semicolons
    public String toString()
    {
        // ensure status variables have been updated properly and sync'ed for visibility
        retrieveVisibility();

        // Output looks like "ImplementationName=name;FileBufferSize=262144;" and so on.
        StringBuilder s = new StringBuilder();
        appendInfo( s, IMPLEMENTATION_NAME, mImplementationName );
        appendInfo( s, FILE_SIZE, mFileSize );
        appendInfo( s, BUFFER_COUNT, getBufferCount() );
        appendInfo( s, FILE_COUNT, mFileCount.intValue() );
        appendInfo( s, AVAILABLE_BUFFER_COUNT, getEmptyBufferCount() );
        appendInfo( s, FILLED_BUFFERS_FILES, getWaitingBufferCount() );
        appendInfo( s, ROGUE_BUFFER_COUNT, mRogueBufferCount.intValue() );
        // The status characters are quoted, for example "\"BBF\"" for two in-memory holders and
        // one file-backed one.
        appendInfo( s, BUFFER_FILE_STATUS, '"' + new String( getWaitingBuffersStatus() ) + '"' );
        appendInfo( s, CURRENT_AMOUNT_WRITTEN, getWriteBufferAmountWritten() );
        appendInfo( s, CURRENT_AMOUNT_TOREAD, getReadBufferAmountToRead() );
        appendInfo( s, CURRENT_AMOUNT_READ, getReadBufferAmountRead() );
        appendInfo( s, LEAST_EMPTY_BUFFERS, lowEmptyBuffers );
        appendInfo( s, MOST_EMPTY_BUFFERS, highEmptyBuffers );
        appendInfo( s, MOST_FILLED_BUFFERS_FILES, highWrittenBuffers );
        appendInfo( s, MOST_FILES, highFileCount );

        return( s.toString() );
    }

    /**
     * Bytes written into the current write buffer so far.
     */
    private int getWriteBufferAmountWritten()
    {
        try
        {
            if( currentWriteBuffer == null ) return( 0 );

            return( currentWriteBuffer.position() );
        }
        catch( NullPointerException e )
        {
            return( 0 );
        }
    }

    /**
     * The catch covers currentReadBuffer being cleared by the reader between the check and the
     * read.
     */
    private int getReadBufferAmountToRead()
    {
        try
        {
            if( currentReadBuffer == null || currentReadBuffer.bb == null ) return( 0 );
            // After the flip, the limit is the number of bytes available to read.
            return( currentReadBuffer.bb.limit() );
        }
        catch( NullPointerException e )
        {
            return( 0 );
        }
    }

    private int getReadBufferAmountRead()
    {
        try
        {
            if( currentReadBuffer == null ||  currentReadBuffer.bb == null ) return( 0 );

            // Position is the number of bytes the reader has consumed.
            return( currentReadBuffer.bb.position() );
        }
        catch( NullPointerException e )
        {
            return( 0 );
        }
    }

    //**********************************************************************************************
    // optional status logging methods
    //**********************************************************************************************

    private final String statusFileDef;
    /**
     * Paths stay null when status is off, and every status method checks before using them.
     */
    private final String statusFileInfo;
    private final String statusFileInfoLog;
    private final String statusFileControl;
    private final boolean statusActivated;
    private final int statusInterval;
    /**
     * Scheduled status thread; stopped by shutdown and die.
     */
    private ScheduledExecutorService execStatus;
    /**
     * Modification time of the last control file read, so an unchanged file is not parsed again.
     */
    private long lastReadControlTime;
    private static final String logFileDateFormat   = "yyyy-MM-dd HH:mm:ss->";
    /**
     * Log writer, or null when logging is off or the file could not be opened.
     */
    private BufferedWriter outputLog;
    /**
     * Restarts the smoothed averages; called when the control file's reset flag changes.
     */
    public  void resetSmoothedRates()
    {
        if( readByteRates != null ) readByteRates.resetSmoothedRate();
        if( writeByteRates != null ) writeByteRates.resetSmoothedRate();
    }
    /**
     * Microseconds per write, 0 for none, or negative to pause writes; written by the status
     * thread and polled by writers.
     */
    private volatile int statusControlIncomingDelay;
    /**
     * The same setting for reads.
     */
    private volatile int statusControlOutgoingDelay;
    /**
     * Last reset flag seen; only a change of this value resets the smoothed rates.
     */
    private volatile int statusControlResetFlagValue;
    /**
     * Control value meaning blocked, compared ignoring case.
     */
    private static final String BLOCKED_INDICATOR = "B";

    /**
     * Writes the definition settings once as ';'-separated values in a fixed order.
     */
    private void writeDefinition( BuffBytesDefinition bufferDefinition )
    {
        StringBuilder sb = new StringBuilder();
        sb.append( bufferDefinition.implementationName );  sb.append( ';' );
        sb.append( bufferDefinition.fileSizeKB );  sb.append( ';' );
        sb.append( bufferDefinition.minMemAllocKB );  sb.append( ';' );
        sb.append( bufferDefinition.maxMemAllocKB );  sb.append( ';' );
        sb.append( bufferDefinition.burstMemSizeKB );  sb.append( ';' );
        sb.append( bufferDefinition.debounceMemSizeKB );  sb.append( ';' );
        sb.append( bufferDefinition.maxDiskAllocKB );  sb.append( ';' );
        sb.append( bufferDefinition.minDiskFreeMB );  sb.append( ';' );
        sb.append( bufferDefinition.queueDirectory );  sb.append( ';' );
        sb.append( bufferDefinition.fileNamePrefix );  sb.append( ';' );
        sb.append( bufferDefinition.fileNameSuffix ); sb.append( ';' );

        File file   = new File( statusFileDef );

        // retry deleting an existing definition file a few times
        for( int i = 0; i < 10 && file.exists() == true && file.delete() == false; i++ )
        {
            try
            {
                // Up to 10 delete attempts 50 ms apart, about half a second in all.
                Thread.sleep( (long)50 );
            }
            catch( InterruptedException ie )
            {
                Log.err( this, "writeDefinition() interrupted ", ie );
            }
        }

        // If the old file still cannot be removed, the definition is not written.
        if( file.exists() == true && file.delete() == false )
        {
            logError( "Failure deleting status definition file " + statusFileDef );
            return;
        }
        Writer output = null;
        try
        {
            try
            {
                // Write failures are ignored, so status output never affects the buffer.
                output = new BufferedWriter( new FileWriter(file) );
                output.write( sb.toString() );
            }
            finally
            {
                if( output!= null ) output.close();
            }
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * Runs on the scheduled status thread.
     */
    private class ReadWriteStatusFiles implements Runnable
    {
        /**
         * Status is written before the control file is read, once per interval.
         */
        public void run()
        {
            writeStatus();
            readControl();
        }

        private void writeStatus()
        {
            StatusInfoOnBBS s = getStatusInfo();

            // getStatusInfo always builds a new object, so this return is never taken.
            if( s == null ) return;

            StringBuilder sb = new StringBuilder();
            // The order of fields here is what readers of the information file see.
            sb.append( s.bufferCount );  sb.append( ';' );
            sb.append( s.rogueBufferCount );  sb.append( ';' );
            sb.append( s.fileCount );  sb.append( ';' );
            sb.append( s.availableBufferCount );  sb.append( ';' );
            sb.append( s.waitingBufferCount );  sb.append( ';' );
            sb.append( s.waitingBuffersStatus ); sb.append( ';' );
            sb.append( s.lowAvailableBufferCount );  sb.append( ';' );
            sb.append( s.highAvailableBufferCount );  sb.append( ';' );
            sb.append( s.highWaitingBuffers );  sb.append( ';' );
            sb.append( s.highFileCount );  sb.append( ';' );
            sb.append( s.writeBufferAmountWritten );  sb.append( ';' );
            sb.append( s.readBufferAmountToRead );  sb.append( ';' );
            sb.append( s.readBufferAmountRead );  sb.append( ';' );
            sb.append( s.bytesWriteRate );  sb.append( ';' );
            sb.append( s.bytesReadRate );  sb.append( ';' );
            sb.append( s.bytesWriteRateSmoothed );  sb.append( ';' );
            sb.append( s.bytesReadRateSmoothed );  sb.append( ';' );
            sb.append( s.bytesWriteTotal );  sb.append( ';' );
            sb.append( s.bytesReadTotal );  sb.append( ';' );
            String infoStr = sb.toString();

            File file = new File( statusFileInfo );
            // The file is deleted and written anew, so it briefly does not exist during each
            // update.
            if( file.exists() == true && file.delete() == false )
            {
                logError( "Failure deleting status information file " + statusFileInfo );
            }
            else
            {
                Writer output = null;
                try
                {
                    try
                    {
                        output = new BufferedWriter( new FileWriter(file) );
                        output.write( infoStr );
                    }
                    finally
                    {
                        if( output!= null ) output.close();
                    }
                }
                catch(Exception ex)
                {
                }
            }

            // Each log line is the timestamp followed by the same text as the information file.
            if( outputLog != null )
            {
                try
                {
                    outputLog.write( (new SimpleDateFormat( logFileDateFormat )).format( System.currentTimeMillis() ) );
                    outputLog.write( infoStr );
                    outputLog.newLine();
                }
                catch( Exception ex )
                {
                }
            }
        }

        /**
         * Reads at most 32 characters, so longer control content is ignored.
         */
        private void readControl()
        {
            char s[]                = new char[32];
            int charCount           = 0;
            File file = new File( statusFileControl );
            Reader input = null;
            try
            {
                if( file.exists() == true )
                {
                    // read the control file only when it has changed
                    long currentFileTime = file.lastModified();
                    // A changed modification time triggers a read; an unchanged file is skipped.
                    if( currentFileTime != lastReadControlTime )
                    {
                        try
                        {
                            lastReadControlTime = currentFileTime;
                            input = new BufferedReader( new FileReader(file) );
                            charCount = input.read( s );
                        }
                        finally
                        {
                            if( input!= null ) input.close();
                        }
                    }
                }
                else
                {
                    // no control file, reset to default values
                    defaultControlInfo();
                }
            }
            catch(Exception ex)
            {
            }

            // Only a successful read with content is parsed.
            if( charCount > 0 )
            {
                updateControlInfo( String.valueOf( s ) );
            }
        }
    }

    /**
     * Zero delays and a zero reset flag, used at startup and whenever the control file is absent.
     */
    private void defaultControlInfo()
    {
        statusControlIncomingDelay  = 0;
        statusControlOutgoingDelay  = 0;
        statusControlResetFlagValue = 0;
    }

    // control file format: incomingDelay;outgoingDelay;ignoreReads;resetFlag where a delay of "B" blocks
    private void updateControlInfo( String s )
    {
        // For "1500;B;0;2;" writes get a 1500 µs delay, reads are blocked, and a reset flag of 2,
        // differing from 0, resets the smoothed rates.
        int fromIndex       = 0;
        int delayIn, delayOut;
        boolean ignoreReads;
        int resetFlagValue;

        int sepPos = s.indexOf( ';', fromIndex );
        // No separator, or an empty first field, leaves all current settings unchanged.
        if( sepPos <= 0 ) return;
        try
        {
            // An unparsable delay becomes -1, which pauses that direction.
            String substr = s.substring( fromIndex, sepPos );
            if( !substr.equalsIgnoreCase( BLOCKED_INDICATOR ) )
                delayIn = Integer.parseInt( s.substring( fromIndex, sepPos ) );
            else
            {
                delayIn     = -1;
            }
        }
        catch( Exception e ) { delayIn = -1; }

        fromIndex           = sepPos + 1;
        sepPos              = s.indexOf( ';', fromIndex );
        // The whole string is ignored when the second field is not terminated.
        if( sepPos <= 0 ) return;
        try
        {
            String substr = s.substring( fromIndex, sepPos );
            if( !substr.equalsIgnoreCase( BLOCKED_INDICATOR ) )
                delayOut = Integer.parseInt( s.substring( fromIndex, sepPos ) );
            else
            {
                delayOut    = -1;
            }
        }
        catch( Exception e ) { delayOut = -1; }

        fromIndex           = sepPos + 1;
        sepPos              = s.indexOf( ';', fromIndex );
        // The third field must also be terminated by ';' for any setting to apply.
        if( sepPos <= 0 ) return;
        try{ ignoreReads = Integer.parseInt( s.substring( fromIndex, sepPos ) ) == 1; } catch( Exception e ) { ignoreReads = false; }

        fromIndex           = sepPos + 1;
        sepPos              = s.indexOf( ';', fromIndex );
        // The last field may run to the end of the string.
        if( sepPos == -1 ) sepPos = s.length();
        // An unparsable reset flag keeps the current value, so no reset happens.
        try{ resetFlagValue = Integer.parseInt( s.substring( fromIndex, sepPos ) ); } catch( Exception e ) { resetFlagValue = statusControlResetFlagValue; }


        // Both delays change together, only after every field has been parsed.
        statusControlIncomingDelay      = delayIn;
        statusControlOutgoingDelay      = delayOut;
        // a changed reset flag resets the smoothed rates
        if( resetFlagValue != statusControlResetFlagValue )
        {
            resetSmoothedRates();
            statusControlResetFlagValue = resetFlagValue;
        }
    }

    /**
     * Splits microseconds into milliseconds and nanoseconds, for example 2500 becomes 2 ms and
     * 500000 ns.
     */
    private void forceThisMicrosecDelay( int delayMicroseconds ) throws InterruptedException
    {
        int millis          = delayMicroseconds / 1000;
        int nanos           = ( delayMicroseconds % 1000 ) * 1000;

        Thread.sleep( millis, nanos );
    }

    //----------------------------------------------------------------------------------------------
    // shutdown helper methods
    //----------------------------------------------------------------------------------------------
    private final AtomicBoolean shutdownInitiated   = new AtomicBoolean();
    /**
     * Set in shutdown's finally; waitForShutdownCompleted polls it.
     */
    private final AtomicBoolean shutdownCompleted   = new AtomicBoolean();

    // never released, so reads and writes begun after shutdown block
    private final Semaphore     lockAllFurtherReadWriteAccess = new Semaphore( 0 );

    // read buffer set aside so its unread content is dumped at shutdown
    private ByteBufferHolder shutdownReadBuffer;

    /**
     * Shutdown waits up to this long for the maintenance thread to finish.
     */
    private static final int SHUTDOWN_MAINTENANCE_WAIT     = 300;     // seconds to await executor complete

    /**
     * Lets callers stop submitting work once shutdown has begun.
     */
    public boolean isShutdownInitiated()
    {
        return( shutdownInitiated.get() );
    }
    /**
     * Waits briefly for open reads and writes, stops maintenance and status threads, then writes
     * all data still in memory to queue files.
     */
    public void shutdown() throws InterruptedException
    {
        // Only the first caller performs shutdown; later callers return at once, and
        // waitForShutdownCompleted lets them wait for it to finish.
        if( shutdownInitiated.getAndSet( true ) ) return;
        try
        {
            // The publisher is removed first, so the status monitor stops reading counts that are
            // about to change.
            StatusMonitorAndController.getInstance().unRegisterPublisher( _smacRef );

            Log.notice( this, "Shutdown " + mImplementationName + " buffers begun" );

            // Waits up to 5 seconds each for an open write and read to finish; shutdown proceeds
            // whether or not the locks are obtained.
            currentWriteBufferAccessSem.tryAcquire( 5, TimeUnit.SECONDS );
            currentReadBufferAccessSem.tryAcquire( 5, TimeUnit.SECONDS );
            Log.notice( this, "Locks acquired, shutting down maintenance thread" );
            // Interrupts the maintenance thread, so its loops end at the next checkInterrupt.
            executor.shutdownNow();

            // Dumping waits for maintenance to finish, so the two never move holders at the same
            // time.
            executor.awaitTermination( SHUTDOWN_MAINTENANCE_WAIT, TimeUnit.SECONDS );

            if( execStatus != null ) execStatus.shutdownNow();

            if( readByteRates != null ) readByteRates.shutdown();
            if( writeByteRates != null ) writeByteRates.shutdown();

            retrieveVisibility();

            Log.notice( this, "Flushing uncommitted data to disk" );
            // Writes the set-aside read buffer, every in-memory queued buffer and the current
            // write buffer to disk.
            dumpBuffersToDisk();

            Log.notice( this, "Shutdown " + mImplementationName + " buffers complete" );
        }
        finally
        {
            // Set in finally, so waiters are released even when shutdown fails.
            shutdownCompleted.set( true );
        }
    }

    public final void waitForShutdownCompleted() throws InterruptedException
    {
        // Polls every 500 ms until shutdown has finished.
        while( shutdownCompleted.get() == false )
        {
            // avoid a spin lock
            Thread.sleep( (long)500 );
        }
    }

    /**
     * Runs after maintenance has stopped, so only the shutdown thread changes holders here.
     */
    private void dumpBuffersToDisk() throws InterruptedException
    {
        // a partly read buffer is already flipped, dump its remaining content without flipping again
        if( shutdownReadBuffer != null && shutdownReadBuffer.bb != null &&
            shutdownReadBuffer.bb.position() < shutdownReadBuffer.bb.limit() )
        {
            // The read buffer was already flipped and partly read, so only its unread part is
            // dumped.
            dumpBufferToFileNoFlip( shutdownReadBuffer );
        }

        // dump every in-memory written buffer, then the current write buffer behind them
        ByteBufferHolder[] bbhArray = new ByteBufferHolder[0];
        // Snapshot of the queue, including file-backed holders, which are skipped.
        bbhArray = writtenBuffers.toArray( bbhArray );

        ByteBufferHolder bbh;
        // Order of dumping does not matter for reloading, since file names carry each holder's
        // timestamp and are sorted at the next start.
        for( int i = bbhArray.length - 1; i >= 0; i-- )
        {
            bbh = bbhArray[i];
            if( bbh.bb != null )
            { 
                // A permit is released first, so BuffToFile's acquire does not block on a holder
                // still locked by a reader, such as one held by beginReadAllReadables.
                if( bbh.sem != null )
                {
                    bbh.sem.release();
                }
                dumpBufferToFile( bbh );
            }
        }

        // The current write buffer is dumped only when it holds data.
        if( currentWriteBuffer != null && currentWriteBuffer.position() > 0 )
        {
            // A new holder without a semaphore; BuffToFile creates one that counts as held.
            ByteBufferHolder cwbbbh  = new ByteBufferHolder();
            cwbbbh.bb = currentWriteBuffer;

            // Gets the same wrap-up and timestamp as a normal switch, so its file sorts after all
            // queued data.
            notifyBufferWrapupListener( cwbbbh );
            cwbbbh.loadedDateTime = getLoadedDateTime();

            dumpBufferToFile( cwbbbh );
        }
    }

    /**
     * Unlike endReadToShutdown, this keeps currentReadBuffer set and leaves the read lock as it
     * is.
     */
    public void returnBufferForShutdown()
    {
        // the current read buffer is dumped to a queue file at shutdown
        shutdownReadBuffer              = currentReadBuffer;
    }

    //----------------------------------------------------------------------------------------------
    // die immediately
    //----------------------------------------------------------------------------------------------
    private final AtomicBoolean dieInitiated   = new AtomicBoolean();

    /**
     * die waits only this long for the maintenance thread.
     */
    private static final int DIE_MAINTENANCE_WAIT          = 10;      // seconds to await executor complete

    /**
     * Stops everything without writing any data to disk; later begin calls return null, and
     * buffers still in memory are lost.
     */
    public void die()
    {
        dieInitiated.set( true );

        // Interrupts maintenance at once; no dump follows.
        executor.shutdownNow();
        try
        {
            // Any exception while stopping is swallowed, so die never throws.
            executor.awaitTermination( DIE_MAINTENANCE_WAIT, TimeUnit.SECONDS );

            if( execStatus != null ) execStatus.shutdownNow();

            if( readByteRates != null ) readByteRates.shutdown();
            if( writeByteRates != null ) writeByteRates.shutdown();
        }
        catch( Exception e )
        {
        }
    }
}

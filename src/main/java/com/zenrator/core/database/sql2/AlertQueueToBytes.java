/*
 * Takes alerts from producer threads into a bounded staging queue and drains it on one background
 * thread, which serializes each alert into byte buffers held by a BuffBytesOneReaderOneWriter. The
 * serializer used is one of three formats, fixed when the object is built. A reader then takes
 * filled buffers through beginRead/endRead; freezeOutput, shutdown and die can hold back or stop
 * readers, and shutdown and die also stop writers. The last int of a buffer is read as its alert
 * count, which names queue files (timestamp plus count), counts alerts in discarded buffers and,
 * parsed back from file names, counts alerts already queued at startup. Listeners see each alert
 * before and after serialization, and an after-listener's rejection rolls the alert back and
 * retries it in a new buffer.
 */
package com.zenrator.core.database.sql2;

import com.zenrator.core.agent.bbs.NetworkMessageBuilder;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.prefs.InvalidPreferencesFormatException;

public class AlertQueueToBytes implements CvsVersionInterface
{
    public CvsInfo version()
    {
        return VERSION;
    }

    public static final CvsInfo VERSION = new CvsInfo("$Id: AlertQueueToBytes.java 23873 2011-03-14 18:40:48Z builder $");

    /**
     * Also used as the log tag when the background thread is interrupted.
     */
    public String module()
    {
        return "AlertQueueToBytes";
    }

    /**
     * Picks the serializer in serializeAlert: 1 selects NetworkMessageBuilder, 2 selects the
     * Vertica serializer and Vertica-style queue file names, and 0 falls to the default branch.
     */
    public static final int CONVERSION_TYPE_ALERT_BYTER = 0;
    public static final int CONVERSION_TYPE_NETWORK_MESSAGE_BUILDER = 1;
    public static final int CONVERSION_TYPE_VERTICA_STREAM = 2;

    /**
     * The constructor rejects types outside this range, so a new type must also widen these
     * bounds.
     */
    private static final int CONVERSION_TYPE_MINIMUM = 0;
    private static final int CONVERSION_TYPE_MAXIMUM = 2;

    /**
     * Fixed for the object's life; handed to ProcessAlertQueue and read by determineQueueFileName.
     */
    private final int conversionType;

    /**
     * Capacity comes from def.maxAlertQueueLength, so put blocks and offer returns false once that
     * many alerts are waiting.
     */
    private final LinkedBlockingQueue<Alert> mAlertQueue;
    private int maxAlertQueueLength;
    /**
     * Highest queue size seen right after an alert was accepted; only ever raised, never reset.
     */
    private int topAlertQueueLength;

    private final ExecutorService executor;
    /**
     * Kept so that call() can resubmit the same reader after an unexpected throwable.
     */
    private ProcessAlertQueue queueReader;

    /**
     * Counts the alerts serialized into the current writing buffer; the count
     * restarts at one whenever a different buffer is written to.
     */
    private ByteBuffer lastKnownWritingBuffer;
    /**
     * Only the background executor thread reads or changes this. It is raised in serializeAlert,
     * lowered in loadAlertToBuffer's finally when an alert fails, and its value minus one is
     * written back into the buffer when a listener rejects an alert.
     */
    private int alertCountInBuffer;

    /**
     * Same as the three-argument constructor, with no listener for new-buffer writes.
     */
    public AlertQueueToBytes(AlertQueueToBytesDefinition def, int conversionType)
    throws InvalidPreferencesFormatException
    {
        this(def, conversionType, (BuffBytesOneReaderOneWriter.NewBufferWriteNotificationable)null);
    }

    /**
     * Validates both arguments before allocating anything, then sets up optional rate tracking and
     * the buffer store with its callbacks, counts alerts in leftover queue files, and creates the
     * staging queue and its single-thread executor. A conversion type outside 0..2 or a
     * non-positive queue length throws InvalidPreferencesFormatException.
     */
    public AlertQueueToBytes(AlertQueueToBytesDefinition def, int conversionType, BuffBytesOneReaderOneWriter.NewBufferWriteNotificationable newBufferNotify)
    throws InvalidPreferencesFormatException
    {
        if(conversionType < CONVERSION_TYPE_MINIMUM || conversionType > CONVERSION_TYPE_MAXIMUM)
            throw new InvalidPreferencesFormatException("Conversion type value " + conversionType + " is invalid");
        this.conversionType = conversionType;

        if(def.maxAlertQueueLength <= 0)
            throw new InvalidPreferencesFormatException("Max queue length must be greater than zero");
        // Must be set before the file-name callbacks and recordStartupQueueFileAlertCount run,
        // since both read the prefix and suffix from it.
        definition = def;

        // With status off, neither rate object is created, and getStatusInfo returns null.
        statusActivated = def.statusActivated;
        if(statusActivated)
        {
            try
            {
                preAlertQueueRates = new RateInformation();
                postAlertQueueRates = new RateInformation();
            }
            catch(Exception e)
            {
                // If either rate object fails to build, both are dropped, so the status code never
                // sees one without the other.
                preAlertQueueRates = null;
                postAlertQueueRates = null;
                Log.err(this, e);
            }
        }

        // Create and register ByteBuffer reader/writer
        bbrw = new BuffBytesOneReaderOneWriter(def);
        // Routes bbrw's file naming and file-name date parsing back to this class, so names carry
        // this object's prefix, suffix and alert count.
        bbrw.setQueueFileNameRetrievable(new BuffBytesOneReaderOneWriter.QueueFileNameRetrievable()
        {
            public String getQueueFileName(ByteBuffer bb, long dateTimeMillis)
            {
                return determineQueueFileName(bb, dateTimeMillis);
            }
            public long getDateTimeFromQueueFileName(String queueFileName)
            {
                return determineDatetimeFromQueueFileName(queueFileName);
            }
        });
        // Buffers that bbrw discards unread have their trailing count added to alertsLost.
        bbrw.setLostBufferNotificationable(new BuffBytesOneReaderOneWriter.LostBufferNotificationable()
        {
            public void lostBufferNotify(ByteBuffer bb)
            {
                recordLostAlerts(bb);
            }
        });
        // May be null, as the two-argument constructor passes.
        bbrw.setNewBufferWriteNotificationable(newBufferNotify);

        // Count the alerts held in queue files present at startup
        if(bbrw.getQueueFilesPresentAtStartup() != null)
            recordStartupQueueFileAlertCount(bbrw.getQueueFilesPresentAtStartup());

        // Create the background queue
        mAlertQueue = new LinkedBlockingQueue<Alert>(def.maxAlertQueueLength);
        // Kept separately so getMaxIncomingAlertQueueSize can report the capacity.
        maxAlertQueueLength = def.maxAlertQueueLength;

        // Create the background queue thread
        executor = Executors.newSingleThreadExecutor(ThreadCenter.getInstance().getThreadFactory("BBS:" + AlertQueueToBytes.class.getSimpleName()));

        // When postponed, nothing drains the queue until startIncomingQueue is called, so put
        // blocks once the queue fills.
        if(!def.postponeStartingIncomingQueue)
            startIncomingQueue();
    }

    /**
     * Builds a fresh ProcessAlertQueue over the staging queue and runs it on the single-thread
     * executor.
     */
    public void startIncomingQueue()
    {
        queueReader = new ProcessAlertQueue(mAlertQueue, conversionType);
        // Start the background queue
        executor.submit(queueReader);        
    }

    /**
     * Adds an alert to the staging queue (this may block if the staging queue is full)
     * @param alert
     * @throws InterruptedException
     */
    public void put(Alert alert)
    throws InterruptedException
    {
        // After die(), the alert is dropped without being counted as received or ignored.
        if(dieInitiated.get())
            return;

        if(shutdownInitiated.get())
            lockAllFurtherWriteAccess.acquire(); // will cause this to stop at this point forever
        mAlertQueue.put(alert);
        // Runs on the producer's thread once the alert is queued, updating the received count,
        // peak length and pre-queue rate.
        preAlertQueueStatusUpdate();
    }

    /**
     * If there is room in the staging queue, the alert is added and this returns true
     * @param alert
     * @return true if the Alert was accepted, else false
     * @throws InterruptedException
     */
    public boolean offer(Alert alert)
    throws InterruptedException
    {
        // After die(), false is returned, but alertsIgnored is not raised.
        if(dieInitiated.get())
            return false;

        if(shutdownInitiated.get())
            lockAllFurtherWriteAccess.acquire(); // will cause this to stop at this point forever
        // Never blocks on a full queue; the refusal is counted in alertsIgnored, which feeds
        // getAlertsDropped.
        boolean offered = mAlertQueue.offer(alert);
        if(offered)
            preAlertQueueStatusUpdate();
        else        
            ++alertsIgnored;
        return offered;
    }

    /**
     * Begins a read on the underlying buffers; blocks while output is frozen
     * or once shutdown has been initiated
     * @return the buffer to read, or null if die() has been called
     * @throws InterruptedException
     * @throws Exception
     */
    public ByteBuffer beginRead()
    throws InterruptedException, Exception
    {
        // Returning null here is how a reader learns that die() was called.
        if(dieInitiated.get())
            return null;

        // While frozen, the reader waits here until unfreezeOutput releases a permit.
        if(readFrozen.get())
            lockRead.acquire();

        if(shutdownInitiated.get())
            lockAllFurtherWriteAccess.acquire(); // will cause this to stop at this point forever

        // The shutdown gate comes after the freeze gate, so a frozen reader that is later released
        // still stops if shutdown has begun.
        ByteBuffer readBuffer = bbrw.beginRead();

        return readBuffer;
    }

    /**
     * Begins a read of all readable underlying buffers; blocks while output is
     * frozen or once shutdown has been initiated
     * @return the buffers to read, or null if die() has been called
     * @throws InterruptedException
     * @throws Exception
     */
    public ByteBuffer[] beginReadAllReadables()
    throws InterruptedException, Exception
    {
        // Same gates as beginRead, in the same order, but bbrw hands back every readable buffer at
        // once.
        if(dieInitiated.get())
            return null;

        if(readFrozen.get())
            lockRead.acquire();

        if(shutdownInitiated.get())
            lockAllFurtherWriteAccess.acquire(); // will cause this to stop at this point forever

        ByteBuffer[] readBuffers = bbrw.beginReadAllReadables();

        return readBuffers;
    }

    /**
     * Closes the read opened by beginRead on bbrw.
     */
    public void endRead()
    {
        bbrw.endRead();
    }

    /**
     * Passes the count of buffers beyond the current one through to bbrw.
     */
    public void endRead(int extraBuffersReadCount)
    {
        bbrw.endRead(extraBuffersReadCount);
    }

    /**
     * Ends a read begun with beginRead() when the reader is shutting down.
     */
    public void endReadToShutdown()
    {
        bbrw.endReadToShutdown();
    }

    /**
     * Ends a read begun with beginRead() when the reader is shutting down.
     * @param extraBuffersReadCount a count of extra buffers read (not including the
     * read that the thread is currently processing).
     */
    public void endReadToShutdown(int extraBuffersReadCount)
    {
        bbrw.endReadToShutdown(extraBuffersReadCount);
    }

    /**
     * Blocks further reads from the underlying buffers until unfreezeOutput() is called.
     */
    public void freezeOutput()
    {
        // Permits are drained first so that permits left over from earlier unfreezes can't let a
        // reader through. For example, two unfreezeOutput calls with no reader waiting leave two
        // permits, which without the drain would let the next two frozen reads pass.
        lockRead.drainPermits();
        readFrozen.set(true);
    }

    public void unfreezeOutput()
    {
        // The flag is cleared first so new readers skip the semaphore; the single release frees a
        // reader already parked in acquire.
        readFrozen.set(false);
        lockRead.release();
    }

    /**
     * The buffer store written by the background thread through beginWrite/endWrite and read
     * through beginRead/endRead.
     */
    private final BuffBytesOneReaderOneWriter bbrw;

    /**
     * Handles background queue
     */
    private class ProcessAlertQueue implements Callable<Integer>
    {
        private final LinkedBlockingQueue<Alert> queue;
        /**
         * Copied from the enclosing conversionType when the reader is built, so each resubmission
         * keeps the same format.
         */
        private final int alertToBytesConversionType;

        public ProcessAlertQueue(LinkedBlockingQueue<Alert> queue, int conversionType)
        {
            this.queue = queue;
            alertToBytesConversionType = conversionType;
        }

        /**
         * Loops forever, taking one alert at a time. An interrupt, as sent by shutdownNow in
         * shutdown and die, ends the loop with only a status log. Any other throwable ends this
         * run, but the same reader is submitted again before logging, so the single executor
         * thread picks the queue back up. The alert being loaded when the throwable occurred is
         * not retried.
         */
        public Integer call()
        throws InterruptedException, Exception
        {
            try
            {
                while(true)
                {
                    Alert alert = queue.take();
                    loadAlertToBuffer(alert);
                    // The post-queue rate only counts alerts whose load finished without throwing;
                    // sendVisibility then publishes the updated state to status readers.
                    if(statusActivated && postAlertQueueRates != null)
                    {
                        postAlertQueueRates.updateRateInfo();
                        sendVisibility();
                    }
                }
            }
            catch(InterruptedException e)
            {
                Log.status(module(), "Thread interrupted");
            }
            catch(Throwable t)
            {
                // Reset this thread if by some problem it is terminated by an unknown
                // exception - this prevents a freezing of output
                executor.submit(queueReader);
                logError(new Object[]{"ProcessAlertQueue thread ", t});
            }
            return 0;
        }

        /**
         * Writes one alert into the current buffer and, if that fails, once more into a fresh
         * buffer. Before-listeners run first. After serialization, after-listeners may reject the
         * alert, which rolls the count back and triggers the retry. A failure in the fresh buffer
         * throws, which sends control back to call(). Every beginWrite is matched by endWrite in a
         * finally block.
         */
        private void loadAlertToBuffer(Alert alert)
        throws Throwable
        {
            boolean success = false;
            // Runs before the try block, so if a listener throws, the outer finally does not lower
            // alertCountInBuffer.
            notifyBeforeAlertAddedToBufferListeners(alert);
            try
            {
                int originalBufferPos;
                ByteBuffer buffer = bbrw.beginWrite();
                try
                {
                    // Returning here still runs endWrite in the finally block; success stays
                    // false, so the count is lowered.
                    if(buffer == null)
                        return;
                    // Recorded so that a rejected alert can be undone by rewriting the count int
                    // just before this position.
                    originalBufferPos = buffer.position();
                    success = serializeAlert(alert, buffer);
                    if(success)
                    {
                        // On this first attempt, listeners get the offset four bytes before the
                        // write position, floored at 0; the retry passes the position itself.
                        success = notifyAfterAlertAddedToBufferListeners(alert, buffer, Math.max(originalBufferPos-4, 0));
                        if(!success)
                        {
                            // If a new buffer has been requested and used, we don't need
                            // to remove the alert, because it won't be part of that buffer
                            if(!bbrw.writingWithNewBufferIssued() && originalBufferPos >= 4)
                            {
                                // Rewrites the count int that sits just before the alert and
                                // leaves the position back at originalBufferPos, so the next alert
                                // overwrites the rejected bytes. For example, if the rejected
                                // alert was the fifth in the buffer, 4 is written back.
                                buffer.position(originalBufferPos - 4);
                                buffer.putInt(alertCountInBuffer-1);
                            }
                            success = false;
                            // If bbrw already issued a new buffer for this write, the alert was
                            // rejected in a fresh buffer, so another retry can't help.
                            if(bbrw.writingWithNewBufferIssued())
                                throw new Exception("The alert is too large to fit into the buffer (non-alert data may be a factor)");
                        }
                    }
                }
                catch(Throwable t)
                {
                    // The position is reset to zero only when bbrw reports that a new buffer was
                    // issued for this write; the throwable is then rethrown after endWrite.
                    if(bbrw.writingWithNewBufferIssued())
                        buffer.rewind();
                    throw t;
                }
                finally
                {
                    bbrw.endWrite();
                }

                if(!success)
                {
                    // Hands back the buffer that just failed and asks for a new one. In the new
                    // buffer, serializeAlert restarts the count at 1.
                    buffer = bbrw.beginWriteWithNewBuffer(buffer);
                    try
                    {
                        if(buffer == null)
                            return;
                        originalBufferPos = buffer.position();
                        success = serializeAlert(alert, buffer);
                        if(success)
                            success = notifyAfterAlertAddedToBufferListeners(alert, buffer, originalBufferPos);
                        // A rejection in an empty buffer can't be cured by a further retry, so it
                        // is raised as an error.
                        if(!success)
                            throw new Exception("The alert is too large to fit into the buffer (non-alert data may be a factor)");
                    }
                    catch(Throwable t)
                    {
                        // Sets the new buffer's position back to zero, so the partly written alert
                        // is not kept.
                        buffer.rewind();
                        throw t;
                    }
                    finally
                    {
                        bbrw.endWrite();
                    }
                }
            }
            finally
            {
                // Undoes the increment serializeAlert made, for any path that did not end with the
                // alert stored, including the early null returns.
                if(!success)
                    --alertCountInBuffer;
            }
        }

        /**
         * Keeps the per-buffer alert count and hands it to the chosen serializer. For example,
         * three alerts into buffer A get counts 1, 2 and 3; the next alert, landing in buffer B,
         * gets 1. A null buffer returns false and is logged unless die() is under way.
         */
        private boolean serializeAlert(Alert alert, ByteBuffer buffer)
        throws Throwable
        {
            if(buffer == null)
            {
                if(!dieInitiated.get())
                    logError("ByteBuffer beginWrite() call returned null");
                return false;
            }

            // The buffer is compared by reference, so a buffer object reused after being read
            // starts a new count only if another buffer was written in between.
            if(buffer != lastKnownWritingBuffer)
            {
                alertCountInBuffer = 1;
                lastKnownWritingBuffer = buffer;
            }
            else
                ++alertCountInBuffer;


            boolean success;

            switch(alertToBytesConversionType)
            {
                case CONVERSION_TYPE_NETWORK_MESSAGE_BUILDER:
                {
                    success = NetworkMessageBuilder.buildAlertMessageForParent(alert, buffer, bbrw, alertCountInBuffer);
                    break;
                }
                case CONVERSION_TYPE_VERTICA_STREAM:
                {
                    // Only the Vertica format takes the value last given to setPartkey.
                    success = AlertByter.serializeAlertVertica(alert, buffer, bbrw, alertCountInBuffer, partkey);
                    break;
                }
                // Type 0 lands here; the constructor's range check keeps other values out.
                default: // case CONVERSION_TYPE_ALERT_BYTER:
                {
                    success = AlertByter.serializeAlertGeneral(alert, buffer, bbrw, alertCountInBuffer);
                    break;
                }
            }
            
            return success;
        }

    }

    private void logError(Object o)
    {
        Log.err(this, o);
    }

    /**
     * Example: if the queue holds 7 alerts after this put and the peak was 5, the peak becomes 7.
     */
    private void preAlertQueueStatusUpdate()
    {
        int queueSize = mAlertQueue.size();
        if(queueSize > topAlertQueueLength)
            topAlertQueueLength = queueSize;
        preQueueAlertsReceived.incrementAndGet();

        if(statusActivated && preAlertQueueRates != null)
            preAlertQueueRates.updateRateInfo();

        sendVisibility();
    }

    /**
     * Calls made directly on the returned store skip the die, freeze and shutdown gates in
     * beginRead.
     */
    public BuffBytesOneReaderOneWriter getBBS()
    {
        return bbrw;
    }

    /***************************************************************************
     * EventListener and related methods
     **************************************************************************/
    private final CopyOnWriteArrayList<AfterAlertAddedToBufferListener> afterAlertAddedToBufferListeners
    = new CopyOnWriteArrayList<AfterAlertAddedToBufferListener>();

    /**
     * Returns false if the alert does not fit in the buffer it was written to
     */
    public static interface AfterAlertAddedToBufferListener
    {
        public boolean afterAlertAddedToBuffer(Alert alert, ByteBuffer bb, int alertOffset)
        throws InterruptedException;
    }

    /**
     * addIfAbsent makes a second registration of the same listener a no-op. The copy-on-write list
     * lets the background thread iterate while others register.
     */
    public void addAfterAlertAddedToBufferListener(AfterAlertAddedToBufferListener afterAlertAddedToBufferListener)
    {
        afterAlertAddedToBufferListeners.addIfAbsent(afterAlertAddedToBufferListener);
    }

    /**
     * Returns false if any listener rejected the alert
     */
    private boolean notifyAfterAlertAddedToBufferListeners(Alert alert, ByteBuffer buffer, int alertOffset)
    throws InterruptedException
    {
        // Every listener is called even after one rejects, and any rejection makes the result
        // false. For example, listeners returning true, false and true give false. A listener that
        // throws is logged and leaves the result unchanged.
        boolean alertAccepted = true;
        if(afterAlertAddedToBufferListeners.size() > 0)
        {
            for(AfterAlertAddedToBufferListener afterAlertAddedToBufferListener : afterAlertAddedToBufferListeners)
            {
                try
                {
                    // The call comes before the && so it still runs when alertAccepted is already
                    // false.
                    alertAccepted = afterAlertAddedToBufferListener.afterAlertAddedToBuffer(alert, buffer, alertOffset)
                    && alertAccepted;
                }
                catch(Throwable t)
                {
                    Log.err(this, new Object[]{"afterAlertAddedToBuffer listener exception: ", t});
                }
            }
        }
        return alertAccepted;
    }

    /**
     * Notified on the background thread before any buffer is taken for the alert.
     */
    private final CopyOnWriteArrayList<BeforeAlertAddedToBufferListener> beforeAlertAddedToBufferListeners
    = new CopyOnWriteArrayList<BeforeAlertAddedToBufferListener>();

    public static interface BeforeAlertAddedToBufferListener
    {
        public void beforeAlertAddedToBuffer(Alert alert);
    }

    public void addBeforeAlertAddedToBufferListener(BeforeAlertAddedToBufferListener beforeAlertAddedToBufferListener)
    {
        beforeAlertAddedToBufferListeners.addIfAbsent(beforeAlertAddedToBufferListener);
    }

    /**
     * Always returns true; exceptions from a listener are not caught here and leave
     * loadAlertToBuffer before a buffer is taken.
     */
    private boolean notifyBeforeAlertAddedToBufferListeners(Alert alert)
    {
        boolean alertAccepted = true;
        if(beforeAlertAddedToBufferListeners.size() > 0)
        {
            for(BeforeAlertAddedToBufferListener beforeAlertAddedToBufferListener : beforeAlertAddedToBufferListeners)
            {
                beforeAlertAddedToBufferListener.beforeAlertAddedToBuffer(alert);
            }
        }
        return alertAccepted;
    }

    /**
     * Timestamp pattern written right after the prefix in queue file names; its length of 17
     * characters is used to slice the timestamp back out.
     */
    private static final String queueFileDateFormat = "yyyyMMddHHmmssSSS";
    private static final int queueFileDateFormatLength = queueFileDateFormat.length();

    /**
     * Reads the buffer's last int as its alert count and adds it to alertsLost when it lies
     * strictly between 0 and the limit. For example, with limit 1000 and a last int of 12, 12 is
     * added; 0 or 1000 would be ignored. A limit of 4 or less is skipped.
     */
    private void recordLostAlerts(ByteBuffer lostbb)
    {

        if(lostbb != null)
        {
            int bbLimit = lostbb.limit();
            if(bbLimit > 4)
            {
                lostbb.position(bbLimit-4);
                int lostCount = lostbb.getInt();
                if(lostCount > 0 && lostCount < bbLimit)
                    alertsLost += (long)lostCount;
            }
        }
    }

    /**
     * Called by bbrw through the callback set in the constructor; a null result means no valid
     * count was found.
     */
    private String determineQueueFileName(ByteBuffer bb, long dateTimeMillis)
    {
        if(conversionType == CONVERSION_TYPE_VERTICA_STREAM)
            return determineQueueFileNameVertica(bb, dateTimeMillis);
        else 
            return determineQueueFileNameNonVertica(bb, dateTimeMillis);
    }
    
    /**
     * Names the file with the full count from the last int, taking no account of alerts already
     * read. The buffer's position is restored in finally whatever happens.
     */
    private String determineQueueFileNameVertica(ByteBuffer bb, long dateTimeMillis)
    {
        int originalPos = bb.position();
        try
        {
            bb.position(bb.limit()-4);
            int alertCount = bb.getInt();

            if(alertCount <= 0 || alertCount >= bb.limit())
                return null;

            return getQueueFileNameWithCount(alertCount, dateTimeMillis);
        }
        catch(Exception e)
        {
            Log.err(this, new Object[]{"failure determining customized queue file name ", e});
        }
        finally
        {
            bb.position(originalPos);
        }
        return null;
    }

    /**
     * Names the file with the alerts still unread. For example, with limit 1000, position 400, the
     * int at 396 holding 3 and the last int holding 10, the name carries 7. At position 0, at the
     * limit, or with an out-of-range read count, the read count is taken as 0. If no alerts
     * remain, null is returned.
     */
    private String determineQueueFileNameNonVertica(ByteBuffer bb, long dateTimeMillis)
    {
        int originalPos = bb.position();
        try
        {
            // The int just before the current position holds the number of alerts
            // already read from this buffer
            int alertReadCount;
            if(originalPos > 0 && originalPos < bb.limit())
            {
                bb.position(originalPos - 4);
                alertReadCount = bb.getInt();
                if(alertReadCount < 0 || alertReadCount >= originalPos)
                    alertReadCount = 0;
            }
            else
                alertReadCount = 0;

            // The last int of the buffer holds the total number of alerts in the buffer
            bb.position(bb.limit()-4);
            int alertCount = bb.getInt() - alertReadCount;

            if(alertCount <= 0 || alertCount >= bb.limit())
                return null;

            return getQueueFileNameWithCount(alertCount, dateTimeMillis);
        }
        catch(Exception e)
        {
            Log.err(this, new Object[]{"failure determining customized queue file name ", e});
        }
        finally
        {
            bb.position(originalPos);
        }
        return null;
    }

    /**
     * Builds prefix + timestamp + letter + "_" + count + suffix. The letter starts at 'a' and
     * steps up while a file of that name exists; for example, if the name with 'a' exists, the 'b'
     * name is returned. The date format uses the default time zone.
     */
    private String getQueueFileNameWithCount(int alertCount, long dateTimeMillis)
    {
        String ds = new SimpleDateFormat(queueFileDateFormat).format(dateTimeMillis);
        char uniqueness = 'a';
        String retval;
        File f;
        do
        {
            retval = definition.fileNamePrefix + ds + uniqueness + "_" + alertCount + definition.fileNameSuffix;
            f = new File(retval);
            uniqueness++;
        } while(f.exists());
        return retval;
    }

    /**
     * Parses the 17 timestamp characters after the prefix, with the same pattern and time zone
     * used to build names. On any failure, such as a name too short to slice, it logs and returns
     * 0.
     */
    private long determineDatetimeFromQueueFileName(String queueFileName)
    {
        try
        {
            int dateStartPos = definition.fileNamePrefix.length();
            String dateText = queueFileName.substring(dateStartPos, dateStartPos + queueFileDateFormatLength);
            Date d = new SimpleDateFormat(queueFileDateFormat).parse(dateText);
            return d.getTime();
        }
        catch(Exception e)
        {
            Log.err(this, new Object[]{"Failure parsing queue file name " + queueFileName, e});
        }
        return 0;
    }

    /**
     * Sums the digits between the last '_' and the suffix of each name. For example, with suffix
     * ".bin", "xa_12.bin" gives first index 3 and last index 4, so "12" is added. Names without
     * '_' are skipped, non-numeric counts are logged and skipped, and the field is replaced rather
     * than added to.
     */
    private void recordStartupQueueFileAlertCount(String[] flist)
    {
        long totalCount = 0;
        int queueFileNameSuffixLength = definition.fileNameSuffix.length();
        for(String s:flist)
        {
            int lastCountIdx = s.length()-queueFileNameSuffixLength-1;
            int firstCountIdx = s.lastIndexOf('_')+1;
            if(firstCountIdx > 0 && firstCountIdx <= lastCountIdx)
            {
                String countStr = s.substring(firstCountIdx, lastCountIdx+1);
                try
                {
                    long count = Long.parseLong(countStr);
                    totalCount += count;
                }
                catch(NumberFormatException nfe)
                {
                    Log.err(this, new Object[]{"Failure parsing queue file name for alert count: ", s});
                }
            }
        }
        alertsQueuedAtStartup = totalCount;
    }

    /***************************************************************************
     * Status information
     **************************************************************************/
    private final AtomicLong preQueueAlertsReceived = new AtomicLong();
    private long alertsLost; // Lost with buffers discarded before they were read
    private long alertsIgnored; // Rejected because the staging queue was full
    private long alertsQueuedAtStartup; // Alerts in queue files present at startup
    /**
     * Fixed from the definition; turns on rate tracking and getStatusInfo.
     */
    private final boolean statusActivated;
    /**
     * Null when status is off or rate setup failed; each use checks for null first.
     */
    private RateInformation preAlertQueueRates;
    private RateInformation postAlertQueueRates;
    /**
     * Source of the file name prefix and suffix used for naming and parsing queue files.
     */
    private final AlertQueueToBytesDefinition definition;

    private static final String ALERTS_RECIEVED = "AlertsReceived";
    private static final String ALERTS_DROPPED = "AlertsDropped";
    private static final String MOST_QUEUED_ALERTS = "MostQueuedAlerts";

    public final AlertQueueToBytesDefinition getDefinition()
    {
        return definition.clone();
    }

    public long getAlertsReceived()
    {
        return preQueueAlertsReceived.get();
    }

    /**
     * Alerts dropped by put or offer after die() are not in either term.
     */
    public long getAlertsDropped()
    {
        return alertsLost+alertsIgnored;
    }

    public long getAlertsIgnored()
    {
        return alertsIgnored;
    }

    public long getAlertsLost()
    {
        return alertsLost;
    }

    public long getAlertsQueuedAtStartup()
    {
        return alertsQueuedAtStartup;
    }

    public int getIncomingAlertQueueSize()
    {
        return mAlertQueue.size();
    }

    public int getMaxIncomingAlertQueueSize()
    {
        return maxAlertQueueLength;
    }

    public int getLargestIncomingAlertQueueSize()
    {
        return topAlertQueueLength;
    }

    /**
     * These getters pass bbrw's own buffer and file figures through unchanged.
     */
    public int getBufferSize()
    {
        return bbrw.getBufferSize();
    }

    public int getBufferCount()
    {
        return bbrw.getBufferCount();
    }

    public int getFileCount()
    {
        return bbrw.getFileCount();
    }

    public int getEmptyBufferCount()
    {
        return bbrw.getEmptyBufferCount();
    }

    public int getWaitingBufferCount()
    {
        return bbrw.getWaitingBufferCount();
    }

    public char[] getWaitingBuffersStatus()
    {
        return bbrw.getWaitingBuffersStatus();
    }

    public int getLowEmptyBuffers()
    {
        return bbrw.getLowEmptyBuffers();
    }

    public int getHighEmptyBuffers()
    {
        return bbrw.getHighEmptyBuffers();
    }

    public int getHighWrittenBuffers()
    {
        return bbrw.getHighWrittenBuffers();
    }

    public int getHighFileCount()
    {
        return bbrw.getHighFileCount();
    }

    /**
     * Each rate object is reset only if it exists; the buffer store's rates are always reset.
     */
    public void resetSmoothedRates()
    {
        if(preAlertQueueRates != null)
            preAlertQueueRates.resetSmoothedRate();
        if(postAlertQueueRates != null)
            postAlertQueueRates.resetSmoothedRate();
        bbrw.resetSmoothedRates();
    }

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Filled by getStatusInfo; each field is read separately, so together they aren't one atomic
     * snapshot.
     */
    public static class StatusInfo
    {
        public int currentAlertQueueLength;
        public long alertsReceived;
        public long alertsDropped;
        public int topAlertQueueLength;
        public long preQueueAlertRate;
        public long preQueueAlertSmoothedRate;
        public long postQueueAlertRate;
        public long postQueueAlertSmoothedRate;
        public BuffBytesOneReaderOneWriter.StatusInfoOnBBS statusInfoOnBBS;
    }

    /**
     * Variable synchronization
     */
    private volatile int threadStateVariableVisibility;

    /**
     * Returns null unless status information is activated.
     */
    public StatusInfo getStatusInfo()
    {
        if(statusActivated)
        {
            // This volatile read pairs with the volatile write in sendVisibility, so plain fields
            // written before the last such write are seen here.
            retrieveVisibility();

            StatusInfo s = new StatusInfo();
            s.currentAlertQueueLength = mAlertQueue.size();
            s.alertsReceived = preQueueAlertsReceived.get();
            s.alertsDropped = alertsLost+alertsIgnored;
            s.topAlertQueueLength = topAlertQueueLength;
            s.preQueueAlertRate = RateInformation.getLastPerSecondRate(preAlertQueueRates);
            s.postQueueAlertRate = RateInformation.getLastPerSecondRate(postAlertQueueRates);
            s.preQueueAlertSmoothedRate = RateInformation.getLastPerSecondSmoothedRate(preAlertQueueRates);
            s.postQueueAlertSmoothedRate = RateInformation.getLastPerSecondSmoothedRate(postAlertQueueRates);
            s.statusInfoOnBBS = bbrw.getStatusInfo();
            return s;
        }
        else
            return null;
    }

    /**
     * Writes the volatile field after plain fields such as topAlertQueueLength or the rate info
     * change, so a later read in retrieveVisibility on another thread also sees those changes.
     */
    private void sendVisibility()
    {
        threadStateVariableVisibility = 1;
    }
    /**
     * Only the volatile read matters here; the value is discarded.
     */
    private void retrieveVisibility()
    {
        int visibility = threadStateVariableVisibility;
    }

    /***************************************************************************
     * Shutdown
     **************************************************************************/
    private final AtomicBoolean shutdownInitiated = new AtomicBoolean();
    /**
     * Starts with zero permits, and nothing in this class releases one, so any acquire waits until
     * the thread is interrupted.
     */
    private final Semaphore lockAllFurtherWriteAccess = new Semaphore(0);

    private final AtomicBoolean readFrozen = new AtomicBoolean();
    /**
     * Zero permits at first; only freezeOutput drains it and only unfreezeOutput adds to it.
     */
    private final Semaphore lockRead = new Semaphore(0);

    /**
     * The queue is polled every 100 ms, and shutdown gives up once the total wait exceeds 60000
     * ms, which is after 601 sleeps, about 60.1 seconds.
     */
    private static final int QUEUE_EMPTY_CHECK_PAUSE_MILLIS = 100;
    private static final int QUEUE_EMPTY_CHECK_MAX_WAIT_MILLIS = 60000;
    /**
     * Order matters: the flag first parks new puts, offers and reads, then the background thread
     * is given time to empty the staging queue, then it is interrupted. The rate monitors and
     * buffer store are shut down last. An empty queue does not mean the last alert taken has
     * finished writing.
     */
    public void shutdown()
    throws InterruptedException
    {
        shutdownInitiated.set(true);
        int waitSoFar = 0;
        while(!mAlertQueue.isEmpty())
        {
            Thread.sleep(QUEUE_EMPTY_CHECK_PAUSE_MILLIS);
            waitSoFar += QUEUE_EMPTY_CHECK_PAUSE_MILLIS;
            if(waitSoFar > QUEUE_EMPTY_CHECK_MAX_WAIT_MILLIS)
                break;
        }

        // Shutdown the background queue
        if(executor != null)
        {
            executor.shutdownNow();
            // A timeout is not checked, so shutdown moves on to the rate monitors and buffer store
            // either way.
            executor.awaitTermination(SHUTDOWN_PROCESSALERTQUEUE_WAIT, TimeUnit.SECONDS);
        }

        // Cleanup rate monitors
        if(preAlertQueueRates != null)
            preAlertQueueRates.shutdown();
        if(postAlertQueueRates != null)
            postAlertQueueRates.shutdown();

        bbrw.shutdown();
    }
    /**
     * Seconds that shutdown waits for the background thread to end.
     */
    private static final int SHUTDOWN_PROCESSALERTQUEUE_WAIT = 10;

    private final AtomicBoolean dieInitiated = new AtomicBoolean();
    /**
     * Unlike shutdown, this does not wait for the queue to drain. It interrupts the background
     * thread, waits up to 10 seconds, and then calls die on the buffer store. Afterwards put and
     * offer drop alerts and beginRead returns null.
     */
    public void die()
    {
        dieInitiated.set(true);

        if(executor != null)
        {
            executor.shutdownNow();
            try
            {
                executor.awaitTermination(DIE_PROCESSALERTQUEUE_WAIT, TimeUnit.SECONDS);
            }
            catch(Exception e)
            {
                // We just want to make sure the interruption is caught
                // if it happens, if it does not happen, that would be fine too
            }
        }
        
        bbrw.die();
    }
    /**
     * Seconds that die waits for the background thread to end.
     */
    private static final int DIE_PROCESSALERTQUEUE_WAIT = 10;

    /**
     * Volatile because another thread sets it while the background thread reads it for Vertica
     * serialization.
     */
    private volatile long partkey;
    /**
     * Affects only alerts serialized after the call, and only with the Vertica conversion type.
     */
    public void setPartkey(long partkey)
    {
        this.partkey = partkey;
    }
}

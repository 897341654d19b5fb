package com.zenrator.core.communications.spop.lmi;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.lmi.InDepthConfigProps;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.core.communications.common.lmi.RawDataAbstract;
import com.zenrator.core.database.sql2.BuffBytesDefinition;
import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.core.database.sql2.MultiBBS;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.zip.GZIPOutputStream;

public class RawDataClient extends RawDataAbstract implements CvsVersionInterface {

    public static final CvsInfo VERSION = new CvsInfo("$Id: RawDataClient.java 24744 2011-09-23 23:27:56Z devuser $");

    @Override
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * Module name
     */
    public static String MODULE = "RawDataClient";

    /**
     * Static reference to the sole instance of this class
     */
    private static volatile RawDataClient rawDataClient = null;

    protected static final String NAME = "nDepth Agent Communication";

    /**
     * A reference to the LogManagementRegistryClient for this instance
     */
    private final LogManagementRegistryClient lmClient;

    private static final int DEF_READER_MINMEMALLOC_KB = 192;
    private static final int DEF_READER_MAXMEMALLOC_KB = 512;
    private static final int DEF_READER_BURSTMEMSIZE_KB = 64;
    private static final int DEF_READER_DEBOUNCEMEMSIZE_KB = 32;
    private static final int DEF_READER_FILESIZE_KB = 32;
    private static final int DEF_READER_QUEUE_MIN_DISK_MB = 512;
    private static final long DEF_READER_MAX_DISK_KB = 10240L;
    public static final boolean DEF_READER_BLOCK_WHEN_FULL = true;
    public static final boolean DEF_READER_MAX_HEADFILESTOBUFFER = false;
    private static final String DEF_DISK_PATH = "InDepth";
    private static final String QUEUE_FILE_NAME_SUFFIX = ".qi";
    private static final boolean DEF_PROXY_GZIP = true;
    private static final int COM_WRITE_SUCCESS = 0;
    private static final int COM_NOT_AVAILABLE = 1;
    private static final int COM_WRITE_FAILURE = 2;
    private static final int RECONNECT_INTERVAL = 30;
    private static final int RECONNECT_MESSAGE_INTERVAL = 300;

    private final String defaultReaderStatusDirectory;
    private final int defaultReaderStatusInterval;
    private final boolean defaultReaderStatusLog;
    private MultiBBS.Outputable OutputToCom;
    private MessageListener outDestination;
    private String outDestinationSource;
    private final int messageType;
    private ByteBuffer compressionBuffer;

    @Override
    public String module() {
        return MODULE;
    }

    /**
     * Constructor is private for singleton pattern.
     * @see #getInstance()
     */
    private RawDataClient(AlertListener rulesListener) {
        super(rulesListener);

        // The gzip choice is read once and fixed for the life of the singleton. messageType 513 is
        // what enables compression everywhere else in this class.
        boolean gzip = InDepthConfigProps.getInDepthProperties().getPropertyBool("InDepthProxyGzipStream", DEF_PROXY_GZIP);
        if (gzip) {
            messageType = LogManagementRegistryClient.MSG_GZDATA2;
        } else {
            messageType = LogManagementRegistryClient.MSG_DATA;
        }

        lmClient = Contego.getInstance().getLogManagementClient();

        SimplePropertyMap pm = InDepthConfigProps.getInDepthProperties();
        // The status settings are used only when a non-blank directory is configured. Otherwise
        // they stay null, 0 and false, and readers get no status settings.
        String statusDir = pm.getProperty("IRStatusDirectory", "").trim();
        if (statusDir.length() > 0) {
            this.defaultReaderStatusDirectory = statusDir;
            this.defaultReaderStatusInterval = pm.getPropertyInt("IRStatusInterval", 1000);
            this.defaultReaderStatusLog = pm.getPropertyBool("IRStatusLog", false);
        } else {
            this.defaultReaderStatusDirectory = null;
            this.defaultReaderStatusInterval = 0;
            this.defaultReaderStatusLog = false;
        }
    }

    /************************************************************
     *                                                          *
     * block for startup logging of inDepth /activated info     *
     *                                                          *
     ************************************************************/
    
    /** Logs the default reader status settings when nDepth is enabled.
     */
    @Override
    public void logDefaultActiveStatusInterfaceSettings () {
        super.logDefaultActiveStatusInterfaceSettings();
        if (InDepthConfigProps.inDepthEnabled()) {
            if (this.defaultReaderStatusDirectory != null) {
                Log.warning(this, "defaultReaderStatusDirectory=" + this.defaultReaderStatusDirectory);
                Log.warning(this, "defaultReaderStatusInterval=" + this.defaultReaderStatusInterval);
                Log.warning(this, "defaultReaderStatusLog=" + this.defaultReaderStatusLog);
            } else {
                Log.notice(this, "Status Inactive");
            }
        }
    }
        
    
    /**
     * Get an instance of the singleton RawDataClient, creating it lazily
     * with double-checked locking on the class.
     * 
     * @return the sole instance of this class
     */
    public static RawDataClient getInstance() {
        // rawDataClient is volatile, which makes this double-checked creation publish a fully
        // built instance.
        if (rawDataClient == null) {
            synchronized (RawDataClient.class) {
                if (rawDataClient == null) {
                    rawDataClient = new RawDataClient(Contego.getInstance().RULES_LISTENER);
                }
            }            
        }
        return rawDataClient;
    }

    /**
     * Creates (or returns the existing) raw data buffer for a reader and
     * attaches it to the agent's com output.
     * @param alias
     * @param host
     * @param port
     * @param proto
     * @param def
     * @param forReader
     * @param owner
     * @return the buffer for this reader
     * @throws IllegalArgumentException
     */
    @Override
    public synchronized BuffBytesOneReaderOneWriter addReaderRawStorage(String alias, String host, int port, int proto, BuffBytesDefinition def, boolean forReader, Object owner) throws IllegalArgumentException {
        String bbKey = this.getbbKey(alias, host, port, proto);

        // Check to see if a buffer for this alias, host, port and protocol already exists
        BuffBytesOneReaderOneWriter bbrw = getBBSRawStorage(bbKey);
        // An existing buffer for the same key is returned with only its owner updated. The def
        // argument is ignored in that case.
        if (bbrw != null) {
            bbrw.setOwnerObject(owner);
            Log._4_warning(this, String.format("This reader's raw data storage has already been created. alias=%s host=%s port=%d proto=%d", alias, host, port, proto));
            return bbrw;
        }

        // A null def is filled from the nDepth properties, with the constants above as fallbacks.
        if (def == null) {
            def = new BuffBytesDefinition();
            // set defaults from the nDepth properties
            SimplePropertyMap pm = InDepthConfigProps.getInDepthProperties();

            def.implementationName = alias;
            def.minMemAllocKB = pm.getPropertyInt("RDR_minMemAllocKB",
                    DEF_READER_MINMEMALLOC_KB);
            def.maxMemAllocKB = pm.getPropertyInt("RDR_maxMemAllocKB",
                    DEF_READER_MAXMEMALLOC_KB);
            def.burstMemSizeKB = pm.getPropertyInt("RDR_burstMemSizeKB",
                    DEF_READER_BURSTMEMSIZE_KB);
            def.debounceMemSizeKB = pm.getPropertyInt("RDR_debounceMemSizeKB",
                    DEF_READER_DEBOUNCEMEMSIZE_KB);
            def.fileSizeKB = pm.getPropertyInt("RDR_fileSizeKB",
                    DEF_READER_FILESIZE_KB);
            def.minDiskFreeMB = pm.getPropertyInt("RDR_minDiskFreeMB",
                    DEF_READER_QUEUE_MIN_DISK_MB);
            def.maxDiskAllocKB = pm.getPropertyLong("RDR_maxDiskAllocKB",
                    DEF_READER_MAX_DISK_KB);
            def.blockWhenFull = pm.getPropertyBool("RDR_blockWhenFull",
                    DEF_READER_BLOCK_WHEN_FULL);
            def.maximizeHeadFilesToBuffer = pm.getPropertyBool("RDR_maxHeadFilesToBuffer",
                    DEF_READER_MAX_HEADFILESTOBUFFER);
            
            // This flag comes from a property that is not prefixed with RDR_.
            def.skipQueueEarlyLoading = pm.getPropertyBool("skip_early_startup_queue_loading", false);

            // build the name of the queue directory for this reader
            String location = System.getProperty("Queue", Contego.getConfigDir() + File.separator + "q");
            def.queueDirectory = location + File.separator +
                    pm.getProperty("RDR_InDepthDiskPath",
                    DEF_DISK_PATH);

            def.fileNamePrefix = alias;
            def.fileNameSuffix = QUEUE_FILE_NAME_SUFFIX;
            // Status settings are copied only when a status directory was configured. Otherwise
            // the definition keeps its defaults.
            if (this.defaultReaderStatusDirectory != null) {
                def.statusActivated = true;
                def.statusDirectory = this.defaultReaderStatusDirectory;
                def.statusInterval = this.defaultReaderStatusInterval;
                def.statusLog = this.defaultReaderStatusLog;
            }
        }

        if (this.messageType == LogManagementRegistryClient.MSG_GZDATA2) {
            // If needed, grow the compressionBuffer to at least the right size synchronously; gzip can
            // grow data that does not compress, so room is left for that
            int bufferSize = (int) (def.fileSizeKB * 1024L);
            bufferSize += bufferSize / 1000 + 64;
            if (compressionBuffer == null || bufferSize > compressionBuffer.capacity()) {
                synchronized (this) {
                    if (compressionBuffer == null || bufferSize > compressionBuffer.capacity()) {
                        compressionBuffer = ByteBuffer.allocate(bufferSize);
                    }
                }
            }
        }

        // The com output is created once, on the first reader, using the values given to
        // setOutput. Calling this method before setOutput throws.
        if (this.OutputToCom == null) {
            synchronized (this) {
                if (this.OutputToCom == null) {
                    if (outDestinationSource == null || outDestination == null) {
                        // setOutput() has not been called yet
                        throw new IllegalArgumentException("Com output not established!");
                    }
                    OutputToCom = new AgentOutput(outDestinationSource, outDestination);
                    // All reader buffers share this single output.
                    multiBBS.addOutput(OutputToCom);
                }
            }
        }

        // This probe is built with makeConnectionRequest false, so looking a target up never sends
        // a registration request to the manager.
        RawSocketTarget r = new RawSocketTarget(host, port, proto, false);

        int socketTargetNumber = targetList.indexOf(r);
        if (socketTargetNumber == -1) {
            // new target: construct it so that it requests an output number from the manager
            r = new RawSocketTarget(host, port, proto, true);
            targetList.add(r);
            // The list index is stored in integerTag1, and bufferReady uses it to find the target.
            // The targetList.add above is the only place the shown code changes the list, and it
            // appends, so a stored index keeps pointing at its target.
            socketTargetNumber = targetList.size() - 1;
        }

        try {
            bbrw = multiBBS.addBuffer(OutputToCom, def);
        } catch (InvalidPreferencesFormatException ipfe) {
            throw new IllegalArgumentException("multiBBS InvalidPreferencesFormatException: " + ipfe.getMessage());
        }

        bbrw.setOwnerObject(owner);	//assoc reporting object; mostly for status rpt
        // tags: buffer key, index into targetList, and output number (0 = unassigned)
        bbrw.stringTag1.set(bbKey);
        // Tag use: stringTag1 is the buffer key, integerTag1 is the targetList index, and
        // integerTag2 is the manager output number, where 0 means unassigned.
        bbrw.integerTag1.set(socketTargetNumber);
        bbrw.integerTag2.set(COM_WRITE_SUCCESS);

        //generate online alert
        InDepthReaderOnlineAlert(alias, null, this.OutputToCom);

        return bbrw;
    }

    public void stopOutputs() throws InterruptedException {
        multiBBS.stopOutputs();
    }

    public void restartOutputs() throws InterruptedException {
        multiBBS.restartOutputs();
    }

    public static void setOutput(String source, MessageListener out) {
        RawDataClient rdc = RawDataClient.getInstance();
        rdc.outDestination = out;
        rdc.outDestinationSource = source;
        // This must run before the first addReaderRawStorage, which needs both values to build the
        // com output.
        rdc.sendVisibility();
    }

    /**
     * Implementation of MultiBBS.Outputable that writes buffered raw data
     * as Messages to the manager, prefixed with the output number the
     * manager assigned to the target.
     */
    private class AgentOutput implements MultiBBS.Outputable {

        private final String destMsgSource;
        private final MessageListener destMsgOut;
        private volatile boolean shuttingDown;
        private AtomicBoolean outputEnabled = new AtomicBoolean(true);

        // output is enabled by default
        public AgentOutput(String destSource, MessageListener dest) {
            destMsgSource = destSource;
            destMsgOut = dest;
        }

        /* Disabling the output also clears the output numbers of all
         * targets and buffers, so that new numbers are requested from
         * the manager.
         */

        public void disableOutput() {
            // Output is turned off first, and then the numbers are cleared on every target and
            // buffer. After that, each target asks the manager again and writes wait until a new
            // number arrives.
            outputEnabled.set(false);
            Iterator<RawSocketTarget> i = targetList.listIterator();
            while (i.hasNext()) {
                RawSocketTarget r = i.next();
                if (r != null) {
                    r.clearOutputNumbering();
                }
            }
            Iterator<BuffBytesOneReaderOneWriter> i1 = multiBBS.bufferIterator();
            while (i1.hasNext()) {
                BuffBytesOneReaderOneWriter bbs = i1.next();
                if (bbs != null) {
                    bbs.integerTag2.set(0);
                }
            }

        }

        public void enableOutput() {
            outputEnabled.set(true);
        }

        public void close() {
        }

        public boolean writeOut(ByteBuffer bb, BuffBytesOneReaderOneWriter bbs) throws InterruptedException {
            int outputNumber = bbs.integerTag2.get();
            if (outputNumber == 0) {
                // no output number has been assigned by the manager yet
                Log.warning(RawDataClient.this, "Output number unassigned");
                // A false return tells the caller the data was not sent. This happens until
                // bufferReady has copied a number onto the buffer.
                return false;
            } else {
                Message m = constructOutputMessage(bb, outputNumber);
                if (m != null) {
                    destMsgOut.postMessage(m);
                }
                return m != null;
            }
        }

        /**
         * Builds the message for the manager: the 4-byte big-endian output
         * number followed by the (optionally gzipped) data.
         * Returns null if compression fails.
         */
        public Message constructOutputMessage(ByteBuffer bb, int outputNumber) throws InterruptedException {

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Interrupt detected during write to output");
            }

            int uncompressedDataSize = bb.remaining();

            ByteBuffer outBuffer;
            if (messageType == LogManagementRegistryClient.MSG_GZDATA2) {
                // gzip the data into the shared compression buffer
                compressionBuffer.clear();
                try {
                    GZIPOutputStream gz = new GZIPOutputStream(RawDataAbstract.newOutputStream(compressionBuffer));
                    try {
                        // The bytes are read from bb's backing array starting at index 0, using
                        // bb.remaining() as the length. bb's position and array offset are not
                        // applied.
                        gz.write(bb.array(), 0, uncompressedDataSize);
                    } finally {
                        gz.close();
                    }
                    compressionBuffer.flip();
                } catch (Exception e) {
                    Log.err(RawDataClient.this, new Object[]{"nDepth Agent Communication GZIP compression failure", e});
                    // When compression fails, writeOut posts nothing and returns false.
                    return null;
                }
                outBuffer = compressionBuffer;
            } else {
                outBuffer = bb;
            }

            // prefix the data with the manager output number
            int sendingSize = outBuffer.remaining();
            byte[] outArray = new byte[sendingSize + 4];
            // The output number is written high byte first. Example: 258 becomes 0x00 0x00 0x01
            // 0x02.
            outArray[0] = (byte) (outputNumber >>> 24);
            outArray[1] = (byte) (outputNumber >>> 16);
            outArray[2] = (byte) (outputNumber >>> 8);
            outArray[3] = (byte) (outputNumber);

            int offset = 4;
            outBuffer.get(outArray, offset, sendingSize);
            Message m = new Message();
            m.messageType = messageType;
            m.source = destMsgSource;
            m.data = outArray;
            // size carries the uncompressed length, while data holds the 4-byte prefix plus the
            // possibly compressed bytes. The two lengths therefore differ when gzip is on.
            m.size = uncompressedDataSize;
            return m;
        }

        /**
         * Returns whether the overall output is enabled.
         */
        public boolean outputReady() {
            return outputEnabled.get();
        }

        public boolean isConnected() {
            return true;
        }

        /**
         * Checks whether the buffer's target has an output number from the
         * manager. A positive number is stored on the buffer; a negative one
         * means not available yet (waits a second); zero means nDepth is
         * disabled on the manager and buffering on the agent shuts down.
         * @param bbs
         */
        public boolean bufferReady(BuffBytesOneReaderOneWriter bbs) {
            if (Log.test(RawDataClient.this, 11)) {
                Log.event_debug(RawDataClient.this, "bufferReady output evaluation begun.");
            }
            RawSocketTarget r = targetList.get(bbs.integerTag1.get());
            int outputNum = r.getOutputRef(bbs);
            // Both zero and negative values count as not ready.
            if (outputNum > 0) {
                // The number is copied onto the buffer only while the buffer's slot is 0.
                // disableOutput resets the slot to 0 so that a fresh number gets picked up here.
                if (bbs.integerTag2.get() == 0) {
                    bbs.integerTag2.set(outputNum);
                }
                return true;
            } else if (outputNum < 0) {
                try {
                    // Waits a second before the caller retries, so an unavailable manager is not
                    // polled in a tight loop.
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    Log.notice(RawDataClient.this, new Object[]{"bufferReady sleep interrupted ", ie});
                    // restore the interrupt status
                    Thread.currentThread().interrupt();
                }
                return false;
            } else {
                // A zero from the manager turns nDepth off and shuts this client down. The flag
                // set here stays set from then on.
                Log.warning(RawDataClient.this, "bufferReady learns that nDepth is disabled on manager. Agent nDepth buffering now shuts down.");
                shuttingDown = true;
                InDepthConfigProps.disableInDepth();
                RawDataClient.this.die();
                return false;
            }
        }

        /**
         * This is needed by the interface and does nothing for agent
         */
        public void addedBuffer(BuffBytesOneReaderOneWriter bbs) {
        }

        /**
         * This is needed by the interface and does nothing for agent
         */
        public void removedBuffer(BuffBytesOneReaderOneWriter bbs) {
        }

        @Override
        public String toString() {
            return "Agent com nDepth output to Manager";
        }
    }
    private final CopyOnWriteArrayList<RawSocketTarget> targetList = new CopyOnWriteArrayList<RawSocketTarget>();

    private class RawSocketTarget {

        private final String host;
        private final int port;
        private final int proto;

        public RawSocketTarget(String host, int port, int proto, boolean makeConnectionRequest) {
            this.host = host;
            this.port = port;
            this.proto = proto;
            if (makeConnectionRequest) {
                // The timeout is read from the properties only for targets that send a request. A
                // lookup probe uses the default of 120 instead.
                this.outputRequestTimeout = InDepthConfigProps.getInDepthProperties().getPropertyInt("InDepthAgentMsgWait", RawSocketTarget.DEFAULT_OUTPUT_REQUEST_TIMEOUT);
                setOutputRef();
                this.requestPending = true;
            } else {
                this.outputRequestTimeout = DEFAULT_OUTPUT_REQUEST_TIMEOUT;
            }
        }
        /**
         * -1 means no number yet. bufferReady treats it as "not available" and waits.
         */
        private volatile int managerOutputRef = -1;
        private volatile Future<Integer> requestManagerOutputRef;
        // This will be the check period in ms
        private static final long INTERVAL_TO_REQUERY_MANAGER_OUTPUT = 60000L;
        private static final int DEFAULT_OUTPUT_REQUEST_TIMEOUT = 120;
        /** Timeout passed to the manager output registration request. */
        private final int outputRequestTimeout;
        private final AtomicLong lastOutputRequestTime = new AtomicLong();
        private volatile boolean requestPending = false;

        /**
         * Request an output reference from the manager.
         */
        private void setOutputRef() {
            if (Log.test(RawDataClient.this, 7)) {
                Log.debug(RawDataClient.this, "Requesting output number for " + this.toString());
            }
            this.requestManagerOutputRef = lmClient.registerOutput(new String[]{protoNumberToString(this.proto), this.host, Integer.toString(this.port)}, this.outputRequestTimeout);
        }

        /**
         * Retrieve the current value of managerOutputRef (the output reference).
         * A new request is sent once the requery interval has passed since the
         * last finished request; a pending request is collected when done.
         *
         * @return &gt; 0 the output reference number, &lt; 0 not available
         * (disconnected or request failed), 0 nDepth is not enabled on the manager
         */
        public synchronized int getOutputRef(BuffBytesOneReaderOneWriter bbs) {
            if (!this.requestPending) {
                // A new request is sent only once more than 60000 ms have passed since the last
                // request finished. clearOutputNumbering sets the time to 0, so the next call
                // requests at once.
                if (System.currentTimeMillis() - this.lastOutputRequestTime.get() <= INTERVAL_TO_REQUERY_MANAGER_OUTPUT) {
                    return this.managerOutputRef;
                } else {
                    setOutputRef();
                    this.requestPending = true;
                    return this.managerOutputRef;
                }
            } else {

                // A null future counts as finished, so the pending flag is cleared instead of
                // waiting forever.
                boolean requestFinished = (this.requestManagerOutputRef == null || this.requestManagerOutputRef.isDone());

                if (requestFinished) {
                    this.requestPending = false;
                    // The requery interval is measured from when the request completed, not from
                    // when it was sent.
                    lastOutputRequestTime.set(System.currentTimeMillis());
                    Integer ref = null;
                    if (requestManagerOutputRef != null) {
                        try {
                            ref = requestManagerOutputRef.get();
                        } catch (Exception e) {
                            if (Log.test(RawDataClient.this, 4)) {
                                try {
                                    // The nested try guards against a null exception message. NUL
                                    // characters are removed before the message is logged.
                                    Log.warning(RawDataClient.this, "requestManagerOutputRef.get() failure: " + e.getMessage().replaceAll(new Character('\0').toString(), ""));
                                } catch (Exception e2) {
                                    Log.warning(RawDataClient.this, "requestManagerOutputRef.get() failure and additional failure when retrieving error message");
                                }
                            }
                        }
                        requestManagerOutputRef = null;
                    }
                    if (ref != null) {
                        managerOutputRef = ref;
                        if (ref > 0) {
                            if (Log.test(RawDataClient.this, 7)) {
                                Log.debug(RawDataClient.this, "Retrieved output number " + ref + " for " + this.toString());
                            }
                            return this.managerOutputRef;
                        } else if (ref < 0) {
                            if (Log.test(RawDataClient.this, 7)) {
                                Log.debug(RawDataClient.this, "Retrieved value " + ref + " indicating disconnected on " + this.toString());
                            }
                            return this.managerOutputRef;
                        } else {
                            if (Log.test(RawDataClient.this, 7)) {
                                Log.debug(RawDataClient.this, "nDepth on Manager not enabled. Requested on " + this.toString());
                            }
                            return this.managerOutputRef;
                        }
                    } else {
                        if (Log.test(RawDataClient.this, 7)) {
                            Log.debug(RawDataClient.this, "nDepth request failed for " + this.toString());
                        }
                    }
                    // a failed request counts as not available
                    managerOutputRef = -1;
                    return this.managerOutputRef;
                } else {
                    // request still pending: return the current value
                    return this.managerOutputRef;
                }
            }
        }

        /**
         * Clear out the output numbering information so that we will cause a new
         * lookup with the manager.
         */
        public synchronized void clearOutputNumbering() {
            // Resetting the time to 0 makes the next getOutputRef call send a new request
            // immediately.
            managerOutputRef = -1;
            lastOutputRequestTime.set(0);
            requestPending = false;
            if (Log.test(RawDataClient.this, 6)) {
                Log.info(RawDataClient.this, "nDepth output disabled on " + this.toString());
            }
        }

        /**
         * Compute the hashCode for this RawSocketTarget from host, port and protocol.
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // The sum of the three hashes is computed in a long so that it cannot wrap around.
            // While the sum is above Integer.MAX_VALUE it is halved, so the cast below cannot
            // overflow. Example: 2,147,483,000 + 1000 + 6 = 2,147,484,006 is shifted once to
            // 1,073,742,003. A negative sum is returned unchanged. Only host, port and proto are
            // used, which keeps the hash consistent with equals.
            long hash = host.hashCode() + new Integer(port).hashCode() + new Integer(proto).hashCode();
            long maxHash = Integer.MAX_VALUE;
            while (hash > maxHash) {
                hash = hash >>> 1;
            }
            return (int) (hash);
        }

        /**
         * <p>Return true if the host, port, and proto values are equal.</p>
         * @param obj
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj) {
            // Equality covers only host, port and proto, not the request state. This lets a probe
            // built without a request find the stored target that made one.
            RawSocketTarget r = (RawSocketTarget) obj;
            return (r.host.equals(this.host) && r.port == this.port && r.proto == this.proto);
        }

        @Override
        public String toString() {
            return "Host=" + host + " Port=" + port + " Protocol=" + RawDataAbstract.protoNumberToString(proto);
        }
    } // end of socket connection data for an individual IR
}

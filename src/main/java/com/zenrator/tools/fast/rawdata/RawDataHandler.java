package com.zenrator.tools.fast.rawdata;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.common.lmi.InDepthConfigProps;
import com.zenrator.core.communications.common.lmi.RawDataAbstract;
import com.zenrator.core.communications.manager.lmi.RawDataServer;
import com.zenrator.core.communications.spop.lmi.RawDataClient;
import com.zenrator.core.database.sql2.BuffBytesDefinition;
import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.puma.core.IFastCenter;
import com.zenrator.puma.util.LogFile;
import com.zenrator.tools.fast.DataHandler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * <p>
 * Data handler writing raw (InDepth) data into buffered byte storage obtained
 * from the raw data server (manager) or raw data client (agent).
 * </p>
 */
public class RawDataHandler implements CvsVersionInterface, DataHandler {

    /**
     * Class/Jar CVS Version
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: RawDataHandler.java 24744 2011-09-23 23:27:56Z builder $");

    /**
     * module name for Contego micro-logging
     */
    public static final String MODULE = "RawDataHandler";

    // -------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------
    /** set once the buffer storage refuses further writes */
    private boolean rawDataBufferingShutDown;
    
    /** return info on last send */
    private boolean sendSuccess;

    /** true while reading */
    private boolean reading;

    /** true for a reader, false for proxy */
    private boolean forReader;

    /** raw data server or client providing the storage */
    private final RawDataAbstract rawDataCenter;

    /** connection name */
    private final String alias;

    /** host for connection */
    private final String host;

    /** port for connection */
    private final int port;

    /** protocol number, see RawDataAbstract */
    private final int proto;

    /** header bytes prepended to each message, or null */
    private final byte[] headerBytes;

    /** length of header bytes */
    private final int headerLength;

    /** Buffered Byte Storage for READER */
    private BuffBytesOneReaderOneWriter bbs;

    private final BuffBytesDefinition buffDef;

    /* character stream sender */
    private final CharsetEncoder encoder;

    private static final String ISO_8859_1 = "8859_1";

    /* end of line appended on each character out */
    private final byte[] endOfLine;

    /* strlen(endOfLine) */
    private final int endOfLineLength;

    /**
     * This field is used to increase the visibility of our threads state
     * variables. calling sendVisibility() will set visibility to true and
     * calling retrieveVisibility() will force the caller to retrieve the
     * updated values of all variables.
     */
    private volatile int threadStateVariableVisibility;

    // -------------------------------------------------------------------
    // Factory methods
    // -------------------------------------------------------------------

    /**
     * Get version CVS string
     *
     * @return the VERSION as a CvsInfo
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    @Override
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * @return This class/Jar module name
     * @see com.zenrator.util.CvsVersionInterface#module()
     */
    @Override
    public String module() {
        return MODULE;
    }

    /**
     * Create instance for RawDataLogFile
     *
     * @param config configuration
     * @return DataHandler created from config, possible no-op
     */
    public static DataHandler createRawDataHandler(Udl config) {
        return createRawDataHandler(new SimplePropertyMap(new UdlMap(config)));
    }

    /**
     * Create instance for RawDataLogFile
     *
     * @param config configuration
     * @throws IllegalArgumentException for simpleConfig property errors
     * @return DataHandler created from config, possibly a no-op
     */
    public static DataHandler createRawDataHandler(PropertyMap config) throws IllegalArgumentException {

        if (config == null) {
            return IFastCenter.NOP_DATA_HANDLER;
        }

        if (!InDepthConfigProps.inDepthEnabled()) {
            return IFastCenter.NOP_DATA_HANDLER;  // cannot construct, no out
        }

        String prop = config.getProperty("readerOutput");
        boolean definedForReader;
        // With no readerOutput the default "Alert" is written back into config, which then leaves
        // this handler disabled.
        if (prop == null) {
            config.put("readerOutput", "Alert");
            definedForReader = false;
        } else {
            // Any value containing "InDepth", for example "Alert,InDepth", enables this handler.
            definedForReader = prop.indexOf("InDepth") >= 0;
        }
        
        if (!definedForReader) {
            return IFastCenter.NOP_DATA_HANDLER;   // not sending to this handler
        }

        String alias = config.requireProperty("readerName");
        // Path separators and colons are rejected in the alias.
        if (alias.contains("\\") || alias.contains(":") || (alias.contains("/"))) {
            throw new IllegalArgumentException("nDepth alias may not contain the following characters: \\ : /");
        }

        String rawOutHost = config.getProperty("logManagementOutput");
        if (rawOutHost == null || rawOutHost.length() < 1) {
            return IFastCenter.NOP_DATA_HANDLER;
        }

        // 10101 is used when logManagementPort is not a valid number.
        int port = 10101;
        try {
            port = config.getPropertyInt("logManagementPort");
        } catch (NumberFormatException ignorable) {
            // assign default above
        }

        String header = getRawHeader(config);

        int proto = RawDataAbstract.protoStringToNumber("TCP");
        // On a manager the socket address is registered with the raw data server before the
        // handler is built.
        if (Contego.isManager()) {
            RawDataServer.getSocketAddress(rawOutHost, port, proto);
        }

        try {
            // A null definition is passed here; only proxies supply their own BuffBytesDefinition.
            RawDataHandler rdh = new RawDataHandler(alias, rawOutHost, port, proto, header, null);
            rdh.forReader = true;
            return rdh;
        } catch (Exception e) {
            Log.err(VERSION, MODULE, RawDataHandler.class, new Object[]{"Raw data access creation failed ", e});
            throw new IllegalArgumentException("RawDataHandler creation failed. See log for original error.");
        }
    }

    /**
     * Raw data (InDepth) proxy handler, managers only.
     *
     * @param rawOutHost INTERNAL host name or IP address, compare equals when
     * creating or removing
     * @param port the port for connection
     * @param protoStr protocol name, see RawDataAbstract
     * @return RawDataHandler or null
     */
    public static RawDataHandler createInternalRawDataHandler(String rawOutHost, int port, String protoStr) {

        if (!Contego.isManager()) {
            throw new IllegalArgumentException("Not for use on an agent");
        }
        if (!InDepthConfigProps.inDepthEnabled()) {
            return null;
        }

        int proto = RawDataAbstract.protoStringToNumber(protoStr);

        // protoStringToNumber returns 0 for a name it does not recognise.
        if (proto == 0) {
            throw new IllegalArgumentException("Unknown protocol: " + protoStr);
        }

        RawDataServer.getSocketAddress(rawOutHost, port, proto);

        BuffBytesDefinition def = new BuffBytesDefinition();
        def.implementationName = "proxy" + protoStr + '-' + rawOutHost + '-' + port; // the queue name on disk
        SimplePropertyMap pm = InDepthConfigProps.getInDepthProperties();

        def.minMemAllocKB = pm.getPropertyInt("COM_minMemAllocKB", 1536);
        def.maxMemAllocKB = pm.getPropertyInt("COM_maxMemAllocKB", 10240);
        def.burstMemSizeKB = pm.getPropertyInt("COM_burstMemSizeKB", 512);
        def.debounceMemSizeKB = pm.getPropertyInt("COM_debounceMemSizeKB", 256);
        def.fileSizeKB = pm.getPropertyInt("COM_fileSizeKB", 256);
        def.minDiskFreeMB = pm.getPropertyInt("COM_minDiskFreeMB", 512);
        def.maxDiskAllocKB = pm.getPropertyLong("COM_maxDiskAllocKB", 51200L);
        def.blockWhenFull = pm.getPropertyBool("COM_blockWhenFull", false);
        def.maximizeHeadFilesToBuffer = pm.getPropertyBool("COM_maxHeadFilesToBuffer", false);
        def.skipQueueEarlyLoading = pm.getPropertyBool("skip_early_startup_queue_loading", false);
        // The system property "Queue" overrides the default queue root under the config directory.
        String location = System.getProperty("Queue", Contego.getConfigDir() + File.separator + "q");
        def.queueDirectory = location + File.separator + pm.getProperty("COM_InDepthDiskPath", "InDepth");
        def.fileNamePrefix = def.implementationName;
        def.fileNameSuffix = ".qi";

        // Status reporting is switched on only when ICStatusDirectory is non-blank; otherwise its
        // fields are explicitly zeroed.
        String statusDir = pm.getProperty("ICStatusDirectory", "").trim();
        if (statusDir.length() > 0) {
            def.statusDirectory = statusDir;
            def.statusInterval = pm.getPropertyInt("ICStatusInterval", 1000);
            def.statusLog = pm.getPropertyBool("ICStatusLog", false);
            Log.warning(VERSION, MODULE, RawDataHandler.class, "defaultComStatusDirectory=" + def.statusDirectory);
            Log.warning(VERSION, MODULE, RawDataHandler.class, "defaultComStatusInterval=" + def.statusInterval);
            Log.warning(VERSION, MODULE, RawDataHandler.class, "defaultComStatusLog=" + def.statusLog);
            def.statusActivated = true;
        } else {
            def.statusDirectory = null;
            def.statusInterval = 0;
            def.statusLog = false;
        }

        try {
            RawDataHandler rdh = new RawDataHandler("proxy", rawOutHost, port, proto, null, def);
            rdh.forReader = false;
            return rdh;
        } catch (Exception e) {
            Log.err(VERSION, MODULE, RawDataHandler.class, new Object[]{"Raw data access creation failed ", e});
            throw new IllegalArgumentException("RawDataHandler creation failed. See log for original error.");
        }
    }

    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------
    /**
     * Construct an instance.
     *
     * @param alias connection name, compare equals when creating or removing
     * @param host
     * @param port
     * @param proto see RawDataAbstract
     * @param header header bytes string (or null) to prepend each message
     * @param def BuffBytesSequence configuration
     */
    private RawDataHandler(String alias, String host, int port, int proto, String header, BuffBytesDefinition def) {
        this.alias = alias;
        this.host = host;
        this.port = port;
        this.proto = proto;

        // ISO-8859-1 maps every char to exactly one byte, which the length checks in send rely on.
        this.encoder = Charset.forName(ISO_8859_1).newEncoder().onUnmappableCharacter(CodingErrorAction.REPLACE);

        if (header != null) {
            byte[] headerByteArray;
            try {
                headerByteArray = header.getBytes(ISO_8859_1);
            } catch (UnsupportedEncodingException uee) {
                Log.err(VERSION, MODULE, RawDataHandler.class,
                        new Object[]{"header encoding error on \"" + header + '"', uee});
                // Fallback to the platform default charset, which may produce a different byte
                // length; headerLength is taken from the actual bytes either way.
                headerByteArray = header.getBytes();
            }

            this.headerBytes = headerByteArray;
            this.headerLength = headerBytes.length;
        } else {
            this.headerBytes = null;
            this.headerLength = 0;
        }

        byte[] eol;
        try {
            eol = "\n".getBytes(ISO_8859_1);
        } catch (UnsupportedEncodingException uee) {
            eol = "\n".getBytes();
        }
        this.endOfLine = eol;
        this.endOfLineLength = endOfLine.length;

        this.buffDef = def;
        // The storage provider is chosen by role: the server on a manager, the client on an agent.
        if (Contego.isManager()) {
            this.rawDataCenter = RawDataServer.getInstance();
        } else {
            this.rawDataCenter = RawDataClient.getInstance();
        }
    }

    // -------------------------------------------------------------------
    // Implements DataHandler
    // -------------------------------------------------------------------
    /**
     * Obtain a buffer writer for this connection from the raw data center and
     * register this handler with the log file.
     *
     * @param logfile for logging and administrative purposes, allowed to be
     * null when used by unit tests
     * @return true for success
     * @throws IllegalArgumentException
     * @throws java.io.IOException
     */
    @Override
    public boolean startReading(LogFile logfile) throws IllegalArgumentException, IOException {
        try {
            if (Log.test(this, 7)) {
                Log.debug(this, "startReading: " + alias);
            }
            // The storage is keyed by alias, host, port and protocol; isForReader selects reader
            // storage (true) or proxy storage (false).
            bbs = rawDataCenter.addReaderRawStorage(alias, host, port, proto, buffDef, this.isForReader(), this);
        } catch (IllegalArgumentException e) {
            Log.err(this, new Object[]{"startReading failure " + this.toString() + ' ', e});
            throw e;
        } catch (Exception e) {
            Log.err(this, new Object[]{"startReading failure " + this.toString() + ' ', e});
            throw new IllegalArgumentException("Raw data startReading failure: " + this.toString() + ' ' + e.getMessage());
        }
        // logfile may be null when called from unit tests, in which case no registration happens.
        if (logfile != null) {
            logfile.setDataHandler(this);
        }
        this.reading = true;
        sendVisibility();
        return true;
    }

    /**
     * Stop the reader and release its buffered byte storage.
     *
     * @return true for success
     */
    @Override
    public boolean stopReading() {
        if (Log.test(this, 7)) {
            Log.debug(this, "stopReading: " + alias);
        }
        // reading is cleared before the storage is removed, so the flag already reports stopped
        // while removal is in progress.
        this.reading = false;  // stop handle new writes, kept the reference
        retrieveVisibility();
        if (bbs != null) {
            if (Log.test(this, 7)) {
                Log.debug(this, "stopReading removing raw storage bbs");
            }
            rawDataCenter.removeReaderRawStorage(bbs, this);
            if (Log.test(this, 7)) {
                Log.debug(this, "stopReading finished removing raw storage bbs");
            }
            // bbs is set to null only after removeReaderRawStorage returns; a send still running
            // at that point may dereference null, and any exception is caught and logged there.
            bbs = null;   // and remove the reference
        }
        sendVisibility();
        return true;
    }

    /**
     * Re-register this handler with the log file.
     *
     * @param logfile to be restarted
     * @return true
     * @throws IllegalArgumentException
     */
    @Override
    public boolean softRestart(LogFile logfile) throws IllegalArgumentException {
        logfile.setDataHandler(this);
        return true;
    }

    /**
     * Write data (often decoded from LogEntry buffer) to a byte buffer queue.
     *
     * @param buffer in lower level type
     */
    @Override
    public void send(ByteBuffer buffer) {
        // Cleared first so every early return or exception leaves lastSendOK false; only a
        // completed put sets it true.
        sendSuccess = false;

        if (rawDataBufferingShutDown) {
            return;   // avoid unnecessary allocations
        }

        ByteBuffer bb = null;

        try {
            boolean added = false;
            // The header is counted in the length so header and payload land in the same buffer; a
            // message is never split across two buffers.
            int dataLength = headerLength + buffer.remaining();

            // Reading the volatile field first makes bbs, as set by startReading on another
            // thread, visible here.
            retrieveVisibility();
            // A null buffer means the storage refuses writes; the flag then makes every later send
            // return at once without touching bbs again.
            bb = bbs.beginWrite();
            if (bb == null) {
                rawDataBufferingShutDown = true;
                return;
            }
            try {
                if (dataLength <= bb.remaining()) {
                    if (headerBytes != null) {
                        bb.put(headerBytes);
                    }
                    bb.put(buffer);
                    added = true;
                }
            } finally {
                // endWrite runs even when the message did not fit, so the current buffer is always
                // released before asking for a new one.
                bbs.endWrite();
            }

            if (!added) {
                // Second and last attempt in a fresh buffer; if the message is still larger than
                // an empty buffer it is dropped and logged, and lastSendOK reports false.
                bb = bbs.beginWriteWithNewBuffer(bb);
                if (bb == null) {
                    rawDataBufferingShutDown = true;
                    return;
                }
                try {
                    if (dataLength <= bb.remaining()) {
                        if (headerBytes != null) {
                            bb.put(headerBytes);
                        }
                        bb.put(buffer);
                        added = true;
                    } else {
                        Log.err(this, "Data + header size " + dataLength + " exceeds BBS buffer size " + bb.remaining());
                    }
                } finally {
                    bbs.endWrite();
                }
            }
            sendSuccess = added;
        } catch (InterruptedException ie) {
            Log.debug(this, "Raw data to BBS write interrupted: " + ie.getMessage());
            // Restores the interrupt flag so the caller's thread still sees the interruption after
            // this method swallows the exception.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.err(this, new Object[]{"Raw data to BBS write error", e});
        }
    }

    /**
     * Write a character line, encoded as ISO-8859-1 and followed by an end of
     * line, into a byte buffer queue.
     *
     * @param lineChars the data line without extra lineEnd
     */
    @Override
    public void send(CharSequence lineChars) {
        sendSuccess = false;

        if (rawDataBufferingShutDown) {
            return;   // avoid unnecessary allocations
        }

        ByteBuffer bb = null;

        try {
            CharBuffer cb = CharBuffer.wrap(lineChars);
            boolean added = false;
            // Counts one byte per char, which holds because the encoder is ISO-8859-1, a
            // single-byte charset; e.g. header 20 + line 100 + newline 1 = 121 bytes.
            int dataLength = headerLength + cb.remaining() + this.endOfLineLength;

            retrieveVisibility();
            bb = bbs.beginWrite();
            if (bb == null) {
                rawDataBufferingShutDown = true;
                return;
            }
            try {
                if (dataLength <= bb.remaining()) {
                    if (headerBytes != null) {
                        bb.put(headerBytes);
                    }
                    // Passing true marks the end of input, so the encoder does not hold back
                    // characters for a later call.
                    encoder.encode(cb, bb, true);
                    bb.put(this.endOfLine);
                    added = true;
                }
            } finally {
                bbs.endWrite();
            }

            if (!added) {
                bb = bbs.beginWriteWithNewBuffer(bb);
                if (bb == null) {
                    rawDataBufferingShutDown = true;
                    return;
                }
                try {
                    if (dataLength <= bb.remaining()) {
                        if (headerBytes != null) {
                            bb.put(headerBytes);
                        }
                        // cb was not consumed by the failed first attempt, because nothing was
                        // encoded unless the whole line fit, so the same CharBuffer is encoded
                        // again here.
                        encoder.encode(cb, bb, true);
                        bb.put(this.endOfLine);
                        added = true;
                    } else {
                        Log.err(this, "Data size " + dataLength + " exceeds BBS buffer size " + bb.remaining());
                    }
                } finally {
                    bbs.endWrite();
                }
            }
            sendSuccess = added;
        } catch (InterruptedException ie) {
            Log.debug(this, "Raw data to BBS write interrupted: " + ie.getMessage());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.err(this, new Object[]{"Raw data to BBS write error", e});
        }
    }

    @Override
    public boolean lastSendOK() {
        return sendSuccess;
    }

    // -------------------------------------------------------------------
    // Own methods
    // -------------------------------------------------------------------
    /**
     * @return true while reading
     */
    public boolean isReading() {
        return reading;
    }

    /**
     * @return true when created for a reader, false for a proxy
     */
    public boolean isForReader() {
        return this.forReader;
    }

    /**
     * @return the buffered byte storage for writing
     */
    public BuffBytesOneReaderOneWriter getBBS() {
        return bbs;
    }

    /**
     * Construct the header string for activated log files
     *
     * @param config simpleConfig
     * @return header string taken from configuration
     */
    private static String getRawHeader(PropertyMap config) {
        String id = config.requireProperty("toolId");
        String type = config.getProperty("toolType", "other");
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        String node;
        if (comNodeInfo != null) {
            node = comNodeInfo.getMyName();
        } else {
            // Without node info the local host name identifies the node.
            node = RawDataAbstract.getLocalHost();
        }
        // Produces the form |node;toolId;toolType|, e.g. "|host1;42;other|".
        return '|' + node + ';' + id + ';' + type + '|';
    }

    /**
     * @return an informative string of the current parameters
     */
    @Override
    public String toString() {
        return String.format("alias=%s host=%s port=%d proto=%d",
                             alias, host, port, proto);
    }

    /**
     * Call this method from calling thread to ensure thread state variables
     * visibility to other threads
     */
    private void sendVisibility() {
        // A write of the volatile field; earlier writes by this thread, such as bbs and reading,
        // become visible to a thread that later reads it.
        threadStateVariableVisibility = 1;
    }

    /**
     * Call this method from calling thread to increase the visibility of all
     * other threads state variables
     */
    private void retrieveVisibility() {
        // A read of the volatile field; writes made before the last sendVisibility on another
        // thread become visible after this read.
        int x = threadStateVariableVisibility;
    }
}// end RawDataHandler

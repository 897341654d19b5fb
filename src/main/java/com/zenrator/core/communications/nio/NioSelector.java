/*
 * Drives one NIO selector for many socket connections: the selector thread only selects and
 * changes interest ops, and readiness work runs on two single-thread executors, one for reads and
 * one for writes. A readable key has OP_READ cleared, and a ReadTask walks the connection's
 * InputPending through a framing state machine: a 4-byte version, an 8-byte header of two ints,
 * then a 4-byte length and data for each buffer. Finished messages are pushed onto the read queue.
 * A writable key drains OutputPending buffers to the channel. Workers never touch interest ops;
 * they queue keys and wake the selector, which applies the changes at the start of the next pass.
 */
package com.zenrator.core.communications.nio;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.DecryptQueueMessage;
import com.zenrator.core.communications.nio.connectiondata.EncryptQueueMessage;
import com.zenrator.core.communications.nio.connectiondata.EncryptionPending;
import com.zenrator.core.communications.nio.connectiondata.InputPending;
import com.zenrator.core.communications.nio.connectiondata.OutputPending;
import com.zenrator.core.communications.nio.util.ByteBufferPool;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 * Subclasses supply connection setup, accepting, sending, closing and naming. The setters for
 * connections, queues, buffer pool and SSL context must be called before the selector loop or any
 * send runs, because the shared code uses those fields without null checks.
 */
public abstract class NioSelector implements CvsVersionInterface, ReportInfo {

    /**
     * Prefixes logged with the connection key to show which read state a step was in;
     * getReadStateMessage maps each InputPending state to one of them.
     */
    private static final String NIO_READ_CASE_READING = "nio read case: READING: ";
    private static final String NIO_READ_CASE_GETTING_LENGTH = "nio read case: GETTING_LENGTH: ";
    private static final String NIO_READ_CASE_START_GETTING_LENGTH = "nio read case: START_GETTING_LENGTH: ";
    private static final String NIO_READ_CASE_GETTING_HEADER = "nio read case: GETTING_HEADER: ";
    private static final String NIO_READ_CASE_READY = "nio read case: READY: ";
    private static final String NIO_READ_CASE_UNKNOWN = "nio read case: UNKNOWN";
    private static final String NIO_START_GETTING_HEADER = "nio read case: START GETTING HEADER";
    private static final String NIO_START_GETTING_VERSION = "nio read case: START GETTING VERSION";
    private static final String NIO_GETTING_VERSION = "nio read case: GETTING VERSION";

    /**
     * Never assigned in this class, so a subclass must open it before acceptConnections or
     * getSelectionKey use it; countKeys is the only method that tolerates null.
     */
    protected Selector _selector = null;
    protected Connections _connections = null;
    /**
     * Destination of every decoded message and every connection-ended notice, whatever their
     * priority; see enqueueMessage.
     */
    protected FifoQueue<DecryptQueueMessage> _readQueue = null;
    /**
     * Outgoing data waiting for encryption; setEncryptionPending sends priority 1 to
     * _writePriorityQueue and every other priority here.
     */
    protected FifoQueue<EncryptQueueMessage> _writeQueue = null;
    protected FifoQueue<EncryptQueueMessage> _writePriorityQueue = null;
    protected ByteBufferPool _bbPool = null;
    /**
     * Set by createEngine from _context, and left null if engine creation throws.
     */
    protected SSLEngine _sslEngine = null;
    /**
     * Used until setListeningPort is called.
     */
    protected static final int DEFAULT_PORT = 22222;
    protected int _listeningPort = DEFAULT_PORT;
    protected SSLContext _context = null;
    /**
     * setConnectingComplete changes _connected and _connecting together.
     */
    protected boolean _connected = false;
    protected boolean _connecting = false;
    // smac
    private final AtomicLong _dataSent = new AtomicLong(0);
    private final AtomicLong _dataReceived = new AtomicLong(0);
    /**
     * Number of tasks submitted but not yet started: it is incremented after each submit and
     * decremented first thing in run, and it is published as the queue size.
     */
    private final AtomicInteger _readQueueSize = new AtomicInteger(0);
    private final AtomicInteger _writeQueueSize = new AtomicInteger(0);
    /**
     * Kept so that unRegisterSmac removes the same publisher the constructor registered.
     */
    private final SmacPublisher _smacRef;
    /**
     * Keys whose OP_WRITE must be turned back on. addToOutputPending fills it from any thread, and
     * handleWriteableKeysForOps drains it on the selector thread, because interest changes are
     * applied only there.
     */
    private LinkedBlockingQueue<SelectionKey> _keyOpsWriteQueue =
            new LinkedBlockingQueue<SelectionKey>();
    /**
     * Keys whose read chain finished or failed; handleReadableKeysForOps re-adds OP_READ so the
     * selector reports them again.
     */
    private LinkedBlockingQueue<SelectionKey> _keyOpsReadQueue =
            new LinkedBlockingQueue<SelectionKey>();
    /**
     * Keys to cancel; handleCancelledKeysForOps cancels each one and runs endConnection.
     * queuesToSelector drains this queue first.
     */
    private LinkedBlockingQueue<SelectionKey> _keyCancelQueue =
            new LinkedBlockingQueue<SelectionKey>();
    /**
     * Each executor has a single thread, so at most one read step and one write step run at a time
     * across all connections, and steps for the same key never overlap.
     */
    private final ExecutorService _readableExecutor;
    private final ExecutorService _writeableExecutor;
    /**
     * Sleep handed to canSleep before resubmitting a ReadTask whose last step read no bytes in the
     * middle of a message.
     */
    private long _readPauseAmount = 10;
    /**
     * Outcomes of one ReadTask step: FAILED and DONE hand the key back to the selector for
     * OP_READ, CONTINUE resubmits at once, and PAUSE sleeps first and then resubmits.
     */
    private static final int READ_TASK_FAILED = -1;
    private static final int READ_TASK_DONE = 0;
    private static final int READ_TASK_CONTINUE = 1;
    private static final int READ_TASK_PAUSE = 2;
    /**
     * Outcomes of one state handler: FAILED on end of stream or an unknown version,
     * SUCCESS_WITH_DATA when the buffer position moved, and SUCCESS_NO_DATA when it did not.
     */
    private static final int READ_RESULT_FAILED = -1;
    private static final int READ_RESULT_SUCCESS_WITH_DATA = 0;
    private static final int READ_RESULT_SUCCESS_NO_DATA = 1;
    /**
     * Fixed sleep before resubmitting a WriteTask that wrote nothing while data was waiting.
     */
    private static final long WRITE_PAUSE_AMOUNT = 10;
    /**
     * WriteTask outcomes. Only PAUSE and CONTINUE resubmit, so after DONE or FAILED, OP_WRITE
     * stays cleared until addToOutputPending queues the key again.
     */
    private static final int WRITE_FAILED = -1;
    private static final int WRITE_DONE = 0;
    private static final int WRITE_CONTINUE = 1;
    private static final int WRITE_PAUSE = 2;

    /**
     * One read step for a key on the read executor. It reschedules itself instead of looping, so
     * reads for other connections interleave on the single thread.
     */
    private class ReadTask implements Runnable {

        private final SelectionKey key;

        public ReadTask(SelectionKey k) {
            key = k;
        }

        public void run() {
            // Pairs with the increment made after submit, so the counter only covers tasks still
            // waiting in the executor.
            _readQueueSize.decrementAndGet();
            // Volatile read paired with the sendVisibility call on the submitting thread, so plain
            // fields written before the submit are visible here.
            retrieveVisibility();
            // Stays CONTINUE if handleKeyRead throws, so the step is retried rather than dropped.
            int readResult = READ_TASK_CONTINUE;
            try {
                readResult = handleKeyRead(key);
            } catch (Exception e) {
                Log.err(NioSelector.this, e);
            }

            switch (readResult) {
                case READ_TASK_DONE:
                case READ_TASK_FAILED:
                    try {
                        // Finishing and failing both re-arm OP_READ through the selector thread.
                        // wakeup makes a blocked select return so that queuesToSelector applies
                        // the change. If put is interrupted, the key is not queued and OP_READ
                        // stays off for it.
                        _keyOpsReadQueue.put(key);
                        _selector.wakeup();
                    } catch (InterruptedException ie) {
                    }
                    break;
                case READ_TASK_PAUSE:
                    // PAUSE means nothing was read in the middle of a message, so the task waits
                    // before polling the channel again instead of spinning.
                    ZenraTorThread.canSleep(_readPauseAmount);
                //intentional fall through
                case READ_TASK_CONTINUE:
                    // Publishes state to the next task before submitting it.
                    sendVisibility();
                    _readableExecutor.submit(new ReadTask(key));
                    _readQueueSize.incrementAndGet();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One write step for a key on the write executor; it resubmits itself while data remains
     * queued.
     */
    private class WriteTask implements Runnable {

        private final SelectionKey key;

        public WriteTask(SelectionKey k) {
            key = k;
        }

        public void run() {
            _writeQueueSize.decrementAndGet();
            retrieveVisibility();
            // If handleKeyWrite throws, the result stays CONTINUE and the write is retried.
            int writeResult = WRITE_CONTINUE;
            try {
                writeResult = handleKeyWrite(key);
            } catch (Exception e) {
                Log.err(NioSelector.this, e);
            }

            // DONE and FAILED end the chain without re-arming OP_WRITE.
            switch (writeResult) {
                case WRITE_PAUSE:
                    ZenraTorThread.canSleep(WRITE_PAUSE_AMOUNT);
                //intentional fall through
                case WRITE_CONTINUE:
                    sendVisibility();
                    _writeableExecutor.submit(new WriteTask(key));
                    _writeQueueSize.incrementAndGet();
                    break;
                default:
                    break;
            }
        }
    }
    public final static CvsInfo VERSION = new CvsInfo("$Id: NioSelector.java 23873 2011-03-14 18:40:48Z builder $");

    @Override
    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return "NioSelector";
    }
    /**
     * Volatile field written by sendVisibility and read by retrieveVisibility. Its value is never
     * used; only the happens-before edge between the volatile write and the later read matters,
     * linking the thread that hands off a key and the thread that picks it up.
     */
    @SuppressWarnings("unused")
    private volatile int threadStateVariableVisibility;

    protected abstract boolean initiateConnection();

    protected abstract void handleAccept(SelectionKey key);

    public abstract int getListeningPort();

    /**
     * Subclass path for outgoing bytes. The public overloads pass a priority and a flag for
     * handshake data; setEncryptionPending takes the same pair and uses the flag to drop data when
     * the write queue is full.
     */
    protected abstract boolean send(ConnectionsKey key, byte[] b, int priority, boolean handshakeData);

    /**
     * Passed to SSLEngine.setUseClientMode in createEngine.
     */
    protected abstract boolean isClientMode();

    /**
     * @param reason the reason for the close 
     */
    public abstract void close(String reason);

    public abstract String getLocalName();

    public abstract String getLocalAddress();

    public abstract String getRemoteName(ConnectionsKey key);

    public abstract String getRemoteAddress(ConnectionsKey key);

    /**
     * Called wherever a connection must be torn down: read failure, write error, missing channel,
     * cancelKey and closed channels during interest changes. The subclass decides what cancelling
     * means.
     */
    public abstract void reportCancelledKey(ConnectionsKey key, String reason);

    /**
     * Registers the status publisher and creates both executors; the setters must still be called
     * before the selector is used.
     */
    protected NioSelector() {
        _smacRef = new SmacPublisher() {

            public void getSmacInfo(SmacResponse smacres) {
                // Reads the atomics on demand, so each response carries the counter values at the
                // time of the request.
                smacres.setInt(0, _readQueueSize.get()).setInt(1, _writeQueueSize.get());
                smacres.setLong(0, _dataReceived.get()).setLong(1, _dataSent.get());
            }
        };
        // The names string lists the four values in the same order getSmacInfo sets them: the two
        // queue sizes, then received bytes and sent bytes.
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef, new SmacSchema(new int[]{2, 2, 0}, "read-queue-size:write-queue-size:received-data-bytes:sent-data-bytes"), "<NioSelector>");
        // Each executor owns a single thread made by a factory named for reads or for writes.
        _readableExecutor = Executors.newSingleThreadExecutor(ThreadCenter.getInstance().getThreadFactory("NioReads"));
        _writeableExecutor = Executors.newSingleThreadExecutor(ThreadCenter.getInstance().getThreadFactory("NioWrites"));
        if (Contego.isManager()) {
            _readPauseAmount = 10;
        } else {
            _readPauseAmount = 10;
        }
    }

    /**
     * Must be set before any key is handled, because every read, write and key lookup goes through
     * it.
     */
    public void setConnections(Connections connections) {
        _connections = connections;
    }

    /**
     * Receives the messages built by enqueueMessage.
     */
    public void setReadQueue(FifoQueue<DecryptQueueMessage> readQueue) {
        _readQueue = readQueue;
    }

    public void setWriteQueue(FifoQueue<EncryptQueueMessage> writeQueue) {
        _writeQueue = writeQueue;
    }
    
    public void setWritePriorityQueue(FifoQueue<EncryptQueueMessage> writePriorityQueue) {
        _writePriorityQueue = writePriorityQueue;
    }

    public void setListeningPort(int port) {
        _listeningPort = port;
    }

    public void setContext(SSLContext context) {
        _context = context;
    }

    public void setByteBufferPool(ByteBufferPool bbPool) {
        _bbPool = bbPool;
    }

    public boolean isConnected() {
        return _connected;
    }
    
    public boolean isConnecting() {
        return _connecting;
    }

    /**
     * Marks the connection attempt finished: _connected is set and _connecting cleared.
     */
    public void setConnectingComplete() {
        _connected = true;
        _connecting = false;
    }

    /**
     * Sends ordinary data at the caller's priority with the handshake flag off.
     */
    public boolean send(ConnectionsKey key, byte[] b, int priority) {
        return send(key, b, priority, false);
    }

    /**
     * Handshake bytes always go at priority 2 with the handshake flag set.
     */
    public boolean sendHandshakeData(ConnectionsKey key, byte[] b) {
        return send(key, b, 2, true);
    }
    

    /**
     * One selector pass. It applies queued cancellations and interest changes, blocks in select
     * until a key is ready or wakeup is called, then dispatches each selected key.
     */
    protected void acceptConnections() {
        // Runs before select so that keys handed back by workers are registered for the coming
        // wait; otherwise a re-armed key would only be seen after some other wakeup.
        queuesToSelector();
        int numSelectorKeys = 0;
        try {
            numSelectorKeys = _selector.select();
            if (Log.test(this, 11)) {
                Log._B_event_debug(this, "Nio Selector woke up.  keys = ", String.valueOf(numSelectorKeys));
            }
        } catch (IOException ioe) {
            // On a select failure numSelectorKeys stays 0, and the pass ends without touching any
            // key.
            handleException(ioe);
        }
        if (numSelectorKeys > 0) {
            Set keys = null;
            try {
                keys = _selector.selectedKeys();

            } catch (ClosedSelectorException cse) {
                // A closed selector ends the whole communicator through close.
                handleException(cse);
                cancelAllKeys("Canceling all keys: ClosedSelectorException");
            }
            if (keys != null) {
                Iterator it = keys.iterator();
                while (it.hasNext()) {
                    SelectionKey key = (SelectionKey) it.next();
                    // The selector adds keys to this set but never removes them, so without this
                    // removal each key would stay selected on later passes.
                    it.remove();
                    if (key != null) {
                        try {
                            handleKey(key);
                        } catch (CancelledKeyException ex) {
                            // A key cancelled between select and handling is only logged, not
                            // reported as cancelled.
                            if (Log.test(this, 7)) {
                                Log._7_debug(this, "Caught a cancelled nio selector key: ", String.valueOf(_connections.getName((ConnectionsKey) key.attachment())));
                            }
                            if (Log.test(this, 11)) {
                                Log._B_event_debug(this, ex);
                            }
                        } catch (IOException ioe) {
                            if (Log.test(this, 7)) {
                                Log._7_debug(this, "IOException during selection: ", ioe.getMessage());
                            }
                            if (Log.test(this, 11)) {
                                Log._B_event_debug(this, ioe);
                            }
                            // Other failures report the connection as cancelled through the key's
                            // attachment.
                            cancelKey(key, "IOException while accepting a connection: " + ioe);
                        } catch (Exception e) {
                            if (Log.test(this, 7)) {
                                Log._7_debug(this, "Exception during selection: ", e.getMessage());
                            }
                            if (Log.test(this, 11)) {
                                Log._B_event_debug(this, e);
                            }
                            cancelKey(key, "Exception: while accepting a connection: " + e);
                        }

                    } else {                    // key is null!
                        Log._3_err(this, "Selected key is null.");
                    }
                }
            }
        }
    }

    /**
     * Dispatches one ready key. A connectable key is only logged, and nothing else is checked for
     * it in this pass. Read and write readiness are handled independently, so one key can start
     * both a ReadTask and a WriteTask.
     */
    private void handleKey(SelectionKey key) throws CancelledKeyException, IOException {
        if (key.isValid()) {
            if (key.isConnectable()) {
                if (Log.test(this, 11)) {
                    Log._B_event_debug(this, "Key is Connectable");
                }
                return;
            }

            if (key.isAcceptable()) {
                if (Log.test(this, 9)) {
                    Log._9_task_debug(this, "A new connection attempt from a client has been detected.");
                }
                handleAccept(key);
            }

            if (key.isReadable()) {
                if (Log.test(this, 11)) {
                    Log._B_event_debug(this, "Key is Readable");
                }
                if (Log.test(this, 8)) {
                    Log._8_mode_debug(this, new String[]{"Removing key for read: " + (ConnectionsKey) key.attachment()});
                }
                // OP_READ is cleared before the hand-off so the selector does not report this key
                // again while its read chain is active; ReadTask re-arms it through
                // _keyOpsReadQueue. The interest set is changed directly here because this code
                // runs on the selector thread.
                key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
                // Volatile write before submit, so the worker's retrieveVisibility sees state
                // written here.
                sendVisibility();
                _readableExecutor.submit(new ReadTask(key));
                _readQueueSize.incrementAndGet();
            }
            if (key.isWritable()) {
                if (Log.test(this, 11)) {
                    Log._B_event_debug(this, "Key is Writable");
                }
                if (Log.test(this, 8)) {
                    Log._8_mode_debug(this, new String[]{"Removing key for write: " + (ConnectionsKey) key.attachment()});
                }
                // The same hand-off for writing: OP_WRITE stays off until addToOutputPending
                // queues the key again.
                key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
                sendVisibility();
                _writeableExecutor.submit(new WriteTask(key));
                _writeQueueSize.incrementAndGet();

            }
        }

    }

    /**
     * Tears down the read side of one connection at most once. The CANCELLED check and set happen
     * under the InputPending lock, so a second caller returns early. The method then tells the
     * output side, queues a connection-ended notice for the reader, and queues the selection key
     * for cancellation on the selector thread.
     */
    private void endConnection(ConnectionsKey key) {
        InputPending ip = _connections.getInputPending(key);
        // Without an InputPending there is nothing to mark as cancelled.
        if (ip == null) {
            return;
        }
        synchronized (ip) {
            if (ip.getState() == InputPending.CANCELLED) {
                return;
            }
            ip.setState(InputPending.CANCELLED);
        }
        OutputPending op = _connections.getOutputPending(key);
        if (op != null) {
            op.connectionEnding();
        }
        ConnectionEndedObject conend = _connections.getConnectionsEndedObject(key);
        if (Log.test(this, 7)) {
            Log.debug(this, "handleKeyRead found a non-null conend for ", getRemoteAddress(key));
        }
        // a pending input in the ended state carries the connection-ended id to the read queue
        InputPending conendip = new InputPending(key);
        conendip.setState(InputPending.CONNECTION_ENDING);
        // enqueueMessage copies this length into the message's buffer count when the state is
        // CONNECTION_ENDING.
        conendip.setLength(conend.getId());
        enqueueMessage(conendip);
        SelectionKey sk = getSelectionKey(key);
        // Only valid keys are queued. handleCancelledKeysForOps calls endConnection again after
        // cancelling, and that call returns early because the state is now CANCELLED.
        if (sk != null && sk.isValid()) {
            _keyCancelQueue.add(sk);
        }
    }

    /**
     * Runs one step of the per-connection read state machine and maps its outcome to a ReadTask
     * result. Each state reads whatever the channel holds into the buffer for its stage and moves
     * on when that buffer fills, so a message that arrives in many small reads is assembled over
     * many steps.
     */
    protected int handleKeyRead(SelectionKey selectionKey) {
        ConnectionsKey key = (ConnectionsKey) selectionKey.attachment();
        InputPending ip = _connections.getInputPending(key);
        SocketChannel channel = _connections.getSocketChannel(key);
        ConnectionEndedObject conend = _connections.getConnectionsEndedObject(key);
        // An ended connection is torn down before any read is attempted.
        if (conend != null) {
            endConnection(key);
            return READ_TASK_DONE;
        }
        // With no InputPending the step returns DONE, which re-arms OP_READ.
        if (ip == null) {
            return READ_TASK_DONE;
        }
        try {
            int readResult = READ_RESULT_FAILED;
            int state;
            // Takes a snapshot of the state under the lock; the handlers update it under the same
            // lock.
            synchronized (ip) {
                state = ip.getState();
            }
            switch (state) {
                // CANCELLED reads nothing, and reporting data makes the task resubmit at once.
                case InputPending.CANCELLED:
                    Log._A_message_debug(this, getReadStateMessage(InputPending.CANCELLED), String.valueOf(ip.getKey()));
                    readResult = READ_RESULT_SUCCESS_WITH_DATA;
                    break;
                case InputPending.READY:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.READY), String.valueOf(ip.getKey()));
                    }
                    // READY starts a new message by reading its version int.
                    readResult = caseStartGettingVersion(ip, channel);
                    synchronized (ip) {
                        // Only an idle connection with nothing to read goes back to the selector.
                        // If the state moved on, a message has begun, and the task keeps polling
                        // instead.
                        if (readResult == READ_RESULT_SUCCESS_NO_DATA && ip.getState() == InputPending.READY) {
                            return READ_TASK_DONE;
                        }
                    }
                    break;
                case InputPending.START_GETTING_HEADER:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.START_GETTING_HEADER), String.valueOf(ip.getKey()));
                    }
                    readResult = caseStartGettingHeader(ip, channel);
                    break;
                case InputPending.GETTING_HEADER:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.GETTING_HEADER), String.valueOf(ip.getKey()));
                    }
                    readResult = caseGettingHeader(ip, channel);
                    break;
                case InputPending.START_GETTING_LENGTH:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.START_GETTING_LENGTH), String.valueOf(ip.getKey()));
                    }
                    readResult = caseStartGettingLength(ip, channel);
                    break;
                case InputPending.GETTING_LENGTH:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.GETTING_LENGTH), String.valueOf(ip.getKey()));
                    }
                    readResult = caseGettingLength(ip, channel);
                    break;
                case InputPending.READING:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.READING), String.valueOf(ip.getKey()));
                    }
                    readResult = caseReading(ip, channel);
                    break;
                case InputPending.GETTING_VERSION:
                    if (Log.test(this, 10)) {
                        Log._A_message_debug(this, getReadStateMessage(InputPending.GETTING_VERSION), String.valueOf(ip.getKey()));
                    }
                    readResult = caseGettingVersion(ip, channel);
                    break;
                default:
                    // An unknown state counts as no data, so the task pauses and retries.
                    readResult = READ_RESULT_SUCCESS_NO_DATA;
                    Log._4_warning(this, "Unknown Read state: ", String.valueOf(ip.getState()), " for connection: ", getRemoteAddress(key));
            }

            // NO_DATA in the middle of a message maps to PAUSE: the worker sleeps and polls again
            // rather than returning the key to the selector.
            switch (readResult) {
                case READ_RESULT_FAILED:
                    Log._4_warning(this, "Could not read from connection '", getRemoteAddress(key), "' during read state: ", getReadStateMessage(ip.getState()), String.valueOf(ip.getKey()));
                    // A failed read reports the connection cancelled; ReadTask still queues the
                    // key for OP_READ.
                    reportCancelledKey(key, "Could not read from connection during read state");
                    return READ_TASK_FAILED;
                case READ_RESULT_SUCCESS_WITH_DATA:
                    return READ_TASK_CONTINUE;
                default:
                    return READ_TASK_PAUSE;
            }
        } catch (CancelledKeyException ex) {
            if (Log.test(this, 7)) {
                Log._7_debug(this, "Caught a cancelled nio selector key: ", key.toString());
            }
            if (Log.test(this, 11)) {
                Log._B_event_debug(this, ex);
            }
        } catch (IOException ioe) {
            if (Log.test(this, 7)) {
                Log._7_debug(this, "IOException during read: ", ioe.getMessage());
            }
            if (Log.test(this, 11)) {
                Log._B_event_debug(this, ioe);
            }
            // IOException and every other exception report cancellation through the key's
            // attachment and then fall through to FAILED.
            cancelKey(selectionKey, "IOException while reading from key: " + key + " " + ioe);
        } catch (Exception e) {
            if (Log.test(this, 7)) {
                Log._7_debug(this, "Exception during read: ", e.getMessage());
            }
            if (Log.test(this, 11)) {
                Log._B_event_debug(this, e);
            }
            cancelKey(selectionKey, "IOException while reading from key: " + key + " " + e);
        }
        return READ_TASK_FAILED;
    }

    /**
     * States without a case here, CANCELLED among them, give the unknown text.
     */
    private String getReadStateMessage(int state) {
        switch (state) {
            case InputPending.READY:
                return NIO_READ_CASE_READY;
            case InputPending.START_GETTING_HEADER:
                return NIO_START_GETTING_HEADER;
            case InputPending.GETTING_HEADER:
                return NIO_READ_CASE_GETTING_HEADER;
            case InputPending.START_GETTING_LENGTH:
                return NIO_READ_CASE_START_GETTING_LENGTH;
            case InputPending.GETTING_LENGTH:
                return NIO_READ_CASE_GETTING_LENGTH;
            case InputPending.READING:
                return NIO_READ_CASE_READING;
            case InputPending.START_GETTING_VERSION:
                return NIO_START_GETTING_VERSION;
            case InputPending.GETTING_VERSION:
                return NIO_GETTING_VERSION;
            default:
                return NIO_READ_CASE_UNKNOWN;
        }
    }

    /**
     * Handles READY by reading up to the 4-byte version and deciding the message type. A value of
     * 0 means a message with no header, which is enqueued at once. A value of -1 marks a priority
     * message and moves to the header. Any other positive value marks a legacy message whose 4
     * bytes are really the first header int. Any other negative value fails the read.
     */
    private int caseStartGettingVersion(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        final ByteBuffer version = ip.getVersionBuffer(true);
        // Position before reading, compared afterwards to tell whether any bytes arrived.
        final int pos = version.position();
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: version.limit: ", String.valueOf(version.limit()), "    version.position: ", String.valueOf(version.position()));
        }
        if (readFromSocket(channel, version)) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "after: version.limit: ", String.valueOf(version.limit()), "    version.position: ", String.valueOf(version.position()));
            }
            if (pos != version.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            // If nothing was read, the state stays READY.
            if (version.position() != 0) {
                // All four bytes arrived in this step; a partial int is finished in
                // GETTING_VERSION.
                if ((version.position() == version.limit()) && version.position() == 4) {
                    version.flip();
                    int i = version.getInt();
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "message version: ", String.valueOf(i));
                    }
                    // The state is left READY as it was on entry. enqueueMessage queues nothing if
                    // removeAllData returns null.
                    if (i == 0) {
                        ip.setVersion(1);
                        enqueueMessage(ip);
                    } else if (i > 0) {
                        ip.setVersion(1);
                        if (Log.test(this, 9)) {
                            Log.task_debug(this, "Received a legacy message version: 1");
                        }
                        synchronized (ip) {
                            ip.setState(InputPending.START_GETTING_HEADER);
                        }
                    } else {
                        switch (i) {
                            // A version of -1 selects priority 1 in enqueueMessage.
                            case -1:
                                ip.setVersion(-1);
                                if (Log.test(this, 9)) {
                                    Log.task_debug(this, "Received a priority message version: " + i);
                                }
                                synchronized (ip) {
                                    ip.setState(InputPending.START_GETTING_HEADER);
                                }
                                break;
                            default:
                                // Any other negative value fails the read, and handleKeyRead then
                                // reports the connection cancelled.
                                readResult = READ_RESULT_FAILED;
                                Log.err(this, getReadStateMessage(InputPending.START_GETTING_VERSION), "Unknown message version: ", String.valueOf(i));

                        }
                    }
                } else {
                    // With 1 to 3 bytes so far, the next step continues in GETTING_VERSION with
                    // the same buffer.
                    synchronized (ip) {
                        ip.setState(InputPending.GETTING_VERSION);
                    }
                }
            }
        }
        return readResult;
    }

    /**
     * Finishes a version int begun in READY, using the buffer without resetting it, and decodes it
     * the same way caseStartGettingVersion does. Here the 0 case also sets READY explicitly.
     */
    private int caseGettingVersion(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        final ByteBuffer completeVersion = ip.getVersionBuffer(false);
        final int pos = completeVersion.position();
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: version.limit: ", String.valueOf(completeVersion.limit()), "    version.position: ", String.valueOf(completeVersion.position()));
        }
        if (readFromSocket(channel, completeVersion)) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "before: version.limit: ", String.valueOf(completeVersion.limit()), "    version.position: ", String.valueOf(completeVersion.position()));
            }
            if (pos != completeVersion.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if (completeVersion.position() == completeVersion.limit()) {
                // A full buffer of any size other than 4 is cleared, and the state returns to
                // READY to start over.
                if (completeVersion.position() == 4) { // length of int
                    completeVersion.flip();
                    int i = completeVersion.getInt();
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "message version: ", String.valueOf(i));
                    }
                    if (i == 0) {
                        ip.setVersion(1);
                        enqueueMessage(ip);
                        synchronized (ip) {
                            ip.setState(InputPending.READY);
                        }
                    } else if (i > 0) {
                        ip.setVersion(1);
                        if (Log.test(this, 9)) {
                            Log.task_debug(this, "Received a legacy message version: 1");
                        }
                        synchronized (ip) {
                            ip.setState(InputPending.START_GETTING_HEADER);
                        }
                    } else {
                        switch (i) {
                            case -1:
                                ip.setVersion(-1);
                                if (Log.test(this, 9)) {
                                    Log.task_debug(this, "Received a priority message version: " + i);
                                }
                                synchronized (ip) {
                                    ip.setState(InputPending.START_GETTING_HEADER);
                                }
                                break;
                            default:
                                readResult = READ_RESULT_FAILED;
                                Log.err(this, getReadStateMessage(InputPending.GETTING_VERSION), "Unknown message version: ", String.valueOf(i));

                        }
                    }
                } else {
                    Log.err(this, "Version buffer of incorrect size: " + completeVersion);
                    completeVersion.clear();
                    synchronized (ip) {
                        ip.setState(InputPending.READY);
                    }
                }
            }
        }
        return readResult;
    }

    /**
     * Fills the current data buffer. When the buffer is full, bufferComplete marks it done. If
     * ip.isReadComplete reports more buffers are due, the state goes back to reading a length;
     * otherwise the message is enqueued and the connection returns to READY.
     */
    private int caseReading(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        ByteBuffer bb = ip.getData();
        int pos = bb.position();
        if (readFromSocket(channel, bb)) {
            if (pos != bb.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if (bb.position() == bb.limit()) {
                ip.bufferComplete();
                if (ip.isReadComplete()) {
                    enqueueMessage(ip);
                    synchronized (ip) {
                        ip.setState(InputPending.READY);
                    }
                } else {
                    // read the length of another buffer
                    synchronized (ip) {
                        ip.setState(InputPending.START_GETTING_LENGTH);
                    }
                }
            }
        }
        return readResult;
    }

    /**
     * Continues a length int begun in START_GETTING_LENGTH, in the same buffer without resetting
     * it.
     */
    private int caseGettingLength(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        ByteBuffer completeLength = ip.getLengthBuffer(false);
        final int pos = completeLength.position();
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: length.limit: ", String.valueOf(completeLength.limit()), "    length.position: ", String.valueOf(completeLength.position()));
        }
        boolean readsuccess = readFromSocket(channel, completeLength);
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "after: length.limit: ", String.valueOf(completeLength.limit()), "    length.position: ", String.valueOf(completeLength.position()), " readsuccess: ", Boolean.toString(readsuccess));
        }
        if (readsuccess) {
            if (pos != completeLength.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if (completeLength.position() == completeLength.limit()) {
                if (completeLength.position() == 4) { // length of int
                    completeLength.flip();
                    // Example: bytes 00 00 01 00 give i = 256, which is passed to setLength before
                    // READING. A value of 0 enqueues the message without reading data.
                    int i = completeLength.getInt();
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "message length: ", String.valueOf(i));
                    }
                    if (i == 0) {
                        // no data when length of zero
                        enqueueMessage(ip);
                        synchronized (ip) {
                            ip.setState(InputPending.READY);
                        }
                    } else {
                        ip.setLength(i);
                        // read the data
                        synchronized (ip) {
                            ip.setState(InputPending.READING);
                        }
                    }
                } else {
                    // A full buffer that is not 4 bytes long is cleared, and the message restarts
                    // at READY.
                    completeLength.clear();
                    synchronized (ip) {
                        ip.setState(InputPending.READY);
                    }
                }
            }
        }
        return readResult;
    }

    /**
     * Starts the 4-byte length that precedes each data buffer, resetting the length buffer through
     * getLengthBuffer(true). If fewer than 4 bytes arrive, even none, the state moves to
     * GETTING_LENGTH and the next step continues in the same buffer.
     */
    private int caseStartGettingLength(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        final ByteBuffer length = ip.getLengthBuffer(true);
        final int pos = length.position();
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: length.limit: ", String.valueOf(length.limit()), "    length.position: ", String.valueOf(length.position()));
        }
        if (readFromSocket(channel, length)) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "after: length.limit: ", String.valueOf(length.limit()), "    length.position: ", String.valueOf(length.position()));
            }
            if (pos != length.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if ((length.position() == length.limit() && length.position() == 4)) { // length of int
                length.flip();
                int i = length.getInt();
                if (Log.test(this, 14)) {
                    Log._E_branch_debug(this, "message length: ", String.valueOf(i));
                }
                if (i == 0) {
                    // no data when length of zero
                    enqueueMessage(ip);
                    synchronized (ip) {
                        ip.setState(InputPending.READY);
                    }
                } else {
                    ip.setLength(i);
                    // read the data
                    synchronized (ip) {
                        ip.setState(InputPending.READING);
                    }
                }
            } else {
                synchronized (ip) {
                    ip.setState(InputPending.GETTING_LENGTH);
                }
            }
        }
        return readResult;
    }

    /**
     * Continues the 8-byte header. The first int is the transmission buffer count and the second
     * the message buffer count; both go to ip before the state moves to START_GETTING_LENGTH. A
     * full buffer of any other size is cleared and the state reset to READY.
     */
    private int caseGettingHeader(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        final ByteBuffer header = ip.getHeaderBuffer(false);
        final int pos = header.position();
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: header.limit: ", String.valueOf(header.limit()), "    header.position: ", String.valueOf(header.position()));
        }
        if (readFromSocket(channel, header)) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "before: header.limit: ", String.valueOf(header.limit()), "    header.position: ", String.valueOf(header.position()));
            }
            if (pos != header.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if (header.position() == header.limit()) {
                //header complete
                if (header.position() == 8) { // two ints
                    header.flip();
                    int i = header.getInt();
                    ip.setTransmissionBuffers(i);
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "transmission buffers: ", String.valueOf(i));
                    }
                    i = header.getInt();
                    ip.setMessageBuffers(i);
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "message buffers: ", String.valueOf(i));
                    }
                    synchronized (ip) {
                        ip.setState(InputPending.START_GETTING_LENGTH);
                    }
                } else {
                    header.clear();
                    synchronized (ip) {
                        ip.setState(InputPending.READY);
                    }
                }
            }
        }
        return readResult;
    }

    /**
     * Starts the 8-byte header. For legacy version 1, the version buffer is rewound and its int
     * written into the header first, so only 4 more bytes are needed. Because pos is taken before
     * that put, a version 1 step always counts as having data, even if the socket read returned 0.
     */
    private int caseStartGettingHeader(InputPending ip, SocketChannel channel)
            throws IOException {
        int readResult = READ_RESULT_FAILED;
        final ByteBuffer header = ip.getHeaderBuffer(true);
        final int pos = header.position();
        if (ip.getVersion() == 1) {
            ip.getVersionBuffer(false).rewind();
            header.putInt(ip.getVersionBuffer(false).getInt());
        }
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "before: header.limit: ", String.valueOf(header.limit()), "    header.position: ", String.valueOf(header.position()));
        }
        if (readFromSocket(channel, header)) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "after: header.limit: ", String.valueOf(header.limit()), "    header.position: ", String.valueOf(header.position()));
            }
            if (pos != header.position()) {
                readResult = READ_RESULT_SUCCESS_WITH_DATA;
            } else {
                readResult = READ_RESULT_SUCCESS_NO_DATA;
            }
            if ((header.position() == header.limit() && header.position() == 8)) { // two ints
                header.flip();
                int i = header.getInt();
                ip.setTransmissionBuffers(i);
                if (Log.test(this, 14)) {
                    Log._E_branch_debug(this, "transmission buffers: ", String.valueOf(i));
                }
                i = header.getInt();
                ip.setMessageBuffers(i);
                if (Log.test(this, 14)) {
                    Log._E_branch_debug(this, "message buffers: ", String.valueOf(i));
                }
                synchronized (ip) {
                    ip.setState(InputPending.START_GETTING_LENGTH);
                }
            } else {
                synchronized (ip) {
                    ip.setState(InputPending.GETTING_HEADER);
                }
            }
        }
        return readResult;
    }

    /**
     * Wraps a finished InputPending in a DecryptQueueMessage. Version -1 gives priority 1 and
     * every other version gives priority 2. A CONNECTION_ENDING entry carries only its length as
     * the buffer count. Any other entry hands over all of ip's data through removeAllData, and
     * nothing is queued when that returns null.
     */
    private void enqueueMessage(InputPending ip) {
        int priority;
        switch (ip.getVersion()) {
            case -1:
                priority = 1;
                break;
            default:
                priority = 2;
        }
        final DecryptQueueMessage msg = new DecryptQueueMessage(ip.getKey(), priority);
        if (ip.getState() == InputPending.CONNECTION_ENDING) {
            msg.setNumMessageBuffers(ip.getLength());
        } else {
            final ByteBuffer[] bba = ip.removeAllData();
            if (bba != null) {
                msg.setData(bba);
                msg.setNumMessageBuffers(ip.getMessageBuffers());
            } else {
                return;
            }
        }
        // Every priority goes to _readQueue; the priority travels inside the message.
        switch (priority) {
            default:
                _readQueue.enqueue(msg);
                if (Log.test(this, 14)) {
                    Log._E_branch_debug(this, "Data pushed to _readQueue");
                }
        }
    }

    /**
     * Reads whatever the channel holds into bb. It returns true for any non-negative count,
     * including 0 when nothing was ready. It returns false only at end of stream (-1), which
     * callers turn into READ_RESULT_FAILED.
     */
    private boolean readFromSocket(SocketChannel channel, ByteBuffer bb)
            throws IOException {
        boolean retVal = false;
        final int amountRead = channel.read(bb);
        // end of stream is -1
        if (amountRead > -1) {
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "read: ", String.valueOf(amountRead));
            }
            retVal = true;
            _dataReceived.addAndGet(amountRead);
        } else {
            if (Log.test(this, 8)) {
                Log._8_mode_debug(this, "Connection to peer appears to be down");
            }
        }
        return retVal;
    }

    /**
     * Writes pending data of the connection to its socket channel.
     * Returns WRITE_DONE when nothing is left to write, WRITE_CONTINUE when more data is queued,
     * WRITE_PAUSE when nothing could be written and WRITE_FAILED on an IO error.
     */
    protected int handleKeyWrite(SelectionKey selectionKey) {
        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "WRITING!");
        }
        // Teardown is checked first, so nothing is written to an ended connection.
        final ConnectionsKey key = (ConnectionsKey) selectionKey.attachment();
        ConnectionEndedObject conend = _connections.getConnectionsEndedObject(key);
        if (conend != null) {
            endConnection(key);
            // connection is down
            return WRITE_DONE;
        }
        final OutputPending op = _connections.getOutputPending(key);
        if (op == null) {
            return WRITE_DONE;
        }
        // channel.write advances bb's position by the bytes written, so a buffer kept after a
        // partial write resumes from that point.
        final ByteBuffer bb = op.getData();
        final SocketChannel channel = op.getSocketChannel();
        if (channel == null) {
            if (Log.test(this, 7)) {
                Log._7_debug(this, "unable to write, channel == null");
            }
            reportCancelledKey(key, "unable to write, channel == null");
            return WRITE_DONE;
        }
        if (bb != null) {
            // Locks on the channel so this write does not interleave with other code that
            // synchronizes on the same channel.
            synchronized (channel) {
                int totalAvailable = bb.remaining();
                int totalWritten = 0;
                try {
                    totalWritten = channel.write(bb);
                    _dataSent.addAndGet(totalWritten);
                    if (Log.test(this, 14)) {
                        Log._E_branch_debug(this, "total available: ", String.valueOf(totalAvailable));
                        Log._E_branch_debug(this, "total written: ", String.valueOf(totalWritten));
                    }
                    // Nothing went out although data was waiting, as happens on a non-blocking
                    // channel whose send buffer is full. PAUSE sleeps WRITE_PAUSE_AMOUNT before
                    // retrying.
                    if (totalAvailable > 0 && totalWritten == 0) {
                        return WRITE_PAUSE;
                    }
                    // Only a fully written buffer is removed. Example: with 1000 bytes remaining
                    // and 400 written, the buffer stays with 600 remaining; the queue is not
                    // empty, so the result is CONTINUE and the next step writes the rest.
                    if (totalWritten >= totalAvailable) {
                        op.removeData();
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "done writing");
                        }
                    }
                } catch (IOException ioe) {
                    Log._3_err(this, "EXCEPTION caused connection close: ", String.valueOf(ioe.getMessage()));
                    Log._7_debug(this, ioe);
                    // A write error reports the connection cancelled and ends the write chain.
                    reportCancelledKey(key, "IOException: " + ioe);
                    return WRITE_FAILED;
                }
            }
        }
        // A null bb with entries still queued also yields CONTINUE.
        if (op.getQueueSize() == 0) {
            if (Log.test(this, 10)) {
                Log._A_message_debug(this, "No more data left to write, op queue is empty");
            }
            return WRITE_DONE;
        }
        return WRITE_CONTINUE;
    }

    /**
     * Copies b into a pooled buffer of b.length, leaving the position at the end of the copied
     * bytes, and wraps it for the encrypt stage. Priority 1 goes to the priority queue through
     * enqueueNonBlocking. Every other priority goes to the normal write queue, except that
     * handshake data is dropped with a warning when that queue is full. A null ep or b is only
     * logged.
     */
    protected void setEncryptionPending(EncryptionPending ep, byte[] b, int priority, boolean handshakeData) {
        if (ep == null) {
            Log._4_warning(this, "Encryption Pending is null");
        } else if (b == null) {
            Log._4_warning(this, "Data was null");
        } else {
            final ByteBuffer bb = _bbPool.getByteBuffer(b.length);
            bb.put(b);
            EncryptQueueMessage msg = new EncryptQueueMessage(ep.getKey(), priority);
            msg.setData(bb);
            switch (priority) {
                case 1:
                    _writePriorityQueue.enqueueNonBlocking(msg);
                    break;
                default:
                    if (handshakeData && _writeQueue.isFull()) {
                        Log.warning(this, "EncryptQueue is full, ignoring connection data for " + msg.getKey());
                        return;
                    }
                    _writeQueue.enqueue(msg);
                    break;
            }
            if (Log.test(this, 14)) {
                Log._E_branch_debug(this, "Data enqueued for encrypt.");
            }
        }
    }

    /**
     * Hands encrypted buffers to a connection's OutputPending and, when this leaves the queue size
     * at exactly 1, asks the selector thread to turn OP_WRITE on. Nothing happens without a
     * registered selection key or an OutputPending, or when list is null.
     */
    public void addToOutputPending(ConnectionsKey key, Queue<ByteBuffer> list) {
        OutputPending op = _connections.getOutputPending(key);
        SelectionKey sk = getSelectionKey(key);
        if (sk == null) {
            return;
        }
        if (op != null) {
            if (list != null) {
                if (Log.test(this, 9)) {
                    Log._9_task_debug(this, "adding data to output pending.");
                }
                op.addData(list);
                // The channel is filled in from _connections the first time it is missing.
                if (op.getSocketChannel() == null) {
                    op.setSocketChannel(_connections.getSocketChannel(key));
                }
                if (Log.test(this, 9)) {
                    Log._9_task_debug(this, "setting new key ops");
                }

                // Example: if the size goes from 0 to 1, the key is queued and the selector woken;
                // at a size of 2 or more, nothing is queued here.
                if (op.getQueueSize() == 1) {
                    sendVisibility();
                    _keyOpsWriteQueue.add(sk);
                    _selector.wakeup();
                }
            }
        }
    }

    /**
     * Asks the selector thread to cancel the connection's key and run endConnection. A channel
     * with no key for this selector is ignored.
     */
    public void setCancelledKey(ConnectionsKey key) {
        sendVisibility();
        final SelectionKey sk = getSelectionKey(key);
        if (sk != null) {
            _keyCancelQueue.add(sk);
            _selector.wakeup();
        }
    }

    protected void handleException(Exception e) {
        Log._4_warning(this, "Nio exception: " + e.getMessage());
        if (Log.test(this, 8)) {
            Log._8_mode_debug(this, e);
        }
    }

    /**
     * Builds the SSLEngine from _context in the mode isClientMode reports. Any failure, including
     * a null _context, closes the whole communicator and leaves _sslEngine null.
     */
    protected void createEngine() {

        SSLEngine engine = null;
        try {
            engine = _context.createSSLEngine();
            engine.setUseClientMode(isClientMode());
        } catch (Exception e) {
            handleException(e);
            cancelAllKeys("Canceling all keys: Exception while creating sslengine: " + e);
        }
        _sslEngine = engine;
    }

    /**
     * Does not cancel the SelectionKey itself; it reports the attached connection to the subclass,
     * which handles teardown.
     */
    private void cancelKey(SelectionKey key, String reason) {
        final ConnectionsKey ck = (ConnectionsKey) key.attachment();
        if (ck != null) {
            reportCancelledKey(ck, reason);
        } else {
            Log._3_err(this, "Unable to cancel key, key is null.");
        }
    }

    /**
     * All keys are cancelled by closing the communicator through the subclass.
     */
    private void cancelAllKeys(String reason) {
        if (Log.test(this, 12)) {
            Log._C_method_debug(this, "canceling all keys ... closing nio comm ");
        }
        close(reason);
    }

    /**
     * Returns the number of keys registered with the selector, or -1 when no selector exists or
     * keys() throws, as it does once the selector is closed.
     */
    public int countKeys() {
        int retVal = -1;
        if (_selector != null) {
            try {
                retVal = _selector.keys().size();
            } catch (Exception ex) {
            }
        }
        return retVal;
    }

    /**
     * Removes the publisher registered in the constructor.
     */
    protected void unRegisterSmac() {
        StatusMonitorAndController.getInstance().unRegisterPublisher(_smacRef);
    }

    /**
     * Cancellations are applied before interest changes, so a key that is both cancelled and
     * re-armed in the same pass hits CancelledKeyException in the later handler, where it is only
     * logged.
     */
    private void queuesToSelector() {
        handleCancelledKeysForOps();
        handleReadableKeysForOps();
        handleWriteableKeysForOps();
    }

    /**
     * Drains every queued key, OR-ing OP_WRITE into its interest set, and returns whether any key
     * was seen. A closed channel reports the connection cancelled; other errors are logged at
     * emergency level.
     */
    private boolean handleWriteableKeysForOps() {
        boolean retval = false;
        SelectionKey key = null;
        do {
            key = _keyOpsWriteQueue.poll();
            if (key != null) {
                retval = true;
                // Volatile read paired with the sendVisibility call made before the key was
                // queued.
                retrieveVisibility();
                try {
                    if (Log.test(this, 8)) {
                        Log._8_mode_debug(this, new String[]{"Setting key for write: " + (ConnectionsKey) key.attachment()});
                    }
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                } catch (CancelledKeyException e) {
                    if (Log.test(this, 8)) {
                        Log._8_mode_debug(this, new String[]{"Key has already been canceled while setting write state " + (ConnectionsKey) key.attachment()});
                    }
                } catch (Exception e) {
                    if (e instanceof ClosedChannelException) {
                        reportCancelledKey((ConnectionsKey) key.attachment(), "Exception: " + e);
                    } else {
                        Log.emerg(this, e);
                    }
                }
            }
        } while (key != null);
        return retval;
    }

    /**
     * Cancels each queued key and ends its connection; a cancelled key leaves the selector's key
     * set during the next select.
     */
    private boolean handleCancelledKeysForOps() {
        boolean retval = false;
        SelectionKey key = null;
        do {
            key = _keyCancelQueue.poll();
            if (key != null) {
                retval = true;
                retrieveVisibility();
                key.cancel();
                endConnection((ConnectionsKey) key.attachment());
            }
        } while (key != null);
        return retval;
    }

    /**
     * Re-adds OP_READ for keys whose read chain ended, so select reports them again when data
     * arrives; errors are handled as in the write variant.
     */
    private boolean handleReadableKeysForOps() {
        boolean retval = false;
        SelectionKey key = null;
        do {
            key = _keyOpsReadQueue.poll();
            if (key != null) {
                retval = true;
                retrieveVisibility();
                try {
                    if (Log.test(this, 8)) {
                        Log._8_mode_debug(this, new String[]{"Setting key for read: " + (ConnectionsKey) key.attachment()});
                    }
                    key.interestOps(key.interestOps() | SelectionKey.OP_READ);
                } catch (CancelledKeyException e) {
                    if (Log.test(this, 8)) {
                        Log._8_mode_debug(this, new String[]{"Key has already been canceled while setting read state " + (ConnectionsKey) key.attachment()});
                    }
                } catch (Exception e) {
                    if (e instanceof ClosedChannelException) {
                        reportCancelledKey((ConnectionsKey) key.attachment(), "Exception: " + e);
                    } else {
                        Log.emerg(this, e);
                    }
                }
            }
        } while (key != null);
        return retval;
    }

    /**
     * Returns null when the connection has no channel, or when keyFor finds the channel is not
     * registered with _selector.
     */
    private SelectionKey getSelectionKey(ConnectionsKey ck) {
        SocketChannel channel = _connections.getSocketChannel(ck);
        if (channel != null) {
            return channel.keyFor(_selector);
        }
        return null;
    }

    /**
     * Write half of the visibility pair; it is called before a key is handed to another thread or
     * queue.
     */
    private void sendVisibility() {
        threadStateVariableVisibility = 1;
    }

    /**
     * Read half of the pair; it is called at the start of work received from another thread. The
     * local is unused, and only the volatile read matters.
     */
    private void retrieveVisibility() {
        int x = threadStateVariableVisibility;
    }
}

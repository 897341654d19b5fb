/*
 * Runs one NIO/SSL endpoint on its own thread. run first calls initiate, which builds bounded
 * queues, a buffer pool and a time scheduler, gets the subclass's Connections and NioSelector, and
 * starts a decrypt router thread and an encrypt router thread. The selector puts read data on the
 * decrypt queue and takes outgoing data from the two encrypt queues. The run loop then keeps
 * asking the selector to connect and accept until that fails, and close tears everything down. The
 * setters must be called before run, because initiate passes their values on only once.
 */
package com.zenrator.core.communications.nio;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.DecryptQueueMessage;
import com.zenrator.core.communications.nio.connectiondata.EncryptQueueMessage;
import com.zenrator.core.communications.nio.crypto.DecryptRouter;
import com.zenrator.core.communications.nio.crypto.EncryptRouter;
import com.zenrator.core.communications.nio.util.ByteBufferPool;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.TimeScheduler;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import javax.net.ssl.SSLContext;

/**
 * The NioCenter class creates an NIO/SSL/TLS Center for sending
 * and receiving messages.
 */
public abstract class NioCenter implements Runnable, ExitQueue, CvsVersionInterface {

    /**
     * Written by run and by close, which may run on different threads; volatile lets the run loop
     * see close's false.
     */
    protected volatile boolean _running = true;
    /**
     * The selector fills it with read data (setReadQueue) and the decrypt router drains it
     * (setInputQueue).
     */
    private FifoQueue<DecryptQueueMessage> _decryptQueue = null;
    /**
     * Given to the selector as its write queue and to the encrypt router as its input, alongside
     * the priority queue below.
     */
    private FifoQueue<EncryptQueueMessage> _encryptQueue = null;
    private FifoQueue<EncryptQueueMessage> _encryptPriorityQueue = null;
    /**
     * Created and stopped here and returned by the getters; this class itself never puts anything
     * on it.
     */
    protected FifoQueue _exitQueue = null;
    protected FifoQueue _exitPriorityQueue = null;
    private ByteBufferPool _bbPool = null;
    /**
     * One instance shared by the selector and both routers.
     */
    protected Connections _connections = null;
    private NioSelector _nioSelector = null;
    private DecryptRouter _sslDecryptRouter = null;
    private EncryptRouter _sslEncryptRouter = null;
    private TimeScheduler _cryptoTimeScheduler = null;
    /**
     * Default 300000 ms (five minutes). It is copied into both routers during initiate, so
     * changing it after run has started does not reach them.
     */
    private long _cryptoHandshakeTimeout = 300000L;
    /**
     * Stays 0 unless setListeningPort is called before run.
     */
    private int _listeningPort = 0;
    /**
     * Null unless setContext is called; it is handed to the selector unchanged.
     */
    private SSLContext _context = null;

    /**
     * Closes the connection for the given key. The reason is used for
     * logging purposes.
     */
    public abstract void closeConnection(ConnectionsKey ckey, String reason);

    /**
     * Called once from initiate; returning null makes initiation fail, so run skips its loop and
     * goes straight to close.
     */
    protected abstract Connections initiateConnections();

    /**
     * A null result also fails initiation. A returned selector receives connections, port,
     * context, buffer pool and queues through its setters.
     */
    protected abstract NioSelector getNioSelector();

    /**
     * Enqueue the soon to be written message along with it's ConnectionsKey
     */
    public abstract void exitEnqueue(byte[] message,
            ConnectionsKey ckey,
            int sizeOfLength);

    /*****************************************************
     *
     *
     *
     *           P U B L I C   M E T H O D S
     *
     *
     *
     *****************************************************/
    /**
     * CVS Version Info
     */
    public static final CvsInfo VERSION
            = new CvsInfo("$Id: NioCenter.java 23873 2011-03-14 18:40:48Z jdoe $");

    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return "NioCenter";
    }

    /**
     * Create a NioCenter that can be client or server.
     */
    public NioCenter() {
        // Only logs; nothing is allocated until run calls initiate.
        Log._5_notice(this, "Initializing Nio Center.");
    }

    public boolean isRunning() {
        return _running;
    }

    /**
     * Returns true only when every step succeeds. It builds nothing and returns false if the
     * selector already reports connected or connecting; any exception is logged and also gives
     * false. Steps run in a fixed order because later ones use earlier results: the selector needs
     * the queues and connections, and the routers need the selector.
     */
    private boolean initiate() {
        boolean retVal = false;

        try {

            // On the first call _nioSelector is still null, so both checks return false and setup
            // proceeds.
            if ((isConnected() == false) && (isConnecting() == false)) {
                retVal = true;

                // Capacities come from the property map with defaults: 1000 for the decrypt queue
                // and both exit queues, 50 for each encrypt queue.
                _decryptQueue = new FifoQueue<DecryptQueueMessage>("DecryptQueue",
                        ContegoCorePropertyMap.getInstance().puma().getIntProperty("DecryptQueueSize", 1000));

                if (retVal) {
                    _encryptQueue = new FifoQueue<EncryptQueueMessage>("EncryptQueue",
                            ContegoCorePropertyMap.getInstance().puma().getIntProperty("EncryptQueueSize", 50));
                }

                if (retVal) {
                    _encryptPriorityQueue = new FifoQueue<EncryptQueueMessage>("EncryptPriorityQueue",
                            ContegoCorePropertyMap.getInstance().puma().getIntProperty("EncryptPriorityQueueSize", 50));
                }

                /*
                 * Time scheduler used by the crypto routers to prevent hanging connections
                 */
                if (retVal) {
                    // One scheduler shared by both routers.
                    _cryptoTimeScheduler = new TimeScheduler();
                }

                if (retVal) {
                    _exitQueue = new FifoQueue("ExitQueue",
                            ContegoCorePropertyMap.getInstance().puma().getIntProperty("ExitQueueSize", 1000));
                }

                if (retVal) {
                    _exitPriorityQueue = new FifoQueue("ExitPriorityQueue",
                            ContegoCorePropertyMap.getInstance().puma().getIntProperty("ExitPriorityQueueSize", 1000));
                }

                _bbPool = new ByteBufferPool();

                // Any missing queue or pool turns the result false, so the connections, selector
                // and routers are not created.
                if (retVal
                        && ((_decryptQueue == null)
                        || (_encryptQueue == null)
                        || (_exitQueue == null)
                        || (_bbPool == null)
                        || (_encryptPriorityQueue == null)
                        || (_exitPriorityQueue == null))) {
                    retVal = false;
                }

                // Connections are created first, because the selector and both routers are given
                // them.
                if (retVal) {
                    retVal = initiateConnectionsCollection();
                }
                if (retVal) {
                    retVal = initiateNioSelector();
                }
                if (retVal) {
                    retVal = initiateSSLDecryptRouter();
                }
                if (retVal) {
                    retVal = initiateSSLEncryptRouter();
                }

                if (retVal) {
                    Log._5_notice(this, "Nio Center successfully initialized.");
                } else {
                    Log._4_warning(this, "Nio Center could not initialize.");
                }
                return retVal;
            }
        } catch (Exception e) {
            Log.exception(this.module(), e);
        }
        // Reached when the selector was already connected or connecting, or after an exception.
        Log._5_notice(this, "Nio Center did not successfully initialize.");
        return false;
    }

    /**
     * Setters for setting up the NioCenter's configuration
     */
    public void setContext(SSLContext context) {
        // Takes effect only if called before run, since initiate passes the context to the
        // selector once.
        _context = context;
    }

    public void setListeningPort(int port) {
        _listeningPort = port;
    }

    public void setCryptoHandshakeTimeout(long ms) {
        _cryptoHandshakeTimeout = ms;
    }

    private boolean initiateConnectionsCollection() {
        boolean retVal = false;

        _connections = initiateConnections();

        if (_connections != null) {
            retVal = true;
        }

        return retVal;
    }

    private boolean initiateNioSelector() {
        boolean retVal = false;

        _nioSelector = getNioSelector();

        if (_nioSelector != null) {
            // Read data goes to the decrypt queue; writes come from the normal and priority
            // encrypt queues, which are the same objects the encrypt router reads.
            _nioSelector.setConnections(_connections);
            _nioSelector.setListeningPort(_listeningPort);
            _nioSelector.setContext(_context);
            _nioSelector.setByteBufferPool(_bbPool);
            _nioSelector.setReadQueue(_decryptQueue);
            _nioSelector.setWriteQueue(_encryptQueue);
            _nioSelector.setWritePriorityQueue(_encryptPriorityQueue);
            retVal = true;
        }

        return retVal;
    }

    private boolean initiateSSLDecryptRouter() {
        boolean retVal = true;

        _sslDecryptRouter = new DecryptRouter();
        _sslDecryptRouter.setConnections(_connections);
        _sslDecryptRouter.setInputQueue(_decryptQueue);
        // The router's output goes to this center's exitEnqueue, which the subclass implements.
        _sslDecryptRouter.setOutputQueue(this);
        _sslDecryptRouter.setNioSelector(_nioSelector);
        _sslDecryptRouter.setTimeScheduler(_cryptoTimeScheduler);
        // The selector also serves as the router's source of report information.
        _sslDecryptRouter.setReportInfo(_nioSelector);
        _sslDecryptRouter.setCryptoHandshakeTimeout(_cryptoHandshakeTimeout);

        // The router runs on its own named thread, started at once; close stops it through stop().
        ZenraTorThread t = new ZenraTorThread(_sslDecryptRouter, "NioDecryptRouter");
        t.start();

        return retVal;
    }

    private boolean initiateSSLEncryptRouter() {
        boolean retVal = true;

        _sslEncryptRouter = new EncryptRouter();
        _sslEncryptRouter.setConnections(_connections);
        _sslEncryptRouter.setInputQueue(_encryptQueue);
        // Reads both encrypt queues, the same two the selector was given as write queues.
        _sslEncryptRouter.setInputPriorityQueue(_encryptPriorityQueue);
        _sslEncryptRouter.setNioSelector(_nioSelector);
        _sslEncryptRouter.setTimeScheduler(_cryptoTimeScheduler);
        _sslEncryptRouter.setReportInfo(_nioSelector);
        _sslEncryptRouter.setCryptoHandshakeTimeout(_cryptoHandshakeTimeout);

        ZenraTorThread t = new ZenraTorThread(_sslEncryptRouter, "NioEncryptRouter");
        t.start();

        return retVal;
    }

    /**
     * The main Selector loop. It keeps connecting and accepting connections
     * while the center is running, and closes the center when it stops.
     */
    public void run() {
        try {
            // If initiate fails, _running is false, the loop is skipped, and the finally block
            // still calls close; close's null checks handle the parts that were never built.
            _running = initiate();
            while (isRunning()) {
                try {
                    // Make sure that we are connected!
                    if ((isConnected() == false) && (isConnecting() == false)) {
                        /**
                         * If not connected:
                         * initiate a connection and stop running if it fails.
                         */
                        _running = connect();
                    }

                    // One acceptConnections call per pass. With no selector, or a selector in
                    // neither state, the loop stops.
                    if ((_nioSelector != null)
                            && ((isConnected()) || (isConnecting()))) {
                        _nioSelector.acceptConnections();
                    } else {
                        _running = false;
                    }
                } catch (Exception e) {
                    // An exception in one pass is logged and the loop carries on while _running
                    // holds.
                    Log.err(this, e);
                }
            }
        } finally {
            // Runs on every exit from run, including an error thrown by initiate.
            close("Nio Thread has stopped");
        }
    }

    /**
     * Initiates the connection through the NioSelector. Returns false if
     * there is no NioSelector or the connection could not be initiated.
     */
    public boolean connect() {
        // Gives false before initiate has created the selector.
        boolean retVal = false;

        Log._5_notice(this, "Nio Center Connecting.");
        if (_nioSelector != null) {
            retVal = _nioSelector.initiateConnection();
        }

        return retVal;
    }

    /**
     * This method returns if the appropriate socket has been opened. For a
     * server, this states that the listening socket is open and ready to be
     * accept()ed upon. For a client, it states that the connection socket has
     * been opened.
     */
    public boolean isConnected() {
        // Gives false until initiate has created the selector.
        boolean retVal = false;

        if (_nioSelector != null) {
            retVal = _nioSelector.isConnected();
        }

        return retVal;
    }

    /**
     * Gives false until initiate has created the selector.
     */
    public boolean isConnecting() {
        boolean retVal = false;

        if (_nioSelector != null) {
            retVal = _nioSelector.isConnecting();
        }

        return retVal;
    }

    /*****************************************************
     *
     *
     *
     *          M E S S A G E   S E N D I N G
     *
     *
     *
     *****************************************************/
    /**
     * Transmit a message on the Nio Center
     *
     * Uses exact bytes, no need to include the length.
     */
    public boolean send(ConnectionsKey ckey, byte[] message, int sizeOfLength) {
        // Messages longer than 2147483547 bytes are refused with a warning. Otherwise the message
        // goes to the selector only when it is connected and not connecting, so a send while a
        // connection is being set up returns false. A null message passes the size check and is
        // handed on as is.
        boolean retVal = false;

        if ((message != null) && (message.length > 2147483547)) {
            Log._4_warning(this,
                    new String[]{"Message is too large to send, message dropped.  "
                        + "Size: ", String.valueOf(message.length), "  Max size: ",
                        String.valueOf(2147483547), "  Priority: ",
                        String.valueOf(sizeOfLength)});
            return false;
        }

        if ((isConnected() == true) && (isConnecting() == false)
                && (_nioSelector != null)) {
            // The level test keeps the debug message from being built when that level is off.
            if (Log.test(this, 10)) {
                Log._A_message_debug(this, "Sending message.");
            }
            retVal = _nioSelector.send(ckey, message, sizeOfLength);
        }
        return retVal;
    }

    public FifoQueue getExitQueue() {
        return _exitQueue;
    }

    public FifoQueue getExitPriorityQueue() {
        return _exitPriorityQueue;
    }

    public String getLocalName() {
        String retVal = null;

        if (_nioSelector != null) {
            retVal = _nioSelector.getLocalName();
            if ((retVal != null) && (retVal.startsWith("/"))) {
                retVal = retVal.substring(1);
            }
        }

        return retVal;
    }

    public String getLocalAddress() {
        String retVal = null;

        if (_nioSelector != null) {
            retVal = _nioSelector.getLocalAddress();
            // Same single leading-slash trim and null result as getLocalName.
            if ((retVal != null) && (retVal.startsWith("/"))) {
                retVal = retVal.substring(1);
            }
        }

        return retVal;
    }

    public String getRemoteName(ConnectionsKey ck) {
        String retVal = null;

        if (_nioSelector != null) {
            retVal = _nioSelector.getRemoteName(ck);
            // Same single leading-slash trim and null result as getLocalName.
            if ((retVal != null) && (retVal.startsWith("/"))) {
                retVal = retVal.substring(1);
            }
        }

        return retVal;
    }

    public String getRemoteAddress(ConnectionsKey ck) {
        String retVal = null;

        if (_nioSelector != null) {
            retVal = _nioSelector.getRemoteAddress(ck);
            // Same single leading-slash trim and null result as getLocalName.
            if ((retVal != null) && (retVal.startsWith("/"))) {
                retVal = retVal.substring(1);
            }
        }

        return retVal;
    }

    /**
     * Stops the center: closes the NioSelector, cancels the crypto time
     * scheduler, stops all queues and stops both crypto routers.
     *
     * Synchronized so that concurrent close requests do not race each other.
     */
    public synchronized void close(String reason) {
        // Sets _running false first, so the run loop ends after its current pass. The selector is
        // closed before the queues and routers are stopped. The null checks let close run after a
        // partial or failed initiate.
        Log._5_notice(this, "Closing Nio Center: " + reason);
        _running = false;
        if (_nioSelector != null) {
            _nioSelector.close(reason);
        }
        if (_cryptoTimeScheduler != null) {
            _cryptoTimeScheduler.cancel();
        }
        if (_decryptQueue != null) {
            _decryptQueue.stop();
        }
        if (_encryptQueue != null) {
            _encryptQueue.stop();
        }
        if (_encryptPriorityQueue != null) {
            _encryptPriorityQueue.stop();
        }
        if (_exitQueue != null) {
            _exitQueue.stop();
        }
        if (_exitPriorityQueue != null) {
            _exitPriorityQueue.stop();
        }
        if (_sslEncryptRouter != null) {
            _sslEncryptRouter.stop();
        }
        if (_sslDecryptRouter != null) {
            _sslDecryptRouter.stop();
        }
    }

    public int numberOfConnections() {
        // -1 means the connections collection has not been created, which is different from zero
        // connections.
        int retVal = -1;

        if (_connections != null) {
            retVal = _connections.countConnections();
        }

        return retVal;
    }

    public int numberOfKeys() {
        int retVal = -1;

        // -1 before the selector exists; otherwise the selector's key count.
        if (_nioSelector != null) {
            return _nioSelector.countKeys();
        }

        return retVal;
    }

    public boolean hasValidConnectionTo(ConnectionsKey key) {
        boolean retVal = false;

        // Needs initiate to have created _connections; before that this line throws
        // NullPointerException.
        ConnectionsKey ckey = _connections.getName(key);

        if (ckey == null) {
            retVal = false;
        } else {
            retVal = true;
        }

        return retVal;
    }

    // Sets the ConnectionEndedObject for this key and marks the key as
    // cancelled, so the connection is known to be intentionally closed.
    public boolean setConnectionsEndedObject(ConnectionsKey key, ConnectionEndedObject o) {
        // Records the ended object, then cancels the key on the selector; always returns true.
        // Both collaborators must already exist.
        _connections.setConnectionsEndedObject(key, o);
        _nioSelector.setCancelledKey(key);

        return true;
    }
}

package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.ExitQueue;
import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.DecryptMessage;
import com.zenrator.core.communications.nio.connectiondata.DecryptQueueMessage;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;

public class DecryptRouter extends Router implements CvsVersionInterface {

    private NioSelector _nioSelector = null;

    private Decrypt _decrypt = new Decrypt();

    /**
     * Version Info, automatically maintained by CVS/SVN, do not edit.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: DecryptRouter.java 23873 2011-03-14 18:40:48Z builduser $");

    public DecryptRouter() {
    }

    /**
     * Get the CVS version info for this object.
     *
     * @return The version information for this object
     */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * The module name used for logging.
     *
     * @return The current module string
     */
    public String module() {
        return "DecryptRouter";
    }

    /**
     * The queue to send Decrypt processing results to.
     *
     * @param exitQueue The ExitQueue used to deliver decrypted data
     */
    public void setOutputQueue(ExitQueue exitQueue) {
        _decrypt.setExitQueue(exitQueue);
    }

    /**
     * The NioSelector to be used as the object to make all final changes to ConnectionsKey
     * objects.
     *
     * @param nioSelector NioSelector object to interact with NIO needs
     */
    public void setNioSelector(NioSelector nioSelector) {
        _nioSelector = nioSelector;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            // Process Post Handshake Decryption Messages
            while(isRunning()) {
                DecryptQueueMessage msg = (DecryptQueueMessage)_input.dequeue();
                if(msg == null) {
                    // no action
                } else {
                    boolean handshakeComplete = _connections.getHandshakeStatus(msg.getKey());
                    ByteBuffer[] data = msg.getData();

                    if(data == null) {
                        if(handshakeComplete == false) {
                            cancelTimer(msg.getKey());
                        }
                        enThread(msg);
                    } else {
                        if(handshakeComplete == false) {
                            Lock lock = _connections.getCryptoLock(msg.getKey());
                            if(lock == null) {
                                String reason = "DecryptRouter unable to acquire decryption mutex";
                                _reportInfo.reportCancelledKey(msg.getKey(), reason);
                                Log._4_warning(this,  reason + ":" + msg.getKey());
                            } else {
                                lock.lock();
                                try {
                                    // Only Handshake
                                    if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Handshaking for: ",  String.valueOf(msg.getKey())});
                                    boolean handshakeCompleted = handshake(msg);
                                    if(handshakeCompleted) {
                                        if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Nio Handshaking complete!  for: ",  String.valueOf(msg.getKey())});

                                        // ...and tell the connections data about this
                                        _connections.setHandshakeStatus(msg.getKey(), handshakeCompleted);
                                        // ...and the selector that its time to change state again
                                        _nioSelector.setConnectingComplete();
                                        // ...and decrypt what the peer sent after its last handshake record
                                        if(data[0].hasRemaining()) {
                                            data[0].compact();
                                            enThread(msg);
                                        }
                                    } else {
                                        if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Handshaking incomplete for: ",  String.valueOf(msg.getKey())});
                                    }
                                } catch(Exception e) {
                                    if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Exception during Nio Handshaking: ", String.valueOf(e)});
                                } finally {
                                    lock.unlock();
                                }
                            }

                        } else {
                            enThread(msg);
                        }

                    }
                }
            }

        } catch(Exception e) {
            Log._3_err(this, e);

        } finally {
            Log._5_notice(this, "DecryptRouter exiting");
        }
    }

    /**
     * Runs the decryption of the message's data on the Decrypt object, using the
     * connection's SSLEngine and crypto lock.
     *
     * @param msg DecryptQueueMessage to grab the Decrypt variables from
     */
    protected void enThread(DecryptQueueMessage msg) {
        if(msg != null) {
            _decrypt.execute(
                    msg.getKey(),
                    msg.getPriority(),
                    msg.getData(),
                    msg.getNumMessageBuffers(),
                    _connections.getSSLEngine(msg.getKey()),
                    _nioSelector,
                    _connections.getCryptoLock(msg.getKey()));
        }
    }

    /**
     * Runs a decrypt handshake step for the message's connection.
     *
     * @param msg DecryptQueueMessage to grab the Decrypt variables from
     * @return true if the handshaking is completed
     */
    protected boolean handshake(DecryptQueueMessage msg) {
        boolean retVal = false;

        if(msg != null) {

            DecryptMessage message = new DecryptMessage(msg.getKey());
            message.setData(msg.getData());
            message.setSSLEngine(_connections.getSSLEngine(msg.getKey()));
            message.setNioSelector(_nioSelector);
            message.setCryptoLock(_connections.getCryptoLock(msg.getKey()));

            DecryptHandshake h = new DecryptHandshake();
            h.setNioSelector(_nioSelector);

            try {
                cancelTimer(msg.getKey());
                retVal = h.doHandshake(message);
                if(retVal == false) {
                    createTimer(msg.getKey());
                }

            } catch (IOException ioe) {
                Log._3_err(this, "Fatal: Error while handshakeing");
                Log.exception(module(), ioe);
                _nioSelector.reportCancelledKey(msg.getKey(), "IOException while performing decryption handshaking: " + ioe);
            }
        }
        return retVal;
    }

}

/*
 * A router thread that takes encryption work items, always polling a priority queue before the
 * normal input queue and sleeping 500 ms when both are empty. For a connection whose handshake is
 * not yet recorded as complete, it runs EncryptHandshake while holding that connection's crypto
 * lock. On success it records completion, notifies the selector and cancels the handshake timeout.
 * Once the handshake is done, messages go to the Encrypt executor instead. The selector, both
 * queues and the inherited collaborators must be set before run starts.
 */
package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.EncryptMessage;
import com.zenrator.core.communications.nio.connectiondata.EncryptQueueMessage;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.util.concurrent.locks.Lock;

public class EncryptRouter extends Router implements CvsVersionInterface {
    private NioSelector  _nioSelector = null;
    private Encrypt      _encrypt     = new Encrypt();
    /**
     * Polled ahead of the inherited input queue on every attempt, so while it holds items the
     * normal queue is not read.
     */
    protected FifoQueue      _inputPriority = null;

    public static final CvsInfo VERSION = new CvsInfo
	    ("$Id: EncryptRouter.java 23873 2011-03-14 18:40:48Z devuser $");

    public CvsInfo version() { return VERSION; }
    public String module() { return "EncryptRouter"; }

    public void setNioSelector(NioSelector nioSelector) {
        _nioSelector = nioSelector;
    }

    public void setInputPriorityQueue(FifoQueue in) {
    	_inputPriority = in;
    }
    
    public void run()
    {
        try
        {
            while (isRunning()) {
                EncryptQueueMessage msg  = null;
                // Rechecking isRunning lets stop end this wait within about one 500 ms sleep.
                while (isRunning() && msg == null) {
                    msg = (EncryptQueueMessage) _inputPriority.dequeuePoll();
                    if (msg == null) {
                        msg = (EncryptQueueMessage) _input.dequeuePoll();
                    }
                    if (msg == null) {
                        ZenraTorThread.canSleep(500L);
                    }
                }
                // msg is only null here when the router was stopped while waiting.
                if (msg == null) {
                    continue;
                }

                // The handshake flag is read before the lock is taken; the key's status decides
                // whether this message feeds the handshake or is encrypted.
                if (_connections.getHandshakeStatus(msg.getKey()) == false) {
                    // if handshake isn't complete, do it!
                    Lock lock = _connections.getCryptoLock(msg.getKey());
                    // Without a lock the connection is reported cancelled and the message is
                    // dropped.
                    if (lock == null) {
                        String reason = "EncryptRouter unable to acquire encryption mutex";
                        _reportInfo.reportCancelledKey(msg.getKey(), reason);
                        Log._4_warning(this, reason + ":" + msg.getKey());
                        continue;
                    }
                    // The lock is held for the whole handshake, and enThread passes the same lock
                    // to Encrypt, so the two uses of a connection's lock cannot overlap.
                    lock.lock();
                    try {
                        if (Log.test(this, 10)) {
                            Log._A_message_debug(this, new String[]{"Handshaking for: ", String.valueOf(msg.getKey())});
                        }
                        boolean handshakeCompleted = handshake(msg);
                        if (handshakeCompleted == true) {
                            if (Log.test(this, 10)) {
                                Log._A_message_debug(this, new String[]{"Nio Handshaking complete!  for: ", String.valueOf(msg.getKey())});
                            }
                            _connections.setHandshakeStatus(msg.getKey(), handshakeCompleted);
                            _nioSelector.setConnectingComplete();

                            cancelTimer (msg.getKey());
                        }
                        else {
                            if (Log.test(this, 10)) {
                                Log._A_message_debug(this, new String[]{"Handshaking incomplete for: ", String.valueOf(msg.getKey())});
                            }
                        }
                    }
                    finally {
                        lock.unlock();
                    }
                }
                else {
                    // done with the handshake, do the encrypting...
                    enThread (msg);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception escaping the loop ends run, and with it this router thread, after
            // logging.
            Log.err(this, e);
        }
        finally
        {
            Log._5_notice(this, "EncryptRouter exiting");
        }
    }

    /**
     * Hands the message's data, key and priority to Encrypt along with the connection's engine and
     * lock; removeData takes the data out of the queue message.
     */
    protected void enThread (EncryptQueueMessage msg) {
        if (msg != null) {
            _encrypt.execute(msg.getKey(),
                             msg.getPriority(),
                             msg.removeData(),
                             _connections.getSSLEngine(msg.getKey()),
                             _nioSelector,
                             _connections.getCryptoLock(msg.getKey()));
        }
    }

    /**
     * Each attempt cancels the pending timeout and, if the handshake is still incomplete, creates
     * a new one, so every incomplete attempt restarts the full timeout window. On IOException the
     * key is reported cancelled through the selector, no timer is created, and false is returned.
     */
    protected boolean handshake (EncryptQueueMessage msg) {
        boolean retVal = false;
        if (msg != null) {
            EncryptMessage message = new EncryptMessage (msg.getKey());
            message.setData         (msg.removeData());
            message.setCryptoLock   (_connections.getCryptoLock(msg.getKey()));
            message.setSSLEngine    (_connections.getSSLEngine(msg.getKey()));
            message.setNioSelector  (_nioSelector);

            EncryptHandshake h = new EncryptHandshake();
            try {
                cancelTimer (msg.getKey());
                retVal = h.doHandshake (message);
                if (retVal == false) {
                    // re-schedule
                    createTimer (msg.getKey());
                }

            }
            catch (IOException ioe) {
                Log._3_err(this, "Fatal: Exception while handshakeing");
                Log.exception(module(), ioe);
                String reason = "IOException while performing encryption handshaking: " + ioe;
                _nioSelector.reportCancelledKey(msg.getKey(), reason);
            }
        }
        return retVal;
    }

    /**
     * Clears the running flag, which ends run's loop, and also stops the Encrypt executor.
     */
    public void stop () {
        super.stop();
        _encrypt.stop();
    }

}

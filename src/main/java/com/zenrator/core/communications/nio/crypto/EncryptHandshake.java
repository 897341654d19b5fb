/*
 * Drives the outgoing side of a TLS handshake on an SSLEngine. It first checks that the message
 * carries data, an engine and a selector, then loops on the engine's handshake status while
 * holding the engine's monitor. Delegated tasks run inline on this thread, and each wrap output is
 * framed and queued on the selector for the message's connection key. The loop returns true when
 * the engine reports FINISHED or NOT_HANDSHAKING, and false when it needs bytes from the peer
 * (NEED_UNWRAP) or reports a status it does not recognise.
 */
package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.EncryptMessage;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public class EncryptHandshake implements CvsVersionInterface {

    public final static CvsInfo VERSION = new CvsInfo(
            "$Id: EncryptHandshake.java 23873 2011-03-14 18:40:48Z devuser $");
    public CvsInfo version() { return VERSION; }
    public String module() { return "EncryptHandshake"; }

    /**
     * Returns false at once if verify fails. An IOException thrown by wrap is not caught here and
     * reaches the caller.
     */
    protected boolean doHandshake (EncryptMessage message) throws IOException {
        boolean retVal = false;
        boolean doneEncrypting = false;

        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "ENCRYPTING  ");
        }

        // verify runs before any getter result is used, so a null message or field ends the call
        // with false instead of a NullPointerException further down.
        if (!verify (message)) {
            Log._4_warning(this, "Unable to verify encrypt message");
            return false;
        }

        ByteBuffer   data          = message.getData();
        SSLEngine    sslEngine     = message.getSSLEngine();
        NioSelector  nioSelector   = message.getNioSelector();

        String[] sa = sslEngine.getEnabledProtocols();
        String protocol = "";
        if (sa != null) {
            for (int i=0; i<sa.length; i++) {
                protocol += sa[i];
            }
        }

        // Locking the engine object makes the status reads and wrap calls below exclusive with any
        // other code that synchronizes on the same engine.
        synchronized( sslEngine )
        {
            // flip sets the limit to the current position and the position to zero, so wrap reads
            // the bytes already written into the buffer; it runs once, before the loop.
            data.flip();

            while (!doneEncrypting) {
                // A new buffer is sized to the session's packet buffer size on every pass, which
                // SSLEngine documents as large enough for one outgoing record; it is allocated
                // even on passes that do not wrap.
                ByteBuffer encryptedData = ByteBuffer.allocate (sslEngine.getSession().getPacketBufferSize());
                SSLEngineResult.HandshakeStatus hsStatus = sslEngine.getHandshakeStatus();

                if (Log.test(this, 14)) {
                    Log._E_branch_debug(this, new String[]{"encrypting new loop ...... hsstatus: ", String.valueOf(hsStatus.toString())});
                }

                switch (hsStatus) {
                    case FINISHED :
                    {
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "case: FINISHED");
                        }
                        retVal = true;
                        doneEncrypting = true;
                    }
                    break;
    
                    case NEED_TASK:
                    {
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "case: NEED_TASK");
                        }

                        // The returned status is ignored; the next pass reads it again from the
                        // engine.
                        doTasks (sslEngine);
                    }
                    break;
    
                    case NEED_UNWRAP:
                    {
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "case: NEED_UNWRAP");
                            Log._E_branch_debug(this, "break the loop.");
                        }
                        // The engine is waiting for data from the peer, which this method has no
                        // way to supply, so it stops and reports the handshake as not yet
                        // complete.
                        retVal = false;
                        doneEncrypting = true;
                    }
                    break;
    
                    case NEED_WRAP:
                    {
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "case: NEED_WRAP");
                        }

                        // During a handshake wrap writes handshake records into encryptedData; the
                        // two checks below only log and never stop the loop.
                        SSLEngineResult res = sslEngine.wrap(data, encryptedData);
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, new String[]{"Wrapping result: ", String.valueOf(res)});
                        }

        				if( res.bytesProduced() == 0 )
        				{
        					Log._3_err( this , "Handshake error! No net data produced during handshake wrap." );
        				}

        				if( res.bytesConsumed() != 0 )
        				{
        					Log._3_err( this , "Handshake error! App data consumed during handshake wrap." );
        				}

                        hsStatus = res.getHandshakeStatus();

                        // and then queue the encrypted response for output.
                        sendData (encryptedData, nioSelector, message.getKey());
                        // The loop keeps going after queuing, so several wraps in a row each
                        // produce their own queued frame.
                        retVal = false;
                        doneEncrypting = false;
                    }
                    break;
    
                    // No handshake in progress is treated the same as a finished one.
                    case NOT_HANDSHAKING:
                    {
                        if (Log.test(this, 14)) {
                            Log._E_branch_debug(this, "case: NOT_HANDSHAKING");
                        }
                        retVal = true;
                        doneEncrypting = true;
                    }
                    break;

                    default:
                    {
                        Log._4_warning(this, new String[]{"Unknown handshake status: ", String.valueOf(hsStatus)});
                    }
                    // Returning here leaves the loop directly and skips the closing debug log.
                    return false;
                }
            }
        }

        if (Log.test(this, 14)) {
            Log._E_branch_debug(this, "ENCRYPTING  DONE  ");
        }
        return retVal;
    }

    /**
     * Takes delegated tasks from the engine until it returns null and runs each one synchronously
     * on the calling thread, then reports the status that results.
     */
    private SSLEngineResult.HandshakeStatus doTasks (SSLEngine sslEngine) {
        Runnable runnable;
        while ((runnable = sslEngine.getDelegatedTask()) != null) {
            runnable.run();
        }
        return sslEngine.getHandshakeStatus();
    }

    /**
     * Wraps one block of encrypted bytes in a 12-byte header and hands it to the selector as
     * pending output for the key.
     */
    private boolean sendData (
            ByteBuffer   data,
            NioSelector  nioSelector,
            ConnectionsKey key
    ) {
        boolean retVal = false;
        // After the flip, remaining() equals the bytes wrap produced; for example, 300 bytes give
        // a 312-byte frame.
        data.flip();
        int dataSize = data.remaining();
        // three int header fields followed by the payload
        ByteBuffer writeable = ByteBuffer.allocate (12 + dataSize);
        // The header holds two ints of value 1 followed by the payload length, big-endian by
        // ByteBuffer default; the final flip makes the frame ready to be read from its start.
        writeable.putInt (1)
                 .putInt (1)
                 .putInt (  dataSize)
                 .put    (  data)
                 .flip();

        // Each frame travels in its own one-element queue.
        LinkedBlockingQueue<ByteBuffer> out = new LinkedBlockingQueue<ByteBuffer>();
        out.add (writeable);

        nioSelector.addToOutputPending(key, out);
        return retVal;
    }

    /**
     * Returns false at once for a null message; otherwise it checks all three fields before
     * returning, so a single call logs every missing one.
     */
    private boolean verify (EncryptMessage message) {
        boolean retVal = true;
        if (message == null) {
            Log._3_err(this, "Message is null during Encrypt.");
            return false;
        }
        if (message.getData() == null) {
            Log._3_err(this, "ByteBuffer from message is null during Encrypt.");
            retVal = false;
        }
        if (message.getSSLEngine() == null) {
            Log._3_err(this, "SSLEngine from message is null during Encrypt.");
            retVal = false;
        }
        if (message.getNioSelector() == null) {
            Log._3_err(this, "NioSelector from message is null during Encrypt.");
            retVal = false;
        }
        return retVal;
    }
}

package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Responsible for all of the actual encryption action.
 *
 */
public class Encrypt implements CvsVersionInterface {

    private static final String MODULE = "SSLEncrypt";

    // NIO Monitoring & Control
    private final AtomicLong _encryptedToBytes = new AtomicLong(0);
    private final SmacPublisher _smacRef = new SmacPublisher() {
            @Override
            public void getSmacInfo(SmacResponse smacres) {
                smacres.setLong(0, _encryptedToBytes.get());
            }
    };

    /**
     * Size of each application buffer handed to the SSL engine for encryption.
     */
    private static final int APP_BUFFER_SIZE = 16384;

    /**
     * Version Info, automatically maintained by CVS/SVN, do not edit.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: Encrypt.java 23873 2011-03-14 18:40:48Z builduser $");

    public Encrypt() {
        // NIO Monitoring & Control
        final int[] idx = {0, 1, 0};
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef, new SmacSchema(idx, "encrypted-to-bytes"), "<Encrypt>");
    }

    /*************************************************************************************
                           CvsInfo
     *************************************************************************************/

    /**
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    /**
     * The module name used for logging.
     */
    public String module() {
        return "Encrypt";
    }


    /*************************************************************************************
                           RUNNERS
     *************************************************************************************/


    public void stop() {
        // stop/cleanup SMAC NIO stuff
        StatusMonitorAndController.getInstance().unRegisterPublisher(_smacRef);
    }

    /**
     * Does the actual encryption and creates the raw encrypted buffers to be
     * written out to the wire.  Main things done in this method are the creation
     * of the factored send data, encryption data and encryption of actual data to
     * be sent.
     *
     * @param key ConnectionsKey to associate the data being encrypted to
     * @param priority The priority of the data being encrypted
     * @param plain The raw ByteBuffer data to be encrypted
     * @param sslEngine SSLEngine to do the encrypting
     * @param nioSelector NioSelector to hand the encrypted buffers to
     * @param mutex Lock for the sequential entry of encryption tasks
     */
    public void execute(ConnectionsKey key,int priority,ByteBuffer plain,
                        SSLEngine sslEngine,NioSelector nioSelector,Lock mutex) {

        if(verify(plain, nioSelector, mutex, sslEngine) == false) {
            Log._4_warning(this, "Could not verify encrypt data.");
            return;
        }

        // Create the Queue of data to be sent
        LinkedBlockingQueue<ByteBuffer> writeList = new LinkedBlockingQueue<ByteBuffer>();

        // Serialize the use of the SSLEngine for this connection
        mutex.lock();
        try {
            SSLSession session = sslEngine.getSession();
            if(session == null || (session.isValid() == false)) {
                if(Log.test(this, 7)) Log._7_debug(this, "Could not verify encrypt session.");
                return;
            }
            if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"About to encrypt: ",  String.valueOf(plain)});

            // Switch the buffer over to reading
            plain.flip();

            // Create a big array of ByteBuffers of APP_BUFFER size
            // so we can have the data be able to get SSL encrypted without problems
            ByteBuffer[] appBuffs = makeApplicationBuffers(plain, APP_BUFFER_SIZE);

            long totalBytes = getTotalBytes(appBuffs);

            // Create a header buffer to which we will write the number of total buffers to be sent
            // and the size of any extended message informaiton.
            int headerBytes = 0;
            ByteBuffer header = null;
            switch(priority) {
            // Priority 1 messages have extended message information in their data
            // what we need to write is:
            //    (number of encrypted buffers total) & (number of *unencrypted* buffers in batch)
            // So we need blanks for them here
            case 1:
                headerBytes = (Integer.SIZE/8) * 3;
                header = ByteBuffer.allocate(headerBytes);
                // Insert a header in the encrypted content indicating extended header data to follow
                header.putInt(-1);
                writeList.add(header);
                _encryptedToBytes.addAndGet(headerBytes);
                break;

            default:
                // Add the header to the send list so future values may be changed later
                headerBytes = (Integer.SIZE/8) * 2;
                header = ByteBuffer.allocate(headerBytes);
                writeList.add(header);
                _encryptedToBytes.addAndGet(headerBytes);
                break;
            }

            boolean doneEncrypting = false;
            long totalProduced = 0;

            if(Log.test(this, 11)) Log._B_event_debug(this, new String[]{"session PacketBufferSize: ", String.valueOf(session.getPacketBufferSize())});

            // !!! NOTE: We need to make sure an encrypting/wrapping processing *always* gets run.
            // Especially important for data of size 0 *such as the cancel message*.
            // Just entering the loop guarantees an encryption/wrap to happen and a
            // buffer to be generated -- even when there is no data
            while (!doneEncrypting) {
                // Each encrypted buffer is prefixed by its size
                ByteBuffer encryptedPlus = ByteBuffer.allocate(Integer.SIZE/8 + session.getPacketBufferSize());
                encryptedPlus.position(Integer.SIZE/8);
                ByteBuffer encrypted = encryptedPlus.slice();
                try {
                    // encrypt the application data into the buffer
                    SSLEngineResult result = sslEngine.wrap(appBuffs, encrypted);
                    if(Log.test(this, 11)) Log._B_event_debug(this, new String[]{"Encrypted buffer: ", String.valueOf(encrypted)});

                    totalBytes -= result.bytesConsumed();

                    if (totalBytes <= 0 || result.getStatus() == SSLEngineResult.Status.CLOSED
                            || (result.bytesConsumed() == 0 && result.bytesProduced() == 0)) {
                        doneEncrypting = true;
                    }

                    totalProduced += result.bytesProduced();

                } catch(SSLException ssle) {
                    Log._3_err(this, new String[]{"FATAL: ssle exception during encrypt.  Handshake status: ", String.valueOf(sslEngine.getHandshakeStatus())});
                    Log.exception(module(), ssle);
                    nioSelector.reportCancelledKey(key, "SSLException while encrypting: " + ssle);
                    // And bail out
                    break;
                }

                // Set buffer's position to 0, and limit to the size of the encryted content
                encrypted.flip();
                int encryptedSize = encrypted.remaining();
                // Add this to the data
                encryptedPlus.putInt(0, encryptedSize).position(0).limit(Integer.SIZE/8 + encryptedSize);

                writeList.add(encryptedPlus);
                _encryptedToBytes.addAndGet(encryptedSize + (Integer.SIZE/8));
            }
            header.putInt(writeList.size() - 1).putInt(appBuffs.length).flip();
            if(Log.test(this, 10)) {
                Log._A_message_debug(this, new String[]{"Total bytes produced: ", String.valueOf(totalProduced)});
            }
        } catch (Exception e) {
            // Instead of plain thread crash/death, log some useful info for later analysis
            Log.exception(module(), e);
        }
        finally {
            mutex.unlock();
        }

        // Send whatever was produced out to be written
        nioSelector.addToOutputPending(key, writeList);
    }

    /**
     * Verify that all of the data and elements neccessary for processing a Message
     * exist as expected.
     *
     * @param plain The ByteBuffer of data to verify
     * @param nioSelector The NioSelector to do action with
     * @param mutex The Lock for entry control
     * @param sslEngine The SSLEngine to make the data actually sent happen
     * @return true if all good false if any errors were found
     */
    private boolean verify(ByteBuffer plain, NioSelector nioSelector, Lock mutex, SSLEngine sslEngine) {
        boolean retVal = true;

        if(plain == null) {
            Log._3_err(this, "ByteBuffer from message is null during Encrypt.");
            retVal = false;
        }
        if(nioSelector == null) {
            Log._3_err(this, "NioSelector from message is null during Encrypt.");
            retVal = false;
        }
        if(mutex == null) {
            Log._3_err(this, "CryptoMutex from message is null during Encrypt.");
            retVal = false;
        }
        if(sslEngine == null) {
            Log._3_err(this, "SSLEngine from message is null during Encrypt.");
            return false;
        }

        return retVal;
    }

    /**
     * Creates a array of application buffers of a certain max size out of a larger one.
     *
     * @param plain The ByteBuffer to chunk apart
     * @param size The max size application ByteBuffers needed out of plain
     * @return ByteBuffer[] of chunked smaller ones out of plain
     */
    private ByteBuffer[] makeApplicationBuffers(ByteBuffer plain, int size) {

        int total = plain.remaining();

        int numberOfBuffers = (total / size) + 1;

        ByteBuffer[] array = new ByteBuffer[numberOfBuffers];

        for(int i = 0;i < numberOfBuffers;i++) {
            ByteBuffer appbuf = ByteBuffer.allocate(size);
            if(plain.remaining() >= size) {
                byte[] b = new byte[size];
                plain.get(b);
                appbuf.put(b);
            } else {
                appbuf.put(plain);
            }
            appbuf.flip();
            array[i] = appbuf;
        }

        return array;
    }

    /**
     * Gets the total number of bytes being carried by the array of ByteBuffers.
     *
     * @param appBuffs ByteBuffers[] to find the total of all bytes
     * @return The sum of the remaining bytes of all the ByteBuffers
     */
    private long getTotalBytes(ByteBuffer[] appBuffs) {
        long retVal = 0;
        for(int i = 0;i < appBuffs.length; i++) {
            retVal += appBuffs[i].remaining();
        }
        return retVal;
    }

}

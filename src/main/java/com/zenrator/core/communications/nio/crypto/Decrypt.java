package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.ExitQueue;
import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * Responsible for all of the actual decryption action.
 *
 */
public class Decrypt implements CvsVersionInterface {

    private static final String MODULE = "SSLDecrypt";

    private ExitQueue _exitQueue = null;

    private static final int MAX_BYTE_BUFFER_SIZE = 32768;

    /**
     * Version Info, automatically maintained by CVS/SVN, do not edit.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: Decrypt.java 23908 2011-03-18 00:02:34Z builduser $");

    public Decrypt() {
    }

    /**
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return "Decrypt";
    }

    /**
     * Setup the place where the decrypted data is going to be queued after
     * decryption.
     *
     * @param exitQueue The ExitQueue used to listen for the decryption results
     */
    public void setExitQueue(ExitQueue exitQueue) {
        _exitQueue = exitQueue;
    }

    /**
     * Does the actual decryption and reassembly of decrypted message parts
     * (if needed).  Will send decrypted data to the ExitQueue when decryption
     * is complete.
     *
     * @param key SelectionKey to act upon
     * @param priority The priority of the the pending data
     * @param encryptedBuffers ByteBuffers[] of encrypted data to decrypt
     * @param numMessageBuffers The total number of encrypted buffers in the original
     *                          message including message headers
     * @param sslEngine SSLEngine to be used to make the decryption happen
     * @param nioSelector NioSelector to update with any changes to the SelectionKey
     * @param mutex The exclusive entry thread access lock for executing decryption
     *              commands
     */
    public void execute(ConnectionsKey key, int priority, ByteBuffer[] encryptedBuffers,
                        int numMessageBuffers, SSLEngine sslEngine, NioSelector nioSelector,
                        Lock mutex) {

        if(_exitQueue == null) {
            Log._3_err(this, "ExitQueue is null during Decrypt.");
            return;
        }

        if(key == null) {
            Log._3_err(this, "ConnectionsKey from message is null during Decrypt.");
            return;
        }

        if(encryptedBuffers == null) {
            // EOF has been sent, fake an exit message
            connectionEnded(key, numMessageBuffers);
            return;
        }

        ByteBuffer[] plainBuffers = null;
        boolean decryptSuccess = true;

        if(mutex != null) {
            mutex.lock();
            try {
                if(verify(nioSelector, encryptedBuffers, sslEngine)) {
                    SSLSession session = sslEngine.getSession();
                    if(session == null || (session.isValid() == false)) {
                        if(Log.test(this, 7)) Log._7_debug(this, "Could not verify decrypt session.");
                        return;
                    }
                    if(Log.test(this, 11)) Log._B_event_debug(this, new String[]{"session ApplicationBufferSize: ", String.valueOf(session.getApplicationBufferSize())});

                    // One plain buffer per message buffer, each sized to the session's application buffer size
                    plainBuffers = allocatePlainBuffers(numMessageBuffers, session.getApplicationBufferSize());

                    SSLEngineResult result = null;
                    if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Total bytes to decrypt: ", String.valueOf(getTotalBytesByPosition(encryptedBuffers))});

                    for(int i = 0; i < encryptedBuffers.length; i++) {
                        ByteBuffer encrypted = encryptedBuffers[i];

                        encrypted.flip();
                        if(Log.test(this, 11)) Log._B_event_debug(this, new String[]{"Decrypting: encrypted buffer: ",String.valueOf(encrypted)});

                        try {
                             result = sslEngine.unwrap(encrypted, plainBuffers);
                             if ( Log.test(this, 8) ) Log._8_mode_debug(this, "ssl unwrap result: " + result.getStatus().toString());

                             // Have to account for overflows on buffers, lengthen if needed
                             while (result.getStatus().equals(SSLEngineResult.Status.BUFFER_OVERFLOW)) {
                                // unwrap the rest into one more buffer of the same size
                                ByteBuffer[] tmpByteArray = { ByteBuffer.allocate(plainBuffers[0].capacity() * 1) };

                                result = sslEngine.unwrap(encrypted, tmpByteArray);

                                // Append the tmpByteArray to the previously allocated buffers
                                ByteBuffer[] tmpBigEnoughBuffArr = new ByteBuffer[plainBuffers.length + tmpByteArray.length];
                                System.arraycopy(plainBuffers, 0, tmpBigEnoughBuffArr, 0, plainBuffers.length);
                                System.arraycopy(tmpByteArray, 0, tmpBigEnoughBuffArr, plainBuffers.length, tmpByteArray.length);

                                // use the larger array now, continue as long as overflow condition still happens
                                plainBuffers = tmpBigEnoughBuffArr;
                            }

                             if ( Log.test(this, 8) ) Log._8_mode_debug(this, "ssl unwrap result: " + result.getStatus().toString() );



                        } catch(SSLException ssle) {
                            Log._3_err(this, new String[]{"FATAL: ssle exception during decrypt.  Last decryption result: ", String.valueOf(result)});
                            if(Log.test(this, 8)) Log.mode_debug(this, ssle);

                            decryptSuccess = false;
                            // Given we have mangled the incomming encrypted message data we should consider
                            // the channel useless and clean it up
                            nioSelector.reportCancelledKey(key, "SSLException while decrypting: " + ssle);
                            break;
                        }

                    }

                } else {
                    Log._4_warning(this, "Could not verify decrypt data.");
                }

            } catch (Exception e) {
                // Do not let any exceptions escape
                Log.exception(module(), e);
            } finally {
                mutex.unlock();
            }

            try {
                if(decryptSuccess) {
                    if(plainBuffers != null) {
                        // Part of a larger message, re-assemble
                        ByteBuffer plain = condense(plainBuffers);

                        plain.flip();
                        if(Log.test(this, 10)) Log._A_message_debug(this, new String[]{"Decrypted message: " + String.valueOf(plain)});

                        byte[] b = new byte[plain.remaining()];
                        plain.get(b);
                        _exitQueue.exitEnqueue(b, key, priority);
                    }
                } else {
                    if(Log.test(this, 7)) Log._7_debug(this, "Message dropped, content unknown/undecryptable.");
                }
            } catch (Exception e) {
                Log._3_err(this, new String[]{"Error completeing decrypt.  ", "Message dropped, content unknown/undecryptable."});
                Log.exception(module(), e);
            }

        } else {
            Log._3_err(this, "CryptoMutex from message is null during Decrypt.");
        }
    }

    /**
     * Verify that all of the data and elements neccessary for processing a Message exist
     * as expected.
     *
     * @param selector NioSelector to do action with
     * @param data ByteBuffers[] of data to interact with
     * @param sslEngine SSLEngine to make the sending happen
     * @return true if all good false if any errors were found
     */
    private boolean verify(NioSelector selector, ByteBuffer[] data, SSLEngine sslEngine) {
        boolean retVal = true;

        if(data == null) {
            Log._3_err(this, "ByteBuffer from message is null during Decrypt.");
            retVal = false;
        }
        if(sslEngine == null) {
            Log._3_err(this, "SSLEngine from message is null during Decrypt.");
            retVal = false;
        }
        if(selector == null) {
            Log._3_err(this, "NioSelector from message is null during Decrypt.");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Condenses the input buffer array into a buffer that is ready to be read.
     *
     * @param inbuffs ByteBuffer[] of data to combine into a ByteBuffer
     * @return the combined ByteBuffer
     */
    private ByteBuffer condense(ByteBuffer[] inbuffs) {

        int length = 0;
        for (int i = 0; i < inbuffs.length; i++) {
            ByteBuffer in = inbuffs[i];
            length += in.flip().remaining();
        }
        ByteBuffer out = ByteBuffer.allocate(length);

        for (int i = 0; i < inbuffs.length; i++) {
            ByteBuffer in = inbuffs[i];
            byte[] b = new byte[in.remaining()];
            in.get(b);
            out.put(b);
        }

        return out;
    }

    /**
     * Creates an array of ByteBuffers each of the same size.
     *
     * @param num How many buffers to make
     * @param size How big each ByteBuffer should be
     * @return ByteBuffer[] of num ByteBuffers each of size size
     */
    private ByteBuffer[] allocatePlainBuffers(int num, int size) {
        ByteBuffer[] retVal = new ByteBuffer[num];
        for(int i = 0; i < num; i++) {
            retVal[i] = ByteBuffer.allocate(size);
        }
        return retVal;
    }

    /**
     * Get the total number of bytes being held by all the ByteBuffers.
     *
     * @param appBuffs ByteBuffer[] to get the total size of
     * @return The sum total of all the ByteBuffers byte buffer postion
     */
    private long getTotalBytesByPosition(ByteBuffer[] appBuffs) {
        long retVal = 0;
        for(int i = 0;i < appBuffs.length; i++) {
            retVal += appBuffs[i].position();
        }
        return retVal;
    }

    /**
     * Puts the connection ended message directly onto the exit queue of this Decrypt
     * object.
     *
     * @param key ConnectionsKey to associate the generated data to
     * @param id  The total number of the encrypted messages received
     */
    private void connectionEnded(ConnectionsKey key, int id) {
        Message newMessage = new Message();

        newMessage.messageType = ComConstants.MSG_NIO_INTERNAL_CONNECTION_CLOSING;

        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(id);

        newMessage.hops = 0;
        newMessage.timeStamp = 0;
        newMessage.priority = 0;
        newMessage.destination = "";
        newMessage.source = "";
        newMessage.size = 0;

        // pack message in the data for transport to to exit queue
        newMessage.data = bb.array();

        byte[] bytes = MessageByteConverter.getBytes(newMessage);
        _exitQueue.exitEnqueue(bytes, key, 2);
    }

}

package com.zenrator.core.communications.nio.crypto;

import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.DecryptMessage;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public class DecryptHandshake implements CvsVersionInterface {

    private NioSelector _nioSelector = null;

    /**
     * Version Info, automatically maintained by CVS/SVN, do not edit.
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: DecryptHandshake.java 23873 2011-03-14 18:40:48Z builduser $");

    public DecryptHandshake() {
    }

    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return "DecryptHandshake";
    }

    public void setNioSelector(NioSelector nioSelector) {
        _nioSelector = nioSelector;
    }


    /**
     * This method contains the main loop for handshakingAndDecrypting the data.
     *
     * @param message DecryptMessage containing all relevant data and references
     * @return true if the handshaking is completed false if there are more handshake steps to be done
     * @throws IOException
     */
    protected boolean doHandshake(DecryptMessage message) throws IOException {
        boolean retVal = false;
        boolean doneDecrypting = false;

        if(Log.test(this, 14)) Log._E_branch_debug(this, "DECRYPTING  ");

        ConnectionsKey key = message.getKey();
        ByteBuffer data = message.getData()[0]; // Only allow single buffers for now
        SSLEngine sslEngine = message.getSSLEngine();

        String[] sa = sslEngine.getEnabledProtocols();
        String protocol = "";

        if (sa != null) {
            for (int i = 0; i < sa.length; i++) {
               protocol = protocol+sa[i];
            }
        }

        synchronized (sslEngine)
        {
            data.flip();

            while (!doneDecrypting) {
                // Create a byte buffer for holding the unwrapped data
                ByteBuffer decryptedData = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());

                // Do handshaking
                SSLEngineResult.HandshakeStatus hsStatus = sslEngine.getHandshakeStatus();

                if(Log.test(this, 14)) Log._E_branch_debug(this, new String[]{"decrypting new loop ...... hsstuatus: ",String.valueOf(hsStatus.toString())});

                // process the handshake state machine
                switch (hsStatus) {
                    case FINISHED:
                        if(Log.test(this, 14)) Log._E_branch_debug(this, "case: FINISHED");
                        retVal = true;
                        doneDecrypting = true;
                        break;

                    case NEED_TASK:
                        // Run the delegated tasks
                        if(Log.test(this, 14)) Log._E_branch_debug(this, "case: NEED_TASK");
                        doTasks(sslEngine);
                        break;

                    case NEED_UNWRAP:
                        // Unwrap the incoming handshake data
                        if(Log.test(this, 14)) Log._E_branch_debug(this, "case: NEED_UNWRAP");

                        SSLEngineResult res = sslEngine.unwrap(data, decryptedData);
                        if(Log.test(this, 14)) Log._E_branch_debug(this, new String[]{"Unwrapping result: ", String.valueOf(res)});

                        // not enough data to continue, go out and wait for more data
                        if(res.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP && res.getStatus() != SSLEngineResult.Status.OK) {
                            retVal = false;
                            doneDecrypting = true;
                        }
                        break;

                    case NEED_WRAP:
                        // Let the selector produce and send the handshake data
                        if(Log.test(this, 14)) Log._E_branch_debug(this, "case: NEED_WRAP");
                        _nioSelector.sendHandshakeData(key,new byte[0]);

                        // our work is done, go out and wait for incoming data to decrypt
                        retVal = false;
                        doneDecrypting = true;
                        break;

                    case NOT_HANDSHAKING:
                        if(Log.test(this, 14)) Log._E_branch_debug(this, "case: NOT_HANDSHAKING");
                        retVal = true;
                        doneDecrypting = true;
                        break;

                    default:
                        Log._4_warning(this, new String[]{"Unknown handshake status: ", String.valueOf(hsStatus)});
                        return false;
                }
            }
        } // end synch

        if(Log.test(this, 14)) Log._E_branch_debug(this, "DECRYPTING  DONE  ");

        return retVal;
    }

    /**
     * Executes the delegated tasks, execution of diffie-hellman style key exchange
     * computations is a typical example of such a task.
     *
     * @param sslEngine Contains the sslEngine on which we're running this stuff
     * @return The state of the engine after doing the tasks
     */
   private SSLEngineResult.HandshakeStatus doTasks(SSLEngine sslEngine) {
        Runnable runnable;
        /*
         * Consume and run all the tasks before falling back to the main
         * handshake loop.
        */

        while ((runnable = sslEngine.getDelegatedTask()) != null) {
            runnable.run();
        }
        SSLEngineResult.HandshakeStatus hsStatus = sslEngine.getHandshakeStatus();

        return hsStatus;
    }

}

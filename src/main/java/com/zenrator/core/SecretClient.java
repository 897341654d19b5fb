package com.zenrator.core;

import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.util.Log;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.udl.Udl;

/**
A class to request and receive a secret database key from the Manager.
It is implemented as a singleton.
*/
public class SecretClient implements UdlMessageListener
{
        /**
         * Stays null if construction fails, so each later getInstance call retries it.
         */
        private static SecretClient myInstance = null;

        /**
        * Get or create the unique instance of SecretClient.
        * <p>
        * @return Returns A unique ready to use instance of SecretClient, or null if it could not be created.
        */
        public static synchronized SecretClient getInstance()
        {
                if (myInstance == null)
                {
                        try
                        {
                                myInstance = new SecretClient();
                        }
                        catch (Exception e)
                        {
                                Log.exception("SecretCenter", e);
                        }
                }
                return myInstance;
        }

        /**
        * Registers this instance for secret key messages.
        * <p>
        * @throws Exception if SpopComm is not initialized.
        */
        private SecretClient() throws Exception
        {
                // SpopComm must be started first, because the constructor registers with it.
                SpopComm sc = SpopComm.getInstance();
                if (sc == null)
                        throw new Exception("Agent Communications must be initialized before the Secret Client can be started");
                // Requests go out as message 301 and replies come back as 300, which postMessage
                // handles.
                sc.addMessageListener(ComConstants.SECRET_CENTER_KEY_MESSAGE_ID, this);
        }

        /**
        * Send a request to the manager to supply the secret key.
        */
        public void sendRequest()
        {
                // Throws NullPointerException if SpopComm was never started.
                SpopComm sc = SpopComm.getInstance();
                sc.sendMessageToManager(ComConstants.SECRET_CENTER_REQUEST_MESSAGE_ID, new Udl("SecretKeyRequest"));
        }


        /**
        * Accepts secret key messages (type 300) sent from the manager and hands the
        * bytes of the "Key" attribute to the DatabaseManager.
        * <p>
        * @param type the type of the posted message.
        * @param sender_id the ID of the sender of the message.
        * @param time the time in millis of when the message was received.
        * @param m the UDL based message sent by the Manager.
        */
        public void postMessage(int type, String sender_id, long time, Udl m)
        {
                if (type == ComConstants.SECRET_CENTER_KEY_MESSAGE_ID)
                {
                        // Messages of any other type are ignored.
                        byte[] key = m.getAttribute("Key").getDataAsBytes();

                        // Put the key in the DatabaseManager
                        DatabaseManager dm = DatabaseManager.getInstance();
                        dm.setKey( key );
                        Log.info("SecretCenter", "Received a secret key");
                }
        }
}

/*
 * Starts and owns the agent's single communications module and talks through it to the parent
 * node, the manager. start builds the one instance under a lock. Construction first seeds a
 * "communications" repository with defaults when it is missing, then starts ComModuleSpop, waits
 * for it to initialize, and registers a listener that queues incoming alerts. Only then is the
 * instance registered with BasicComm so its static calls route here. Every outbound path ends in
 * comModule.sendParent.
 */
package com.zenrator.core;

import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.core.communications.common.ComStoreInfo;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.comminfo.AbstractObservableConnection;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferComponent;
import com.zenrator.core.communications.spop.ComModuleSpop;
import com.zenrator.core.genericpump.wireformat.WireFormatTransmuter;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.List;

/**
Provides access to the communications module.
<p>
Contego module agents should use this class to send messages to the parent node.
<p>
Do not send messages to another agent using this class.
<p>
@see com.zenrator.core.Contego
*/
public class SpopComm extends BasicComm implements AlertListener {

        private ComModuleSpop comModule;
        /**
         * postAlert uses this message id for alerts without associations; alerts with associations
         * go out under ComConstants.ALERT_ASSOCIATION instead.
         */
        private static final int MSG_ALERT = 200;
        private static final int SLEEP_TIME = 1000;

        public static final int TRANSMISSION_ERROR = -2;
        public static final int TRANSMISSION_SUCCESS = 0;

        private static SpopComm myInstance = null;
        private static Object constructionMutex = new Object();

        /**
         * Kept in a static field so the port bound by start on older Windows stays held for the
         * rest of the process.
         */
        private static ServerSocket _dummySocket = null;

        /**
         * Matches the root element name of the default Udl that the constructor writes to the
         * communications repository.
         */
        public static final String ROOT_ELEMENT_NAME = "AgentCom";
        public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.ComModuleSpop";


        /**
        * Starts communications module.
    * <p>
    * @param managerIp the host address of the manager
    * @param installPort the installation port.
    * @param securePort the secure port on which to communicate.
    */
        public static SpopComm start(String managerIp, int installPort, int securePort, int nioSecurePort, AbstractObservableConnection commInfo)
        {
        String OS = System.getProperty("os.name");
        String full_os = Contego.getOsSignature();
        Log.status("Communications", "Operating System == "+full_os);

        // On these systems a fixed port is bound to ensure only one node runs
        if ( OS.equals("Windows 95") || OS.equals("Windows 98") || OS.equals("Windows Me") )
        {
            Log.status("Communications", "Establishing node uniqueness.");
            // If another process already holds port 37895, binding fails, and the catch treats
            // this as a running node and exits with status 0.
            try { _dummySocket = new ServerSocket(37895); }
            catch(IOException e)
                {
                Log.status("Communications", "Node already exists. Aborting load.");
                System.exit(0);
                }
        }

        // Only the first call constructs; later calls return the existing instance and ignore
        // their arguments. The lock is held through the whole constructor, including its
        // initialization wait, so getInstance blocks meanwhile.
        synchronized(constructionMutex){
          if( myInstance == null ){
            myInstance =
            new SpopComm(managerIp, installPort, securePort, nioSecurePort, commInfo);
            // This runs only after the constructor returns, so BasicComm's static calls never
            // reach a module that is still initializing.
            signalFullyConstructed(myInstance);
          }
          return myInstance;
        }
    }

    public ComModuleSpop getComModuleSpop()
    {
        return comModule;
    }

    public static SpopComm getInstance(){
      synchronized(constructionMutex){ return myInstance; }
    }

    private SpopComm(String managerIp, int installPort, int securePort, int niosecurePort, AbstractObservableConnection commInfo)
    {
        DatabaseManager db = DatabaseManager.getInstance();
        // first check to see if the repository has been created
        if (!db.hasRepository("communications"))
        {
                // The repository does not exist; create it
                db.createRepository("communications", 1);

                // Write default values
                Udl udl = new Udl("AgentCom");
                ComNodeInfo myInfo = new ComNodeInfo(managerIp, installPort, securePort, 0, (short)0,(short)0,niosecurePort);

                // Random password of printable characters ('!' to '~')
                SecureRandom r = new SecureRandom();
                byte[] passwordBytes = new byte[10];
                for(int i = 0; i < 10; i++)
                {
                        // nextInt(94) yields 0 to 93, and adding 33 gives 33 to 126. For example,
                        // 0 becomes '!' and 93 becomes '~'.
                        byte nextChar = (byte) (r.nextInt(94) + 33);
                        passwordBytes[i] = nextChar;
                }
                String password = new String(passwordBytes);

                ComStoreInfo myStore = new ComStoreInfo(ComConstants.COM_SPOP + File.separator + "private.zenrator", password,
                                ComConstants.COM_SPOP + File.separator + "hierarchy.zenrator", password,
                                ComConstants.COM_SPOP + File.separator + "peer.zenrator", password);
                                                udl.addElement(myInfo.toUdl());
                                                udl.addElement(myStore.toUdl());
                // Defaults are written only when the repository is missing. An existing repository
                // keeps its stored node info and passwords, and the address and port arguments are
                // then not written to it.
                db.postData("communications", udl);
        }

        comModule = new ComModuleSpop(commInfo);
        comModule.start();

        // Polls every 250 ms with no timeout and swallows interrupts, so if initialization never
        // completes, start never returns.
        while (!comModule.isInitialized())
        {
            try{ ZenraTorThread.sleep(250); }
                catch(InterruptedException e) {}
        }

                // Each message with id 202 is decoded into an Alert and written to CommAlertQueue
                // with a blocking write, on the thread that calls postMessage.
                comModule.addListener(202,
                        new MessageListener()
                        {
                                AlertListener alertListener;
                                public void postMessage(Message msg)
                                {
                                        Alert alert = new Alert(msg.data);
					CommAlertQueue.getInstance().writeAlertBlocking(alert);
                                }
                        });
    }

        public int getUniqueId()
        {
                // Returns -1 while the module or its node info is not yet available.
                if ( comModule == null ) return -1;
                if ( comModule.comNodeInfo == null ) return -1;
                return comModule.comNodeInfo.getMyUniqueId();
        }

        public void postAlert(Alert alert)
        {
                boolean sent = false;

                if (alert == null)
                        return;

                // A null or empty association list sends the alert's own wire format under
                // MSG_ALERT. Otherwise the bytes come from WireFormatTransmuter and are re-encoded
                // on each attempt.
                List<String> v = alert.getAssociation();

                if (v == null || v.size() == 0)
                {
                        // Retries every SLEEP_TIME ms with no limit and swallows interrupts, so
                        // the caller blocks until the parent accepts the message.
                        while (!sent)
                        {
                                sent = sendMessageToManager(MSG_ALERT, alert.toWireFormat());
                                if (!sent)
                                {
                                        try
                                        {
                                                ZenraTorThread.sleep(SLEEP_TIME);
                                        }
                                        catch(InterruptedException e) {}
                                }
                        }
                }// end if
                else
                {
                        while (!sent)
                        {
                                byte[] bytes = WireFormatTransmuter.getBytes(alert);
                                sent = sendMessageToManager(ComConstants.ALERT_ASSOCIATION, bytes);

                                if (!sent)
                                {
                                        try
                                        {
                                                ZenraTorThread.sleep(SLEEP_TIME);
                                        }
                                        catch(InterruptedException e) {}
                                }
                        }

                }
        }

        @Override
        public boolean sendMessage(final Message message, final int destinationId)
        {
            // destinationId is not used; the message always goes to the parent node.
            return comModule.sendParent(message);
        }

        @Override
        public boolean sendMessage(final int messageId, final byte[] data, final int destinationId)
        {
            // destinationId is ignored here as well, and the bytes go to the manager.
            return sendMessageToManager(messageId, data);
        }

        public boolean sendMessageToManager(int messageId, byte[]message)
        {
                //there MUST be a 'source' listed. we'll use our name here.
                Message msg = comModule.buildNetworkMessage(messageId,"Manager");
                msg.source = comModule.comNodeInfo.getMyName();
                msg.data = message;

        // A null payload is sent with size 0 instead of failing on data.length.
        if ( msg.data == null ){
          msg.size = 0;
        }
        else { msg.size = msg.data.length; }

                return comModule.sendParent(msg);
        }


    public boolean sendMessageToManager(int messageId, Udl message)
    {
            try
            {
                Message msg = comModule.buildNetworkMessage(messageId,"Manager");
            // getBytes uses the platform default charset. Any exception is logged and returned as
            // false, whereas the byte array overload lets exceptions propagate.
            msg.data = UdlParse.toXml(message).getBytes();
            msg.source = comModule.comNodeInfo.getMyName();
            msg.size = msg.data.length;
            return comModule.sendParent(msg);
        }
                catch(Exception e)
                {
                        Log.exception("Communications", e);
                        return false;
                }
    }


    /**
    Add your message listener to the Comm module so that you get messages.
        <p>
        Contego messages are defined at:
        <p>
        {@link com.zenrator.core.communications.common.ComModule}
        <p>
        You can also add your own message types.
        <p>
        @param messageId the id of the message you wish to receive.
        <p>
        @param ml an instance of a class that supports the MessageListener interface.
        <p>
        @see com.zenrator.core.communications.common.ComModule MessageListener
     */
    @Override
    public boolean addMessageListener(final int messageId, final MessageListener ml)
    {
        return comModule.addListener(messageId, ml);
    }

    public boolean addMessageListener(int messageId, UdlMessageListener ml)
    {
        // The Udl listener is wrapped in a translator so module messages reach it; SecretClient
        // registers itself this way.
        UdlMessageTranslator trans = new UdlMessageTranslator(ml);
        return comModule.addListener(messageId, trans);
    }

    public TransferComponent getTransferComponent()
    {
        if (comModule != null)
            return comModule.getTransferComponent();
        return null;
    }
}

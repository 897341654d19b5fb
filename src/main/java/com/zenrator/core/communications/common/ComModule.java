/*
 * Sets up a node's link to its parent. The constructor loads node and key-store settings from the
 * "communications" database entry, then builds the certificate helper, the network parent and two
 * inbound queues. setUp installs the node, either by generating its own certificate or by getting
 * one signed by the parent with retries, and then opens and starts the parent connection. Outbound
 * messages go through sendParent, which picks a channel by message type and two properties read at
 * construction; inbound messages go through postMessage into a data-stream queue or a command
 * queue that callers drain with the pop methods. doReconnect is called repeatedly while the parent
 * is down and spaces attempts by a growing random interval, and storeData writes settings back in
 * the shape the constructor reads.
 */
package com.zenrator.core.communications.common;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.common.comminfo.AbstractObservableConnection;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferComponent;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.core.communications.common.query.ComAdapter;
import com.zenrator.core.communications.nio.client.NioComNetworkParent;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.core.util.NetworkAddressUtilities;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.database.DatabaseManager;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base Com module
 */
public abstract class ComModule implements StorableUdl, CvsVersionInterface {

    public final static String MODULE = ComModule.class.getSimpleName();
    public final static CvsInfo VERSION = new CvsInfo("$Id: ComModule.java 24741 2011-09-22 23:05:02Z builder $");

    /**
     * Built once from this module and the connection info passed to the constructor, and handed
     * out by getAdapter.
     */
    private final ComAdapter _comAdapter;
    /**
     * Both channel flags are read from properties once, in the constructor, and never change
     * afterwards; sendParent checks them in order.
     */
    private final boolean _commandChannelEnabled;
    private final boolean _priorityChannelEnabled;

    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return MODULE;
    }

    public static final String ROOT_ELEMENT_NAME = "ComModule";
    public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.common.ComModule";

    public ComCertificate comCertificate;
    protected ComNetworkParent comNetworkParent;
    protected DatabaseManager database;
    /**
     * Listeners keyed by message type; addListener keeps only the first listener registered for
     * each type.
     */
    protected ConcurrentHashMap<Integer, MessageListener> commandMessageListener;
    public ComNodeInfo comNodeInfo;
    public ComStoreInfo comStoreInfo;
    /**
     * Inbound queues: postMessage fills them by message type, and popCommandMessage and
     * popDataStreamMessage drain them.
     */
    private FifoQueue<Message> commandMessageQueue;
    private FifoQueue<Message> dataStreamQueue;
    /**
     * Time of the last disconnect or failed reconnect attempt; null means no reconnect wait is
     * running yet, and doReconnect then starts one.
     */
    private Calendar startDisconnected;
    /**
     * Milliseconds doReconnect waits after startDisconnected before trying again; it starts at
     * 30000, grows after each failure and returns to 30000 after a success.
     */
    private long reConnectInterval;
    protected TransferComponent _transfers;

    public ComModule(AbstractObservableConnection commInfo) {
        _comAdapter = new ComAdapter(this, commInfo);

        // The command channel is off and the priority channel on unless the properties say
        // otherwise.
        _commandChannelEnabled = Contego.getInstance().properties.getBoolProperty("CommandChannelEnabled", false);
        _priorityChannelEnabled = Contego.getInstance().properties.getBoolProperty("PriorityChannelEnabled", true);
        //Add a security provider.
        Security.addProvider(Security.getProvider("SunJSSE"));

        database = DatabaseManager.getInstance();
        // The query result is walked two levels down: the first element's children are the
        // settings blocks, such as ComNode and ComStore.
        Udl udl = database.executeQuery("communications");
        Udl configUdl = null;
        // Without the communications entry, or with an empty one, nothing can be configured, so
        // the process exits instead of continuing.
        if (udl == null) {
            Log.error("Communications", "Communications Database is empty. Unable to initialize Communications");
            System.exit(0);
        }
        Enumeration e = udl.getElements();
        if (e.hasMoreElements()) {
            udl = (Udl) e.nextElement();
            e = udl.getElements();
        } else {
            Log.error("Communications", "Communications Database is empty. Unable to initialize Communications.");
            System.exit(0);
        }
        while (e.hasMoreElements()) {
            configUdl = (Udl) e.nextElement();
            if (configUdl == null) {
                continue;
            }
            String name = configUdl.getName();
            // Legacy fully qualified element names are renamed in place to the short names, so the
            // checks below match either form and the Udl itself now carries the short name.
            if (name.equals("com.zenrator.puma.communications.common.ComNodeInfo")) {
                name = "ComNode";
                configUdl.setName(name);
            }
            if (name.equals("ComNode")) {
                comNodeInfo = new ComNodeInfo(configUdl);
                // Registered as the shared ComNodeInfo instance, so code that reaches it through
                // ComNodeInfo sees this same object.
                ComNodeInfo.setInstance(comNodeInfo);
                continue;
            }
            if (name.equals("com.zenrator.puma.communications.common.ComStoreInfo")) {
                name = "ComStore";
                configUdl.setName(name);
            }
            if (configUdl.getName().equals("ComStore")) {
                comStoreInfo = new ComStoreInfo(configUdl);
            }
        }
        comCertificate = new ComCertificate(this);
        comNetworkParent = new NioComNetworkParent(this, commInfo);
        commandMessageQueue = new FifoQueue<Message>("CommandMessageQueue");
        dataStreamQueue = new FifoQueue<Message>("DataStreamQueue");
        commandMessageListener = new ConcurrentHashMap<Integer, MessageListener>();
        // 30000 ms is the first reconnect wait; startDisconnected stays null until doReconnect
        // first runs.
        reConnectInterval = 30000;
        startDisconnected = null;
    }

    public ComAdapter getAdapter(){
        return _comAdapter;
    }

    private void initializeDatabase() {
    }

    /**
     * Returns false when an integrity check, certificate generation or a manual-install
     * precondition fails, and exits the process when installing with the parent never succeeds.
     * Install state 2 only checks the existing certificate; any other state names the node,
     * installs by state 0 or 1, records state 2 and stores the settings, then connects.
     */
    protected boolean setUp() {
        if (comNodeInfo.getInstallState() == 2) {
            if (!comCertificate.integrityCheck()) {
                Log.info("ComModule", "Com certificate did not pass integrity check");
                return false;
            }
            Log.info("Communications", "We are already installed, certificates are here.");
        } else {
            Log.info("Communications", "We are not installed yet, certificates missing");
            try {
                // The short lowercase host name becomes the node name, e.g. "Node7.lab.local"
                // gives "node7"; if the lookup fails the numeric address is tried, and then the
                // literal loopback address.
                String name = new String(InetAddress.getLocalHost().getHostName());
                int index = name.indexOf(".");
                if (index != -1) {
                    name = name.substring(0, index);
                } //end if
                comNodeInfo.setMyName(name.toLowerCase());
            } //end try
            catch (UnknownHostException uhe) {
                try {
                    comNodeInfo.setMyName(InetAddress.getLocalHost().getHostAddress());
                } //end try
                catch (UnknownHostException uhe2) {
                    comNodeInfo.setMyName("127.0.0.1");
                } //end catch
            } //end catch
            if (comNodeInfo.getInstallState() == 0) {
                //GENERATE It's own certificate.
                //If no parent IP is specified, we are a ROOT.
                if (comNodeInfo.getParentIP() == null) {
                    if (!generateCertAndUid()) {
                        return false;
                    }
                } //end if

                //If we're not ROOT, we must install with the parent.
                else {
                    boolean success = false;
                    int maxTries = 10;
                    try {
                        // A missing property also makes parseInt throw NumberFormatException, so
                        // both an absent and a non-numeric value leave the default of 10 attempts.
                        maxTries = Integer.parseInt(ContegoCorePropertyMap.getInstance().puma().getProperty("AgentInstallAttempts"));
                    } catch (NumberFormatException nfe) {
                        Log.debug("Communications", "Max number of agent install attempt property is not a numerical value, default to " + maxTries, 1);
                    }
                    // With maxTries of -1 the counter is held at -1, so the bound check stays true
                    // and installing repeats until it succeeds; otherwise the counter runs from 1
                    // to maxTries, e.g. up to 10 tries. Any success ends the loop at once.
                    for (int install = (maxTries == -1) ? maxTries : 1; ((success == false) && (install <= maxTries)); install = (maxTries == -1) ? maxTries : (install + 1)) {
                        //Try to install with the Agent.
                        success = autoInstall();
                        //If the install failed, delete the certificate and generate a new one with new cert/uid.
                        if (success == false) {
                            Log.info("Communications", "Failed to install with agent with uid of: " + comNodeInfo.getMyUniqueId());
                            // Each failed attempt discards the stored certificates and creates a
                            // new certificate and unique id before the next try.
                            comCertificate.deleteAll();
                            try {
                                ZenraTorThread.currentThread().sleep(500);
                            } catch (InterruptedException ie) {
                            }
                            if (!generateCertAndUid()) {
                                Log.info("Communications", "Generation of new Cert and Uid failed");
                                return false;
                            }
                        }
                    }
                    // Once every attempt is used up, the certificates are removed and the process
                    // exits rather than returning false.
                    if (success == false) {
                        Log.error("Communications", "Could not install with certificate and unique id.");
                        comCertificate.deleteAll();
                        System.exit(0);
                    }
                }
            } else if (comNodeInfo.getInstallState() == 1) {
                // State 1 needs the unique id from configuration; its text becomes the store alias
                // before the certificate is checked.
                if (comNodeInfo.getMyUniqueId() == 0) {
                    Log.error("Communications", "The uniqueId must be set when a manual install is done.");
                    return false;
                }
                comStoreInfo.setAlias(Integer.toString(comNodeInfo.getMyUniqueId()));
                if (!comCertificate.integrityCheck()) {
                    return false;
                }
            }
            // The install state is persisted here, so the next start takes the state-2 branch and
            // skips installation.
            comNodeInfo.setInstallState((short) 2);
            storeData();
        }
        // With no parent IP, setUp returns true without opening any connection.
        if (comNodeInfo.getParentIP() != null) {
            Log.status("ComModule", "Opening installed connection to parent.");
            //Now that we have our certificate and our unique ID, we can
            //open the connection to the parent (while specifying SSL)
            comNetworkParent.openParentConnection(comNodeInfo.getParentIP(),
                    comNodeInfo.getParentSecurePort(),
                    comNodeInfo.getNioParentSecurePort());
            //Notify threads that processor should start now.
            comNetworkParent.start();
            // Wakes threads waiting on this module's monitor; doReconnect does the same after a
            // successful reconnect.
            synchronized (this) {
                notifyAll();
            }
        }
        return true;
    }

    /**
     * Self-signs a certificate for the node name and adds it to the trusted store under a newly
     * built unique id, whose string form is the alias. Returns false only when generation returns
     * null.
     */
    private boolean generateCertAndUid() {
        X509Certificate certificate = comCertificate.generateCertificate(comNodeInfo.getMyName(),
                "Engineering", "Company A",
                "Exampleville", "WA", "US", 1825);
        if (certificate == null) {
            return false;
        }
        Integer uniqueId = comCertificate.buildUniqueId();
        comCertificate.addCertificateToTrustedStore(certificate, uniqueId.toString());
        return true;
    }

    /**
     * Sends an install request with a fresh certificate to the parent's install port and blocks
     * until a reply arrives. The reply's child id becomes the node id and store alias, and the
     * returned chain is added. Returns false on a generation failure, an encode or decode error,
     * or a chain that cannot be added.
     */
    private boolean autoInstall() {
        Message messageOut = null, messageIn = null;
        InstallReplyMsgFormat inPacket = null;
        InstallRequestWithIPMsgFormat outPacket;
        X509Certificate certificate = comCertificate.generateCertificate(comNodeInfo.getMyName(),
                "Engineering", "Company A",
                "Exampleville", "WA", "US", 1825);
        if (certificate == null) {
            Log.error("Communications", "Could not generate certificate.");
            return false;
        }
        messageOut = buildNetworkMessage(0, "parent");
        outPacket = new InstallRequestWithIPMsgFormat();
        if ((messageOut == null) || (outPacket == null)) {
            Log.error("Communications", "Request messages for certificate signing is null!");
            return false;
        }
        try {
            // The request carries child id 0; the id to use comes back in the reply's child id.
            outPacket.setChildUniqueId(0);
            outPacket.setChildName(comNodeInfo.getMyName());
            outPacket.setCertificateRequest(certificate);
            InetAddress ia = NetworkAddressUtilities.getLocalHostIpV4Address();
            if (ia != null) {
                // InetAddress.toString gives the "hostname/address" form, while getHostAddress
                // gives only the numeric address. Both fields are empty strings when no IPv4
                // address is found.
                outPacket.setEventAddress(ia.toString());
                outPacket.setIPAddress(ia.getHostAddress());
            }
            else {
                Log.error("Communications", "Unable to get IP v4 address for the local host");
                outPacket.setEventAddress("");
                outPacket.setIPAddress("");
            }
            // Encoded with format id 23; the size field must match the encoded byte length.
            messageOut.data = MessageParsingInterface.encodeMessage(outPacket, 23);
            messageOut.size = messageOut.data.length;
            // The retry wait doubles after each null reply while it is below 480000 ms: 30000,
            // 60000, 120000, 240000, 480000, then it stays at 480000. The loop has no retry limit
            // and ends only when a reply arrives or an exception is thrown.
            int sleepTime = 30000;
            while (messageIn == null) {
                messageIn = comNetworkParent.installRequest(comNodeInfo.getParentIP(), comNodeInfo.getParentInstallPort(), messageOut);
                if (messageIn != null) {
                    InstallReplyMsgFormat out = (InstallReplyMsgFormat) MessageParsingInterface.decodeMessage(messageIn.data);
                    inPacket = out;
                } else {
                    try {
                        ZenraTorThread.sleep(sleepTime);
                    } catch (InterruptedException ie_e) {
                    }
                    if (sleepTime < 480000) {
                        sleepTime = sleepTime * 2;
                    }
                }
            }
        } catch (InvalidMessageCodeException imc_e) {
            Log.exception("Communications", imc_e);
            return false;
        }
        if (inPacket != null) {
            comNodeInfo.setMyUniqueId(inPacket.getChildUniqueId());
            // The alias before the change is passed along with the signed chain.
            String oldAlias = comStoreInfo.getAlias();
            comStoreInfo.setAlias(Integer.toString(inPacket.getChildUniqueId()));
            if (comCertificate.addSignedCertificateChain(inPacket.getCertificateChain(),
                    inPacket.getParentUniqueId(),
                    oldAlias)) {
                // The state is only set in memory here; setUp persists it through storeData.
                comNodeInfo.setInstallState((short) 2);
                Log.status("Communications", "This entity has got its certificate signed by the parent.");
            } else {
                Log.error("Communications", "Could not add the signed certificate to private store.");
                return false;
            }
        } else {
            Log.error("Communications", "Parent didn't send a message with the signed certificate.");
            return false;
        }
        return true;
    }

    /**
     * Send the specified message to our parent.
     *
     * @param message The message to be sent
     */
    public boolean sendParent(Message message) {
        // A null message, or one whose priority is below the node's drop threshold, is discarded
        // but still reported as sent.
        if (message == null) {
            return true;
        }
        if (comNodeInfo.getDropThreshold() > message.priority) {
            return true;
        }
        // The channel is chosen in order. Data-stream types always use the data channel; next
        // comes the command channel if it is enabled, whose outcome is not checked, so true is
        // returned; then the priority channel, which is on by default; otherwise the data channel.
        boolean isDataStreamMessage = isDataStreamMessageForSending(message.messageType);
        if (isDataStreamMessage == true) {
            byte[] bytes = MessageByteConverter.getBytes(message);
            return (comNetworkParent.sendPacketViaDataChannel(bytes));
        }
        if (_commandChannelEnabled) {
            comNetworkParent.sendParentViaCommandChannel(message);
            return true;
        }
        if (_priorityChannelEnabled) {
            byte[] bytes = MessageByteConverter.getBytes(message);
            return (comNetworkParent.sendPacketViaPriorityChannel(bytes));
        }
        byte[] bytes = MessageByteConverter.getBytes(message);
        return (comNetworkParent.sendPacketViaDataChannel(bytes));
    }

    public boolean sendParent(byte[] messageBytes) {
        // Raw bytes skip the null, priority and type checks and always use the data channel.
        return (comNetworkParent.sendPacketViaDataChannel(messageBytes));
    }

    public boolean isParentAlive() {
        // TODO send something to the parent
        if (comNodeInfo.getParentIP() == null) {
            return true;
        }
        return comNetworkParent.isRunning() != 0;
    }

    private boolean reConnectParent() {
        // Status 2 needs nothing. Status 1 skips opening and only calls start. Any other status
        // opens the parent connection first and returns false if that fails; every other path
        // returns true.
        if (comNetworkParent.isRunning() != 2) {
            if ((comNetworkParent.isRunning() != 1)
                    && (!comNetworkParent.openParentConnection(comNodeInfo.getParentIP(),
                    comNodeInfo.getParentSecurePort(),
                    comNodeInfo.getNioParentSecurePort()))) {
                return false;
            }
            comNetworkParent.start();
        }
        return true;
    }

    /* Exponential backoff of parent connection attempts */
    protected void doReconnect() {
        // The first call only records the disconnect time. Later calls do nothing until
        // reConnectInterval has passed, then try reConnectParent and wait 10 s. A status still at
        // 0, or a failed reconnect, grows the interval and restarts the timer; otherwise the timer
        // is cleared, the interval reset and waiters notified. Exceptions are logged and
        // swallowed.
        try {
            if (startDisconnected == null) {
                //We are disconnected.
                Log.info("Communications", "Start timer to reconnect to parent attempt.");
                startDisconnected = Calendar.getInstance();
                Log.debug("ComModule", "Start disconnect time (1): " + startDisconnected.getTime(), 4);
                Log.debug("ComModule", "Current reconnect interval: " + reConnectInterval, 4);
            } else {
                //Check if we have waited long enough to retry.
                long timeWaited = (Calendar.getInstance()).getTime().getTime() - startDisconnected.getTime().getTime();
                if (timeWaited > reConnectInterval) {
                    Log.info("Communications", "Reconnect to parent attempt.");
                    if (reConnectParent()) {
                        //Wait for 10 seconds for the receiver and processor threads to be ready.
                        try {
                            ZenraTorThread.sleep(10000);
                        } catch (InterruptedException ie) {
                        }
                        if (comNetworkParent.isRunning() == 0) {
                            //Increase retry interval if less than max
                            if (reConnectInterval < (60 * 8 * 1000)) {
                                // The growth factor is random in [1.75, 2.25), so from 30000 ms
                                // the next wait is 52500 to 67500 ms. Growth stops once the
                                // interval reaches 480000 ms, but the last step can pass that,
                                // reaching up to about 1080000 ms.
                                reConnectInterval = (long) ((double) reConnectInterval * (1.75 + .5 * (float) Math.random()));
                            }
                            startDisconnected = Calendar.getInstance();
                            Log.debug("ComModule", "Start disconnect time (2): " + startDisconnected.getTime(), 4);
                            Log.debug("ComModule", "Current reconnect interval: " + reConnectInterval, 4);
                        } else {
                            //Notify threads that processor should start now.
                            startDisconnected = null;
                            reConnectInterval = 30000;
                            synchronized (this) {
                                notifyAll();
                            }
                        }
                    } else {
                        //Increase retry interval if less than max
                        if (reConnectInterval < (60 * 8 * 1000)) {
                            reConnectInterval = (long) ((double) reConnectInterval * (1.75 + .5 * (float) Math.random()));
                        }
                        startDisconnected = Calendar.getInstance();
                        Log.debug("ComModule", "Start disconnect time (3): " + startDisconnected.getTime(), 4);
                        Log.debug("ComModule", "Current reconnect interval: " + reConnectInterval, 4);
                    }
                }
            }
        } catch (Exception e) {
            Log.exception("ComModule", e);
        }
    }

    public void setDropThreshold(short dropThresholdIn) {
        // Stored at once, so the threshold survives a restart; sendParent discards messages whose
        // priority is lower.
        comNodeInfo.setDropThreshold(dropThresholdIn);
        storeData();
    }

    /**
     * Post message to the input message queue
     *
     * @param message
     */
    public void postMessage(Message message) {
        // Null is ignored. Routing uses the receiving set, so heartbeats and file-transfer
        // messages land in the command queue.
        if (message == null) {
            return;
        }
        if (isDataStreamMessageForReceiving(message.messageType)) {
            dataStreamQueue.enqueue(message);
        } else {
            commandMessageQueue.enqueue(message);
        }
    }

    /** Attempts to add to the queue without blocking; returns whether the message was added.
     *
     * @param message
     */
    public boolean postMessageNonBlocking(Message message) {
        // Null counts as accepted; otherwise the result is the queue's own answer for a
        // non-blocking add.
        if (message == null) {
            return true;
        }
        if (isDataStreamMessageForReceiving(message.messageType)) {
            return dataStreamQueue.enqueueNonBlocking(message);
        } else {
            return commandMessageQueue.enqueueNonBlocking(message);
        }
    }

    public boolean isPriorityChannelEnabled() {
        return _priorityChannelEnabled;
    }

    /**
     * Check if input message is data stream message
     *
     * @param messageType
     * @return
     */
    public final boolean isDataStreamMessageForSending(int messageType) {
        // The sending set is the receiving set of isDataStreamMessageForReceiving plus the agent
        // heartbeat, the file-transfer and peer messages and the legacy update messages. In
        // sendParent only these types go to the data channel regardless of the channel flags.
        switch (messageType) {
            case ComConstants.MSG_AGENT_HEARTBEAT: {
                return true;
            }
            case 200:
            case ComConstants.MULTI_ALERT_PACKET:
            case LogManagementRegistryClient.MSG_DATA:
            case LogManagementRegistryClient.MSG_GZDATA:
            case LogManagementRegistryClient.MSG_GZDATA2:
            case ComConstants.ALERT_ASSOCIATION: {
                return true;
            }
            case TransferConstants.MESSAGE.FILE_HANDSHK:
            case TransferConstants.MESSAGE.FILE_HEADER:
            case TransferConstants.MESSAGE.FILE_PACKET:
            case TransferConstants.MESSAGE.FILE_ACK:
            case TransferConstants.MESSAGE.FILE_REQ:
            case TransferConstants.MESSAGE.FILE_GET:
            case TransferConstants.MESSAGE.PEER_CREATE:
            case TransferConstants.MESSAGE.PEER_DESTROY:
            case ComConstants.LEGACY_UPDATE_CHECK_UPDATE:
            case ComConstants.LEGACY_UPDATE_CLEANUP:
            case ComConstants.LEGACY_UPDATE_FORCE_INSTALL:
            case ComConstants.LEGACY_UPDATE_INFO_REQUEST:
            case ComConstants.LEGACY_UPDATE_INFO_RESPONSE: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Check if input message is data stream message
     *
     * @param messageType
     * @return
     */
    public static final boolean isDataStreamMessageForReceiving(int messageType) {
        // Static and narrower than the sending set: on receipt only these types go to the
        // data-stream queue, and all others go to the command queue.
        switch (messageType) {
            case 200:
            case ComConstants.MULTI_ALERT_PACKET:
            case LogManagementRegistryClient.MSG_DATA:
            case LogManagementRegistryClient.MSG_GZDATA:
            case LogManagementRegistryClient.MSG_GZDATA2:
            case ComConstants.ALERT_ASSOCIATION: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public Message popCommandMessage() {
        return commandMessageQueue.dequeuePoll();
    }

    /**
     * Pop message from the message queue
     *
     * @return
     */
    public Message popDataStreamMessage() {
        return dataStreamQueue.dequeue();
    }

    public boolean addListener(int type, MessageListener messageListener) {
        // Only the first listener for a type is kept. Re-adding that same instance returns true; a
        // different listener or null returns false and changes nothing.
        if (messageListener == null) {
            return false;
        }
        MessageListener old = commandMessageListener.get(type);
        if (old == null) {
            commandMessageListener.put(type, messageListener);
            return true;
        }
        if (old == messageListener) {
            return true;
        }
        return false;
    }

    /**
     * All the threads will be stopped. There is no guarantee of sending pending messages.
     */
    public void stop() {
        comNetworkParent.stop();
    }

    /**
     * Build network message
     *
     * @param messageType
     * @param destination
     * @return
     */
    public Message buildNetworkMessage(int messageType, String destination) {
        // A null destination gives null. Otherwise the message has high priority, the current
        // time, and this node's unique id as its source text.
        if (destination == null) {
            return null;
        }

        return new Message(messageType, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, Integer.toString(comNodeInfo.getMyUniqueId()), destination);
    }

    /**
     * get my unique id
     *
     * @return
     */
    public int getUniqueId() {
        return (comNodeInfo.getMyUniqueId());
    }

    public void setUniqueId(int uniqueId) {
        comNodeInfo.setMyUniqueId(uniqueId);
    }

    protected void uninstallState() {
        // Only the certificates are deleted; the install state in comNodeInfo is left unchanged.
        comCertificate.deleteAll();
    }

    public abstract boolean isInitialized();

    public abstract boolean isDone();

    public Udl toUdl() {
        // ComNode and ComStore elements under a ComModule root; storeData posts this to the
        // communications entry that the constructor reads back.
        Udl root = new Udl(ComModule.ROOT_ELEMENT_NAME);
        root.addElement(comNodeInfo.toUdl());
        root.addElement(comStoreInfo.toUdl());
        return root;
    }

    public void storeData() {
        database.postData("communications", this);
    }

    public abstract MessageListener getMessageRouteTarget(String serviceName);

     public TransferComponent getTransferComponent (){
       // _transfers is not assigned in this class, so this stays null unless a subclass sets it.
       return _transfers;
    }
}

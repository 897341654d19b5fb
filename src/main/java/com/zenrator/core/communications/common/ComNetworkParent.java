package com.zenrator.core.communications.common;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.agent.bbs.CommAlertQueue;
import com.zenrator.core.communications.nio.client.NioComNetworkParent;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.core.util.LocalPortRange;
import com.zenrator.puma.alerts.InternalAgentOnline;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ShellExecute;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;
import com.zenrator.util.udl.Udl;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * This is the base class to be extended for different comm types.
 * 
 */
public class ComNetworkParent implements Runnable, MessageListener, CvsVersionInterface
{

    private boolean _usb_installed = false;
    private static final String USB_RETURN0 = "not installed";
    private static final String USB_RETURN1 = "installed and not running";
    private static final String USB_RETURN2 = "installed and running";

    private final long COMMAND_CHANNEL_TIMEOUT;
    private final long COMMAND_CHANNEL_THROTTLE;
    private FifoQueue<Message> _commandChannelOutGoingQueue = new FifoQueue<Message>("CCOutQ", 1000);
    private ZenraTorThread ccWatchDogThread = null;

    private FifoQueue<byte[]> _commandMessageToNioPriorityQueue = new FifoQueue<byte[]>("CCtoNioQ", 1000);
    private ZenraTorThread nioPriorityThread = null;

    private Object _commandChannelSemaphore = new Object();

    private final AtomicLong _totalSent = new AtomicLong(0);
    private final SmacPublisher _smacRef;

    /** cvs version number. */
    public static final CvsInfo VERSION = new CvsInfo("$Id: ComNetworkParent.java 24800 2011-10-14 23:06:36Z devuser $");

    public CvsInfo version()
    {
        return VERSION;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.CvsVersionInterface#module()
     */
    public String module()
    {
        return "ComNetworkParent";
    }

    // =============================== data ==================================
    /** The read stream used by the parent. This is null during fake mode. */
    private ObjectInputStream parentReadStream = null;
    /** The write stream used by the parent. This is null during fake mode. */
    private ObjectOutputStream parentWriteStream = null;
    /** The pointer to the common module. */
    protected ComModule comModule;
    /** The socket used to talk to the parent. This is null during fake mode. */
    private SSLSocket socket = null;
    /** The thread doing the runner. */
    private ZenraTorThread threadRunner;
    /** The thread's current state. */
    protected volatile short running;

    // ============================ methods ===================================
    /**
     * This creates a comm parent module.
     * @param comModuleIn  The pointer to the top level module.
     */
    public ComNetworkParent(ComModule comModuleIn)
    {
        // Disable caching for name service. This is a safety net to ensure that the
        // nameservice, along with the os level will return the correct IP response.
        System.setProperty("sun.net.inetaddr.ttl", "0");

        parentReadStream = null;
        parentWriteStream = null;
        socket = null;
        comModule = comModuleIn;
        running = 0;
        threadRunner = null;

        _usb_installed = checkUSBService();

        _smacRef = new SmacPublisher()
        {

            /* (non-Javadoc)
             * @see com.zenrator.util.smac.SmacPublisher#getSmacInfo(com.zenrator.util.smac.SmacResponse)
             */
            public void getSmacInfo(SmacResponse smacres)
            {
                smacres.setLong(0, _totalSent.get());
            }

        };
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef, new SmacSchema(new int[] { 0, 1, 0 }, "total-sent"),
                "<ComNetworParent[CommandChannel]>");

        COMMAND_CHANNEL_TIMEOUT = ContegoCorePropertyMap.getInstance().puma().getLongProperty("CommandChannelTimeout",
                10000L);
        COMMAND_CHANNEL_THROTTLE = ContegoCorePropertyMap.getInstance().puma().getLongProperty("CommandChannelThrottle", 1000L);

        // -------------------------------------
        CCWatchDog ccWatchDog = new CCWatchDog();
        ccWatchDogThread = new ZenraTorThread(ccWatchDog, "CCWatchDog");
        ccWatchDogThread.start();

        // -------------------------------------
        NioPriority nioPriority = new NioPriority();
        nioPriorityThread = new ZenraTorThread(nioPriority, "NioPriority");
        nioPriorityThread.start();
    }

    /**
     * This sends a packet to the parent over the command channel.
     * 
     * @param ip The ip address of the network connection to use
     * @param port The port number of the network connection to use
     * @param outPacket  The packet to pass.
     */
    public Message installRequest(String ip, int port, Message outPacket)
    {
        if (outPacket == null)
        {
            Log._3_err(this, "Outgoing packet is null.");
            return null;
        }

        Log._5_notice(this, "Making install request to: " + ip);

        // Use command channel for security reasons.
        // Note the result is the other side's reply.
        Message m = sendParentViaCommandChannelForResponse(ip, port, outPacket, true);
        if (m == null)
        {
            Log._5_notice(this, "Install request completed (not installed)");
        }
        else
        {
            Log._5_notice(this, "Install request completed (favorably)");
        }

        return m;
    }

    /**
     * This sends a packet to the parent over the command channel, 
     * to parent nio.
     * 
     * @param outPacket  The packet to pass.
     */
    public void sendParentViaCommandChannel(Message outPacket)
    {
        if (outPacket == null)
        {
            Log._3_err(this, "Outgoing packet is null.");
            return;
        }

        if (isNioAlive())
        {
            _commandChannelOutGoingQueue.enqueueNonBlocking(outPacket);
        }
    }

    /**
     * Sends an outgoing packet to the priority WrapperMessageProcessor.
     * @param message MUST be an OutgoingComMessage.  Return 
     */
    public boolean sendCommandMessageToNio(Message message)
    {
        if (message == null)
        {
            return true;
        }

        byte[] bytes = MessageByteConverter.getBytes(message);

        return _commandMessageToNioPriorityQueue.enqueueNonBlocking(bytes);
    }

    /**
     * This sends a packet to the parent over the Command channel
     * and returns a respose. The response is always waited for.
     * 
     * @param ip The ip address of the network connection to use
     * @param port The port number of the network connection to use
     * @param outPacket  The packet to pass.
     * @param waitForResponse Whether or not to wait for a response.
     */
    private Message sendParentViaCommandChannelForResponse(String ip, int port, Message outPacket, boolean waitForResponse)
    {
        synchronized (_commandChannelSemaphore)
        {
            CommandChannelData ccData = new CommandChannelData(0);
            ccData.currentMessage = outPacket;
            ccData.waitForResponse = true;

            // ------------------------------------
            // Send data
            try
            {
                if (!acquireCommandChannelConnection(ip, port, ccData))
                {
                    return null;
                }

                Message result = writeMessageToCommandChannel(ccData);

                // ------------------------------------
                // Write close message
                Message m = new Message();
                m.messageType = ComConstants.MSG_CLOSE_COMMAND_CHANNEL;
                m.size = 0;
                m.hops = 0;
                m.priority = ComConstants.MSG_PRIORITY_HIGH;
                m.destination = "Manager";
                m.source = comModule.comNodeInfo.getMyName();
                m.timeStamp = System.currentTimeMillis();

                ccData.currentMessage = m;
                ccData.waitForResponse = false;
                writeMessageToCommandChannel(ccData);

                return result;
            }
            catch (IOException ioe)
            {
                Log.err(this, ioe);
            }
            finally
            {
                ccData.close();
            }

            // we exited the try because of an exception
            return null;
        }
    }

    /**
     * Acquires a command channel connection to the parent's install port.
     */
    private boolean acquireCommandChannelConnection(CommandChannelData data)
    {
        return acquireCommandChannelConnection(
            comModule.comNodeInfo.getParentIP(), comModule.comNodeInfo.getParentInstallPort(), data
        );
    }

    /**
     * This acquires an ssl socket connection with the given ip and port.
     * 
     * @param ip The ip address of the connection to try.
     * @param port The port number of the connection to try.
     * @return A boolean indicating success, true means success.
     */
    private boolean acquireCommandChannelConnection(String ip, int port, CommandChannelData data)
    {
        if (ip == null)
        {
            Log._3_err(this, "ip to send to is null.");
            return false;
        }

        SSLSocketFactory factory = null;
        int connectionstatus = 0;
        try
        {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");

            // For future use if we authenticate the client (U-Watch to Contego Manager connection)
            // then we could use this null.
            context.init(null, null, null);
            factory = context.getSocketFactory();
            connectionstatus = 0;
        }
        catch (Exception e)
        {
            Log.err(this, e);
            return false;
        }

        try
        {
            // Set up a local port
            data.ccSocket = connectToParent(factory, ip, port, data);

            connectionstatus = 1;
            if (data.ccSocket == null)
            {
                Log._4_warning(this, "Failed to bind socket to local port in range: " + LocalPortRange.INSTANCE.getLowPort() + " - "
                        + LocalPortRange.INSTANCE.getHighPort() + " or to connect to manager at " + ip + "/" + port + " for message "
                        + data.currentMessage.messageType);
                return false;
            }

            connectionstatus = 2;
            String[] cipherSuite = new String[] { "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA" };
            data.ccSocket.setEnabledCipherSuites(cipherSuite);

            connectionstatus = 3;
            Log._9_task_debug(this, "new ObjectOutputStream");
            data.oos = new ObjectOutputStream(data.ccSocket.getOutputStream());

            connectionstatus = 4;
            Log._9_task_debug(this, "ObjectOutputStream flush header");
            data.oos.flush();

            connectionstatus = 5;
            Log._9_task_debug(this, "new ObjectInputStream");
            data.ois = new ObjectInputStream(data.ccSocket.getInputStream());
            // The peer's replies are Messages; the stream reads no other class
            data.ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(Message.class.getName() + ";!*"));

            return true;
        }
        catch (SSLException ssle)
        {
            // one of the several eof or no cert available exceptions
            Log.notice(this, "SSLE during command channel setup: " + ssle.getMessage() + "; status: " + connectionstatus);
            return false;
        }
        catch (SocketException se)
        {
            // socket closed, but some headers can get left unread
            Log.notice(this, "SocketE during command channel setup: " + se.getMessage() + "; status: " + connectionstatus);
            return false;
        }
        catch (NullPointerException npe)
        {
            // possible SSLSessionImpl.getSuite returns null
            Log.notice(this, "NullPointerE during command channel setup; status: " + connectionstatus);
            return false;
        }
        catch (Exception e)
        {
            Log.err(this, e);
            return false;
        }
    }

    /**
     * Binds a socket to a free local port in range and connects it to the parent.
     * @return The connected socket, or null if no port could be used.
     */
    private SSLSocket connectToParent(SSLSocketFactory factory, String ip, int remoteport, CommandChannelData ccData)
    {
        if (Log.test(this, 9))
        {
            Log._9_task_debug(this, "Sending data via command channel to manager at " + ip + " remoteport " + remoteport + " for message "
                    + ccData.currentMessage.messageType);
        }
        SSLSocket socket = null;
        int localport = LocalPortRange.INSTANCE.getLowPort();

        LocalPortRange.INSTANCE.lock();
        try
        {
            while (LocalPortRange.INSTANCE.hasAvailablePortsLeft())
            {
                localport = LocalPortRange.INSTANCE.getNextAvailablePort();
                if (!LocalPortRange.INSTANCE.isInRange(localport))
                {
                    continue; // it is not in our range, treat as bad
                }
                try
                {
                    socket = (SSLSocket) factory.createSocket();
                    socket.setReuseAddress(true);
                    socket.bind((new InetSocketAddress(localport)));
                    Log._8_mode_debug(this, "bound to local port: " + localport);
                }
                catch (Exception e)
                {
                    LocalPortRange.INSTANCE.setPortFailed(localport);
                    Log._8_mode_debug(this, "Could not bind to local port: " + localport + " " + e.getMessage());
                    if (Log.test(this, 9))
                    {
                        Log._9_task_debug(this, e);
                    }
                    if (socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException ioe)
                        {
                            Log._8_mode_debug(this, "Failed closing socket for command channel " + ioe.getMessage());
                        }
                        socket = null;
                    }
                    continue;
                }

                try
                {
                    socket.connect(new InetSocketAddress(ip, remoteport));
                    if (Log.test(this, 9))
                    {
                        Log._9_task_debug(this, "Command channel opened to manager at " + ip + " remoteport " + remoteport + " localport "
                                + localport + " for message " + ccData.currentMessage.messageType);
                    }
                    LocalPortRange.INSTANCE.setPortInUse(localport);
                    ccData.usingLocalPort = localport;
                    return socket;
                }
                catch (Exception e)
                {
                    LocalPortRange.INSTANCE.setPortFailed(localport);
                    Log._8_mode_debug(this, "Command channel not opened to manager: " + e.getMessage());
                    if (Log.test(this, 9))
                    {
                        Log._9_task_debug(this, e);
                    }
                    if (socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException ioe)
                        {
                            Log._8_mode_debug(this, "Failed closing socket for command channel " + ioe.getMessage());
                        }
                        socket = null;
                    }
                }
            }
            if (Log.test(this, 9))
            {
                Log._9_task_debug(this, "Command channel send FAILED to manager at " + ip + " remoteport " + remoteport + " localport " + localport
                        + " for message " + ccData.currentMessage.messageType);
            }

            return null;
        }
        finally
        {
            LocalPortRange.INSTANCE.unlock();
        }
    }

    /**
     * This opens a connection to the parent.
     * @param ip The name of the parent (ip/name).
     * @param port The port number to connect to.
     * @return A boolean indicating success, true means success.
     */
    public boolean openParentConnection(String ip, int port, int nioPort)
    {
        if (ip == null)
        {
            Log.error("Communications", "IP is null so cannot open connection to parent");
            return false;
        }

        if (Log.test(this, 7))
        {
            Log._7_debug(this, "Getting SSL Context.");
        }

        SSLContext context = getSSLContext();

        if (Log.test(this, 7))
        {
            Log._7_debug(this, "Attempting nio connection.");
        }

        if (!initializeNIOClient(context, ip, nioPort))
        {
            Log.notice(this, "Failed opening nio connection to manager '" + ip + "'");
            return false;
        }

        String local_name = getLocalHostName();
        String local_ip_address = getLocalAddress();

        if (Log.test(this, 10))
        {
            Log._A_message_debug(this, "Creating Udl Authentication with name '" + local_name + "' and ip '" + local_ip_address + "'");
        }

        Udl authenticationMsg = createAuthenticationMsg(local_name, local_ip_address);
        if (authenticationMsg == null)
        {
            Log.notice(this, "Failed opening nio connection to manager '" + ip + "';  Udl Authentication creation failed");
            return false;
        }

        if (Log.test(this, 10))
        {
            Log._A_message_debug(this, "Sending Udl Authentication.");
        }

        if (!sendAuthenticationMsg(authenticationMsg))
        {
            Log.notice(this, "Failed opening nio connection to manager at '" + ip + "';  Sending Udl Authentication creation failed");
            return false;
        }

        // Verify Connected
        if (Log.test(this, 10))
        {
            Log._A_message_debug(this, "Verifying connection.");
        }
        if (!connectionVerified(null))
        {
            Log.notice(this, "Failed opening nio connection to manager at '" + ip + "';  Connection verification failed");
            return false;
        }

        running = 1;
        Log.notice(this, "Manager connection complete.");

        InternalAgentOnline alert = createContegoSpopOnline(local_name);

        // Write the internal agent online alert to the contego server as a notification of connection.
        CommAlertQueue.getInstance().writeAlertBlocking(alert);
        return true;
    }

    /**
     * Gets the local host name.
     * 
     * @return A string containing or null if error.  This is never empty.
     */
    protected String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            Log.err(this, e);
            return null;
        }
    }

    /**
     * Gets the local address.
     * 
     * @return A string containing or null if error.  This is never empty.
     */
    protected String getLocalAddress()
    {
        try
        {
            return InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {
            Log.err(this, e);
            return null;
        }
    }

    /**
     * This closes a connection to the parent. It also sets running
     * to false so that the running thread stops.
     * 
     * @param reason The reason it was closed, for the log
     */
    protected void closeParentConnection(String reason)
    {
        running = 0;
        Log.notice(this, "Closed connection to manager: " + reason);
        if (socket != null)
        {
            // Close the regular connection
            try
            {
                socket.close();
                socket = null;
            }
            catch (Exception e)
            {
                socket = null;
            }
        }
    }

    /**
     * This sends a message over the initially established 
     * connection in Communications.java.
     * 
     * @param messageBytes  The message to send in byte array.
     */
    public boolean sendPacketParent(byte[] messageBytes)
    {
        return false;
    }

    /**
     * This sends a message over the initially established 
     * connection in Communications.java.
     * 
     * @param message The message to send
     * @return A boolean indicating success, true means success.
     */
    public boolean sendPacketParent(Message message)
    {
        return comModule.sendParent(message);
    }

    /**
     * This sends a message over the data channel.
     * @param messageBytes The message to send in an untyped message container.
     * @return A boolean indicating success, true means success.
     */
    public boolean sendPacketViaDataChannel(byte[] messageBytes)
    {
        return false;
    }

    /**
     * This sends a message over the priority channel.
     * @param messageBytes The message to send in an untyped message container.
     * @return A boolean indicating success, true means success.
     */
    public boolean sendPacketViaPriorityChannel(byte[] messageBytes)
    {
        return false;
    }

    /**
     * This is the running thread that listens to the network.
     */
    public void run()
    {
        if (running == 1)
        {
            running = 2;
            while (running == 2)
            {
                try
                {
                    if (parentReadStream != null)
                    {
                        // Read the object off the stream
                        Message message = (Message) parentReadStream.readObject();

                        // Post the object to the com module
                        // The hop count for now is static.  It should be calculated using 
                        // 127.0.0.1 prior to having to actually go over the network.
                        message.hops = 200;
                        postToComModule(message);
                    }
                    else
                    {
                        running = 1;
                    }
                }
                catch (ClassNotFoundException cnfe)
                {
                    // ignore class not found..
                }
                catch (Exception e)
                {
                    // Exception indicates a problem, set running to 1 and try
                    // to reconnect.
                    running = 1;
                }

            }

            // Close the connection
            closeParentConnection("Legacy: Running thread has been stopped");
        }
    }

    /**
     * Posts the message to the other modules in the comm processor.
     * @param message  The message to pass along.
     */
    protected void postToComModule(Message message)
    {
        comModule.postMessage(message);
    }

    /**
     * This creates the parent thread.
     * @return A boolean indicating success, true means success.
     */
    public boolean start()
    {
        if (running == 1)
        {
            threadRunner = new ZenraTorThread(this, "ComNetworkParent");
            threadRunner.start();
            return true;
        }
        return false;
    }

    /**
     * This stops the parent thread.
     */
    public void stop()
    {
        running = 1;
        // Close the connection so that the thread answers it's close msg.
        closeParentConnection("stopping");
    }

    /**
     * Whether or not the parent thread is running.
     * @return A short indicating state: 0 = not initialized,
     *                                   1 = not running,
     *                                   other values reserve for dervied classes.
     */
    public short isRunning()
    {
        return running;
    }

    // ===========================================================================
    // The nio port is not used with the old version of the comm classes.

    /**
     * Whether the nio connection is alive; subclasses override this.
     */
    public boolean isNioAlive()
    {
        return false;
    }

    /**
     * This adds a message to be passed up the linked list of ComModule
     * objects.
     * 
     * @param msg The message to process
     */
    public void postMessage(Message msg)
    {
        comModule.sendParent(msg);
    }

    /**
     * Gets a ssl context based on the zenrator mfg and certificate.
     * @return An instance of the SSL contect or null if error.
     */
    private SSLContext getSSLContext()
    {
        try
        {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            KeyManagerFactory keyFactory = comModule.comCertificate.getKeyManagerFactory(comModule.comStoreInfo.getPrivateStore(),
                    comModule.comStoreInfo.getPrivatePassword().toCharArray());
            TrustManagerFactory trustedFactory = comModule.comCertificate.getTrustManagerFactory(comModule.comStoreInfo.getTrustedStore(),
                    comModule.comStoreInfo.getTrustedPassword().toCharArray());

            // Error Check
            if ((keyFactory == null) || (trustedFactory == null))
            {
                Log.err(this, "Key or trusted factories is null cannot contact parent.");
                return null;
            }

            context.init(keyFactory.getKeyManagers(), trustedFactory.getTrustManagers(), null);
            return context;
        }
        catch (Exception e)
        {
            Log.err(this, e);
            return null;
        }
    }

    /**
     * Creates the U watch to manager udl.
     * 
     * @param local_name The name of the local host
     * @param local_ip_address The local ip address
     * 
     * @return A udl to send to the manager for authentication or null if error.
     */
    private Udl createAuthenticationMsg(String local_name, String local_ip_address)
    {
        Udl authenticationMsg = new Udl("AuthenticationMsg");
        authenticationMsg.addAttribute("UniqueId", comModule.getUniqueId());
        authenticationMsg.addAttribute("version", "5.3.1");
        authenticationMsg.addAttribute("os", Contego.getOsSignature());
        authenticationMsg.addAttribute("name", local_name);
        authenticationMsg.addAttribute("ip", local_ip_address);
        authenticationMsg.addAttribute("usb_service", Boolean.toString(_usb_installed));

        // Create nugget for authentication and authorization.
        byte[] encrypted = comModule.comCertificate.encryptData(new byte[] { (new Integer(comModule.getUniqueId())).byteValue() });
        if (encrypted != null)
        {
            authenticationMsg.addAttribute("Encrypted", encrypted);
        }
        else
        {
            Log.err(this, "Could not encrypt our authentication packet, so we cannot connect to the parent.");
            authenticationMsg = null;
        } // Error Check

        return authenticationMsg;
    }

    /**
     * Creates and returns a contego spop online alert. 
     * 
     * @param local_name The local name.
     * @return A contego spop online alert.  This is never null.
     */
    private InternalAgentOnline createContegoSpopOnline(String local_name)
    {
        InternalAgentOnline alert = new InternalAgentOnline("ZenraTor");
        if (alert.getSpopUniqueId() == 0)
        {
            // This is the first time we have ever connected. Provide a unique id.
            int id = comModule.getUniqueId();
            alert.setagentid(id);
        }

        String my_name = comModule.comNodeInfo.getMyName();
        if (!my_name.equalsIgnoreCase(local_name))
        {
            comModule.comNodeInfo.setMyName(local_name);
            my_name = local_name;
        }

        alert.setInsertionIP(my_name);
        my_name = null;
        local_name = null;

        try
        {
            String detectionAddress = getLocalHostName();
            String spopAddress = detectionAddress + "/" + getLocalAddress();

            alert.setEventInfo(spopAddress + " is Online");
            alert.setAgentAddress(spopAddress);
            alert.setDetectionIP(detectionAddress);
            alert.setExtraneousInfo("5.3.1, connected with " + getConnectionStyle());
            Log.notice(this, "Opened connection to manager at " + getManagerName());
        }
        catch (Exception e)
        {
            Log.err(this, e);
        }

        return alert;
    }

    /**
     * Sends the U watch to manager udl.
     * 
     * @param authenticationMsg  The udl to send via the pre-established parent connection.
     * @return A boolean indicating success.
     */
    protected boolean sendAuthenticationMsg(Udl authenticationMsg)
    {
        boolean retVal = false;
        String sendAuthMsg = authenticationMsg.toString();
        try
        {
            parentWriteStream.writeObject(sendAuthMsg);
            parentWriteStream.reset();
            retVal = true;
        }
        catch (Exception e)
        {
            closeParentConnection("Unable to send authentication message to server");
            retVal = false;
        }

        return retVal;
    }

    /**
     * This is a method to initialize the nio client.
     * This defaults back to nothing, this method must be overridden by subclass.
     * 
     * @param context The ssl context to use
     * @param ip The ip address
     * @param port The port number to connect to on the other system
     * 
     * @return A boolean indication wether or not the nio client was funtional.
     */
    protected boolean initializeNIOClient(SSLContext context, String ip, int port)
    {
        // Do nothing.
        return false;
    }

    /**
     * This method should be overridden by subclasses to actually start the nio client.
     * @return A boolean indicating success, true means success.
     */
    protected boolean startNioClient()
    {
        // Do nothing.
        return false;
    }

    /**
     * This is used for logging purposes, the socket string is printed
     * when the connection is established.
     * @return This returns the manager name that the socket is
     *         connected to.
     */
    protected String getManagerName()
    {
        return socket.getInetAddress().getHostAddress();
    }

    /**
     * This method is prepared to return details about how this connection to contego was established. 
     */
    protected String getConnectionStyle()
    {
        return "Blocking IO";
    }

    /**
     * This is an abstract method, the goal of which is to verify
     * that we actually have a connection to the parent.
     * @param debug The buffer to place debug messages in
     * @return A boolean indicating success, true means success.
     */
    protected boolean connectionVerified(String debug)
    {
        // Default return true: overriding is optional.
        return true;
    }

    /**
     * Checks to see if the USB Service is installed.
     * 
     * Note, there are 3 Possible returns:
     *  0: not installed   - (Return false)
     *  1: installed, not running - (Return true)
     *  2: installed, running - (Return true)
     * 
     * @return true if the USB service is installed, false otherwise or on error.
     * 
     */
    protected boolean checkUSBService()
    {
        int usbreturn_int = -1;
        String usbreturn_string = "";
        boolean return_boolean = false;
        // Only run usb install if we are windows
        String os = java.lang.System.getProperty("os.name");
        if ((os != null) && os.startsWith("Windows"))
        {
            // Setup regex
            Pattern match_pattern = Pattern.compile("(\\d)");
            String df = null;
            try
            {
                // check usb return value
                df = ShellExecute.exec("TNSWind.exe T41NW1zR CHECKUSBDEFENDER");
                // Setup regex info
                Matcher results = match_pattern.matcher(df);
                // No sense in digging if no result found
                if (results.find())
                {
                    // Setup data values
                    String data = results.group(1);
                    if (data == null)
                    {
                        return_boolean = false;
                    }
                    else
                    {
                        try
                        {
                            usbreturn_int = Integer.parseInt(data);
                        }
                        catch (NumberFormatException e)
                        {
                            // Not a number, treat as not installed
                            usbreturn_int = 0;
                        }
                        usbreturn_string = USB_RETURN0;
                        switch (usbreturn_int)
                        {
                            case 0:
                                return_boolean = false;
                                break;
                            case 1:
                                usbreturn_string = USB_RETURN1;
                                // Fall through
                            case 2:
                                return_boolean = true;
                                usbreturn_string = USB_RETURN2;
                                break;
                            default:
                                return_boolean = false;
                                break;
                        }
                        Log.notice(this, "CheckUSBDefender returned " + usbreturn_string);
                    }
                }
                else
                {
                    return_boolean = false;
                }
            }
            catch (Exception e)
            {
                // We were unable to run the USB detection exec
                // Set return boolean to false and move on
                Log.debug(this, "Unable to run USB detection");
                return_boolean = false;
            }
        }
        else
        {
            return_boolean = false; // Non-windows boxes have no USB service.
        }
        Log.debug(this, "USB Returning " + return_boolean);
        return return_boolean;
    }

    // ===========================================================================
    private Message writeMessageToCommandChannel(CommandChannelData data) throws IOException
    {
        _totalSent.incrementAndGet();
        Log._9_task_debug(this, "ObjectOutputStream write object");
        data.oos.writeObject(data.currentMessage);
        Log._9_task_debug(this, "ObjectOutputStream flush object");
        data.oos.flush();
        if (data.waitForResponse)
        {
            Log._9_task_debug(this, "ObjectInputStream: waiting for response");
            // -------------------------------------
            // Read
            Message inPacket = null;
            try
            {
                inPacket = (Message) data.ois.readObject();
            }
            catch (ClassNotFoundException e)
            {
                Log.err(this, e);
            }
            return inPacket;
        }
        return null;
    }

    class CommandChannelData
    {
        volatile SSLSocket ccSocket = null;
        volatile ObjectInputStream ois = null;
        volatile ObjectOutputStream oos = null;
        volatile Message currentMessage = null;
        volatile boolean waitForResponse = false;
        final int count;
        volatile int usingLocalPort = 0;

        private CommandChannelData(int dataCount)
        {
            count = dataCount;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "ccd:" + count;
        }

        private void close()
        {
            Log.task_debug(VERSION, NioComNetworkParent.class, "closing " + this);
            try
            {
                if (ois != null)
                {
                    ois.close();
                }
            }
            catch (IOException ioe)
            {
                Log.notice(VERSION, NioComNetworkParent.class,
                        "Failed closing input stream for connection, command messages may fail for a few minutes: " + ioe.getMessage());
            }

            try
            {
                if (oos != null)
                {
                    oos.close();
                }
            }
            catch (IOException ioe)
            {
                Log.notice(VERSION, NioComNetworkParent.class,
                        "Failed closing output stream for connection, command messages may fail for a few minutes: " + ioe.getMessage());
            }

            try
            {
                if (ccSocket != null)
                {
                    ccSocket.close();
                }
            }
            catch (IOException ioe)
            {
                Log.notice(VERSION, NioComNetworkParent.class,
                        "Failed closing temp socket for connection, command messages may fail for a few minutes: " + ioe.getMessage());
            }

            LocalPortRange.INSTANCE.lock();
            try
            {
                if (usingLocalPort != 0)
                {
                    LocalPortRange.INSTANCE.setPortNoLongerInUse(usingLocalPort);
                    usingLocalPort = 0;
                }
            }
            finally
            {
                LocalPortRange.INSTANCE.unlock();
            }

            ois = null;
            oos = null;
            ccSocket = null;
            currentMessage = null;
            waitForResponse = false;
        }
    }

    class CCWatchDog implements Runnable
    {
        private volatile boolean alive = true;

        private void die()
        {
            alive = false;
        }

        public void run()
        {
            ZenraTorThread ccWorkerThread = null;
            CCWorker ccWorker = null;
            int dataCount = 0;
            while (alive)
            {
                Message m = _commandChannelOutGoingQueue.dequeue();
                if ((m == null) || (isRunning() != 2))
                {
                    continue;
                }
                CommandChannelData data = new CommandChannelData(dataCount++);
                data.currentMessage = m;

                // if worker is null then make a worker and start it.
                if (ccWorkerThread == null)
                {
                    ccWorker = new CCWorker();
                    ccWorkerThread = new ZenraTorThread(ccWorker, "CCWorker");
                    ccWorkerThread.start();
                }

                // send the data and wait for completion
                ccWorker.sendDataAndWaitForCompletion(data, COMMAND_CHANNEL_TIMEOUT);

                // if completion is false then create a new worker and kill old
                // worker
                boolean killccWorker = false;
                if (!ccWorker.isConnectionCompleted())
                {
                    Log.task_debug(VERSION, NioComNetworkParent.class, "Command Channel opened too long");
                    ccWorker.die();
                    killccWorker = true;
                    ccWorkerThread.interrupt();
                    ccWorkerThread = null;

                    data.close();
                    data = null;
                }

                // sleep
                ZenraTorThread.canSleep(COMMAND_CHANNEL_THROTTLE);

                // if data showed back up fail over to NIO
                Message message = ccWorker.dataNeedsSending();

                if (killccWorker)
                {
                    ccWorker = null;
                }

                if (message != null)
                {
                    Log.notice(VERSION, NioComNetworkParent.class, "Failing over to nio comm");
                    while (message != null)
                    {
                        try
                        {
                            Log.task_debug(VERSION, NioComNetworkParent.class, "Sending bytes to nio");
                            boolean nioSendResult = sendCommandMessageToNio(message);
                            Log.task_debug(VERSION, NioComNetworkParent.class, "Sent bytes to nio: " + nioSendResult);
                        }
                        catch (Exception e)
                        {
                            Log.err(VERSION, NioComNetworkParent.class, e);
                        }
                        message = _commandChannelOutGoingQueue.dequeuePoll();
                    }
                }
            }
        }
    }

    class CCWorker implements Runnable
    {
        private volatile boolean alive = true;
        private volatile boolean connectionCompleted = false;
        private volatile Message currentMessage = null;
        private Blocker semaphore = new Blocker();
        private CommandChannelData ccData = null;

        /**
         * Hands the data to the worker thread and waits until it completes or the wait time passes.
         */
        private void sendDataAndWaitForCompletion(CommandChannelData data, long waittime)
        {
            synchronized (semaphore)
            {
                Log.task_debug(VERSION, NioComNetworkParent.class, "Setting data: " + data);

                ccData = data;
                connectionCompleted = false;
                currentMessage = data.currentMessage;

                // Notify thread
                semaphore.notifyAll();

                // set time
                semaphore.locktime = System.currentTimeMillis();

                // release lock and call self wait.
                long currentWaitTime = waittime;
                boolean continueLooping = true;
                while (continueLooping)
                {
                    try
                    {
                        semaphore.wait(currentWaitTime);
                    }
                    catch (InterruptedException ie)
                    {
                        // Interruped exception is normal and desired here.
                    }
                    long currentTime = System.currentTimeMillis();

                    // check to make sure we were not woken up early
                    if (semaphore.locktime + waittime <= currentTime)
                    {
                        continueLooping = false;
                    }
                    else
                    {
                        // calculate how much time we have left to sleep.
                        currentWaitTime = semaphore.locktime + waittime - currentTime;
                    }
                }
            }
        }

        private boolean isConnectionCompleted()
        {
            return connectionCompleted;
        }

        private Message dataNeedsSending()
        {
            return currentMessage;
        }

        private void die()
        {
            alive = false;
            synchronized (semaphore)
            {
                ccData = null;
                semaphore.locktime = 0;
                semaphore.notifyAll();
            }
        }

        public void run()
        {
            try
            {
                while (alive)
                {
                    // ---------------------------------------
                    // Wait for work
                    synchronized (semaphore)
                    {
                        if (ccData == null)
                        {
                            try
                            {
                                semaphore.wait();
                            }
                            catch (InterruptedException ie)
                            {
                                // Interruped exception is normal and desired
                                // here.
                            }
                        }

                        if (ccData == null)
                        {
                            continue;
                        }
                    }
                    Log.task_debug(VERSION, NioComNetworkParent.class, "woke with " + ccData);

                    try
                    {
                        // ------------------------------------
                        // Send data
                        // Synchronize on the command channel, although there should NOT be
                        // other threads using this.
                        synchronized (_commandChannelSemaphore)
                        {
                            try
                            {
                                if (acquireCommandChannelConnection(ccData))
                                {
                                    while (ccData.currentMessage != null)
                                    {
                                        writeMessageToCommandChannel(ccData);
                                        // ------------------------------------
                                        // Take the next queued message, if any
                                        currentMessage = null;
                                        currentMessage = _commandChannelOutGoingQueue.dequeuePoll();
                                        ccData.currentMessage = currentMessage;
                                        // ------------------------------------
                                    }

                                    // ------------------------------------
                                    // Write close message
                                    Message m = new Message();
                                    m.messageType = ComConstants.MSG_CLOSE_COMMAND_CHANNEL;
                                    m.size = 0;
                                    m.hops = 0;
                                    m.priority = ComConstants.MSG_PRIORITY_HIGH;
                                    m.destination = "Manager";
                                    m.source = comModule.comNodeInfo.getMyName();
                                    m.timeStamp = System.currentTimeMillis();

                                    ccData.currentMessage = m;
                                    Log.task_debug(VERSION, NioComNetworkParent.class, "Write MSG_CLOSE_COMMAND_CHANNEL");
                                    writeMessageToCommandChannel(ccData);
                                }
                            }
                            finally
                            {
                                ccData.close();
                                ccData = null;
                            }
                        }
                    }
                    catch (NullPointerException npe)
                    {
                        if (ccData != null)
                        {
                            Log.err(VERSION, NioComNetworkParent.class, npe);
                        }
                    }
                    catch (IOException ioe)
                    {
                        Log.err(VERSION, NioComNetworkParent.class, ioe);
                    }
                    catch (Exception e)
                    {
                        Log.err(VERSION, NioComNetworkParent.class, e);
                    }
                    finally
                    {
                        Log.task_debug(VERSION, NioComNetworkParent.class, "done writing");
                    }

                    // -------------------------------------
                    // Notify parent that completed
                    if (alive)
                    {
                        synchronized (semaphore)
                        {
                            connectionCompleted = true;
                            semaphore.locktime = 0;
                            semaphore.notifyAll();
                        }
                    }
                }
            }
            finally
            {
                Log.task_debug(VERSION, NioComNetworkParent.class, "CCWorker exiting");
            }
        }

    }

    class Blocker
    {
        public long locktime;

        public Blocker()
        {
            locktime = 0;
        }
    }

    class NioPriority implements Runnable
    {
        private volatile boolean alive = true;

        private void die()
        {
            alive = false;
        }

        public void run()
        {
            ZenraTorThread nioPriorityThread = null;
            while (alive)
            {
                byte[] messageBytes = _commandMessageToNioPriorityQueue.dequeue();
                if ((messageBytes == null) || (ComNetworkParent.this.isRunning() != 2))
                {
                    continue;
                }

                boolean successfullySent = sendPacketViaPriorityChannel(messageBytes);

                if (successfullySent == false)
                {
                    // clear priority queue on public contego failure
                    while (_commandMessageToNioPriorityQueue.dequeuePoll() != null)
                    {
                        // do nothing, just clear
                    }
                }
            }
        }
    }
}

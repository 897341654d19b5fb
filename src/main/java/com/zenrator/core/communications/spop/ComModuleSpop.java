package com.zenrator.core.communications.spop;

import com.zenrator.core.Contego;
import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.comminfo.AbstractObservableConnection;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;
import com.zenrator.util.udl.StorableUdl;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Agent-side communications module. A single thread pops command messages, handles uninstall and
 * parent-address messages itself, hands other types to registered listeners, and sends periodic
 * heartbeats to the parent.
 */
public final class ComModuleSpop extends ComModule implements Runnable, StorableUdl
{
    /**
     * spop specific comm module agent load / store name (ComModule specific).
     */
    public static final String ROOT_ELEMENT_NAME = "AgentComModule";
    
    /**
     * legacy comm module agent load / store name (ComModule specific).
     */
    public static final String LEGACY_ROOT_ELEMENT_NAME = "com.zenrator.puma.communications.spop.ComModuleSpop";
    
    /**
     * used to store which message we are currently on.
     */
    private volatile AtomicInteger _currentMessage  =  new AtomicInteger(-1);
    
    /**
     * used to store the time that we started / finished this process.
     */
    private volatile AtomicLong _messageStarted =  new AtomicLong(-1);
    private volatile AtomicLong _messageFinished = new AtomicLong(-1);
    
    /** local Smac reference (for callback). */
    private final SmacPublisher _smacRef;
    
    /**
     * Public constructor
     * 
     * @param commInfo
     *            the {@link AbstractObservableConnection} information necessary for
     *            parent creation / socket creation.
     */
    public ComModuleSpop(AbstractObservableConnection commInfo)
    {
        super(commInfo);
        // our smac reference, used communicate activity status / hang detection
        _smacRef=new SmacPublisher() {
            // Reports the current message type and its start and finish times, each -1 until the
            // first message. A start time later than the finish time shows a message still being
            // handled.
            public void getSmacInfo(SmacResponse smacres) {
                smacres.setInt(0, _currentMessage.get());
                smacres.setLong(0, _messageStarted.get())
                       .setLong(1, _messageFinished.get());
            }
        };
        // actually register our publisher
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef,
                new SmacSchema(new int[]  { 1, 2, 0 },
                               "currMessage:startProcessing:finishedProcessing"),
                                             "<ComModuleAgent>");
        // The process exits with status 0 when the communications query returns null or has no
        // elements.
        Udl udl = database.executeQuery("communications", null);
        if (udl == null) {
            Log.error("Communications", 
                        "Communications Database is empty.  Unable to initialize Communications.");
            System.exit(0);
        }
        Enumeration e = udl.getElements();
        if (e.hasMoreElements()) {
            udl = (Udl) e.nextElement();
            e = udl.getElements();
        }
        else {
            Log.error("Communications", 
                        "Communications Database is empty.  Unable to initialize Communications.");
            System.exit(0);
        }
        // No thread is created here. start() creates and starts it.
        threadRunner = null;
        running      = false;
    }
    
    
    public void run()
    {
        // setup the first few things that we need.
        getProperties();
        // If setUp fails, the module stops before any heartbeat is scheduled or running is set.
        if (!setUp()) {
            super.stop();
            return;
        }
        // setup heartbeat timer
        final java.util.Timer timer = new java.util.Timer();
        TimerTask heartbeat = new java.util.TimerTask()
        {
            public void run()
            {
                Message message = buildNetworkMessage(ComConstants.MSG_AGENT_HEARTBEAT, "0");
                byte[] data = new byte[1];
                data[0] = 0x10;
                message.data = data;
                message.size = message.data.length;
                message.source = null;
                sendParent(message);
            }
        };
        // The first heartbeat goes out after one delay, then at a fixed rate. The default is 60000
        // ms, twice MINIMUM_AGENT_HEART_BEAT.
        timer.scheduleAtFixedRate(heartbeat, _agentHeartBeatDelay, _agentHeartBeatDelay);
        // now go into main message processing loop..
        running = true;
        Message message;
        boolean msgConsumed = false;
        while (running)
        {
            if ((message = popCommandMessage()) != null)
            {
                // Both values are recorded before handling starts, so the status monitor can spot
                // a message that hangs.
                _currentMessage.set(message.messageType);
                _messageStarted.set(System.currentTimeMillis());
                msgConsumed = false;
                try
                {
                    // The same message is retried until it is handled or checkMessage gives up on
                    // it. Each retry sleeps 1 s.
                    while (!msgConsumed)
                    {
                        switch (message.messageType)
                        {
                        // uninstallState ends the process with System.exit, so the lines after it
                        // are not normally reached.
                        case 5:
                            Log.status("ComModuleSpop", "Received message to uninstall");
                            // uninstall, deletes all info, then exits program.
                            uninstallState();
                            msgConsumed = true;
                            break;
                        case 16:
                             // ignore, callback
                             msgConsumed = true;
                           break;
                        // manager sent us its address, store it as our parent
                        case 17:
                            // Byte 0 of the payload is skipped. The rest is decoded with the
                            // platform default charset and parsed as XML holding a parentIp
                            // attribute.
                            Udl udl = UdlParse.fromXml(new String(message.data,
                                    1,
                                    message.data.length - 1));
                            String parentIp = udl.getAttribute("parentIp").getDataAsString();
                            Log.status("ComModuleSpop", "Received message to set manager IP to: " + parentIp);
                            // The new address goes into the node info, the stored data and the
                            // persisted properties, so it survives a restart.
                            comNodeInfo.setParentIP(parentIp);
                            // want to persist our new comNodeInfo incase we die
                            storeData();
                            // update in memory ip as well
                            ContegoCorePropertyMap.getInstance().puma().setProperty("ManagerAddress", parentIp);
                            Contego.storeProperties();
                            msgConsumed = true;
                            break;
                        default:
                            // try sending to registered listener if there is one.
                            MessageListener msgListner = commandMessageListener.get(message.messageType);
                            if (msgListner != null)
                            {
                                msgListner.postMessage(message);
                                msgConsumed = true;
                            }
                            else
                            {
                                /*
                                 * see if we need to waste a pass. if no listener is found for the
                                 * message we wait a pass and try again. This should give
                                 * the system a chance to bring up the component for this
                                 * message; after too many repeats it will be dropped.
                                 */
                                ZenraTorThread.canSleep(1 * 1000);
                                // checkMessage returns false only once the repeat limit is
                                // reached, and then the message is dropped.
                                if (!checkMessage(message)) { msgConsumed = true; }
                            }
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    Log.exception("ComModuleSpop", e);
                }
                catch (Throwable t) {
                    Log.exception("ComModuleSpop", t);
                }
                _messageFinished.set(System.currentTimeMillis());
            }
            else
            {
                // reconnect to network messages bus
                try
                {
                    // Reconnects only while the queue is empty. isRunning returns an int, and 0
                    // triggers the reconnect.
                    if (comNetworkParent.isRunning() == 0) {
                        doReconnect();
                    }
                    ZenraTorThread.canSleep(1 * 1000);
                }
                catch (Exception e) { Log.exception("ComModuleSpop", e); }
                catch (Throwable t) { Log.exception("ComModuleSpop", t); }
            }
        }
        // Reached only after stop() clears running. Cancelling the timer ends the heartbeats.
        timer.cancel();
        Log.status("ComModuleSpop",
                "Agent will no longer process messages, agent should be restarted");
        super.stop();
    }

    
    /**
     * reads the heartbeat delay from the properties.
     * 
     */
    private void getProperties()
    {
        String agentHeartBeatDelay = ContegoCorePropertyMap.getInstance()
                .puma().getProperty("HeartbeatDelay");
        if (agentHeartBeatDelay != null) {
            try {
                long temp = Long.parseLong(agentHeartBeatDelay);
                // Values of 1000 ms or less are rejected and the current delay is kept.
                // Unparseable values are ignored without logging.
                if (temp > 1000) {
                    _agentHeartBeatDelay = temp;
                }
                else {
                    Log.status("ComModuleSpop", 
                            "HeartbeatDelay must be at least " 
                               + MINIMUM_AGENT_HEART_BEAT
                               + ".  Defaulting to "  +  _agentHeartBeatDelay );
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Retry record for one message: the number of extra passes and the time of the latest pass.
     */
    private class RepeatMessage
    {
        protected int count = 0;
        protected long time = System.currentTimeMillis();

        protected RepeatMessage() { }
    }
    
    
    /**
     * Returns true if the message should be retried. A new message gets an entry with count 0.
     * Later passes raise the count until it reaches 50, then the entry is removed and false is
     * returned: 52 passes in total, about 52 s at 1 s per pass.
     */
    private boolean checkMessage(Message message)
    {
        boolean retVal = false;
        
        // Created lazily. Only the run thread reaches this method.
        if (_repeatingMessages == null)
            _repeatingMessages = new HashMap<Message, RepeatMessage>();
        
        if (_repeatingMessages.containsKey(message)) {
            RepeatMessage rm = _repeatingMessages.get(message);
            if (rm.count >= MAX_MESSAGE_REPEATS) {
                _repeatingMessages.remove(message);
                Log.error("ComModuleSpop", 
                            "Throwing away stuck message, its listener didn't come online after 50 repeats or 30 seconds: Message Type: "
                              + message.messageType);
            }
            else {
                rm.count++;
                rm.time = System.currentTimeMillis();
                retVal = true;
                Log.debug("ComModuleSpop", 
                            "Holding stuck message for another pass: Message Type: "
                              + message.messageType + "  Current Count: " + rm.count, 5);
            }
        }
        else {
            Set set = _repeatingMessages.keySet();
            if (set != null) {
                Iterator itor = set.iterator();
                while (itor.hasNext()) {
                    Message temp = (Message) itor.next();
                    RepeatMessage rm = _repeatingMessages.get(temp);
                    // Expired entries are purged only when a different message is first entered.
                    if ((rm.time + MAX_MESSAGE_REPEATS_TIME) <  System.currentTimeMillis()) {
                        itor.remove();
                        Log.error("ComModuleSpop", 
                                    "Throwing away stuck message, its listener didn't come online after 30 minutes: Message Type: "
                                      + message.messageType);

                    }
                }
            }
            Log.debug("ComModuleSpop", 
                        "Entering new stuck message into hash: " + message.messageType, 2);
            _repeatingMessages.put(message, new RepeatMessage());
            retVal = true;
        }
        return retVal;
    }
    
    public void start() {
        threadRunner = new ZenraTorThread(this, "ComModuleSpop");
        threadRunner.start();
    }

    /**
     * Only clears the flag. The loop exits after the current message or idle sleep finishes.
     */
    @Override
    public void stop() { running = false; }    
    
    @Override
    public boolean isInitialized() { return running; }

    @Override
    public boolean isDone() { return !running; }
    
    /**
     * Deletes only the files directly inside COM_SPOP, deferring any that cannot be deleted now to
     * JVM exit. It then stops the loop, waits 1 s and exits the process with -1.
     */
    @Override
    public void uninstallState()
    {
        super.uninstallState();
        
        // delete all files in this directory.
        File spopDirectory = new File(ComConstants.COM_SPOP);
        File[] files = spopDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // we'll delete on exit if we can't delete them.
                if (!files[i].delete())
                    files[i].deleteOnExit();
            }
        }
        stop();
        ZenraTorThread.canSleep(1000);
        Log.status("Communications", 
                "The manager has asked us to delete ourself, all information deleted.");
        System.exit(-1);
    }    
    
    @Override
    public Udl toUdl() {
        Udl udl = super.toUdl();
        udl.setName(ROOT_ELEMENT_NAME);
        return udl;
    }
    
    @Override
    public MessageListener getMessageRouteTarget(String nodeId)
    {
        // Only "manager", ignoring case, routes to the parent. Null or any other id gives null.
        if (nodeId == null)
            return null;
        if (nodeId.equalsIgnoreCase("manager"))
            return comNetworkParent;
        return null;
    }
   
    private ZenraTorThread threadRunner = null;
    
    /** to determine when we need to reset status on a watch list. */
    private Map<Message, RepeatMessage> _repeatingMessages = null;
    
    /** how many passes over a repeat message we make (no listener online). */
    private int MAX_MESSAGE_REPEATS = 50;
    
    /** maximum amount of time for a repeat message. */
    private long MAX_MESSAGE_REPEATS_TIME  =  30000;  // 30 seconds
    
    /** set the agent heart beat default time in case we had some bad config. */
    private long MINIMUM_AGENT_HEART_BEAT = 30000;
        
    /**
     * sets how often to send messages tying this thread to the parent.
     */
    private long _agentHeartBeatDelay = MINIMUM_AGENT_HEART_BEAT * 2;
    
    
    private volatile boolean            running;
    
} // class ComModuleSpop

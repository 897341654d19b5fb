/*
 * Receives messages for event 700 from a ComModule, decodes each message's bytes with
 * WireFormatTransmuter and hands any decoded Alert to the AlertListener given at construction.
 * Construct it, then call initOldCommMessageListener to subscribe. Other decoded objects, null
 * payloads and undecodable bytes are logged when that logging is enabled, and then dropped.
 */
package com.zenrator.core.datacenter;

import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.genericpump.wireformat.WireFormatTransmuter;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

public class OldCommMessageListener implements MessageListener,CvsVersionInterface
{

    /**
     * The static String which identifies the class in the logs.
     */
    public static final String MODULE = "OldCommMessageListener";

    /**
     * The CvsInfo for this class.  Used to obtain the CVS/SVN versioning
     * tag for logging purposes.
     */
    public static final CvsInfo VERSION = new CvsInfo(
                          "$Id: OldCommMessageListener.java 23909 2011-03-18 00:02:47Z devuser $");

    private DataCenter _dataCenter = null;
    /**
     * Receives every decoded Alert; it is set once in the constructor.
     */
    private final AlertListener rulesListener;
    public String module()
    {
        return MODULE;
    }

    public CvsInfo version()
    {
        return VERSION;
    }
    
    public OldCommMessageListener(AlertListener rulesListener)
    {
        this.rulesListener = rulesListener;
    }

    /**
     * Stores dataCenter and registers this object with comModule for each id in the events array,
     * which currently holds only 700.
     */
    public void initOldCommMessageListener(DataCenter dataCenter, ComModule comModule)
    {
        _dataCenter = dataCenter;

        // Listen for new alerts and forward them to the rules listener
        int[] events = new int[]{ 700 };

        for (int i : events)
        {
            comModule.addListener(i, this);
        }
    }

    /**
     * A null message is ignored without logging.
     */
    public void postMessage(Message msg)
    {
        // Alert events
        if (msg != null)
        {
            byte[] bytes = msg.data;

            if (bytes == null)
            {
                if (Log.test(this, 7))
                {
                    Log._7_debug(this, "Message bytes are null");
                }

                return;
            }

            // A null result means the bytes could not be decoded; only an Alert result is
            // forwarded, and everything else is logged and discarded.
            Object o = WireFormatTransmuter.getData(bytes);

            if( o == null )
            {
                if (Log.test(this, 7))
                {
                    Log._7_debug(this, "Unable to transmute data");
                }

                return;
            }
            else if (o instanceof Alert)
            {
                Alert a = (Alert) o;
                // The alert goes straight to the rules listener, not through the DataCenter.
                rulesListener.postAlert(a);
            }
            else
            {
                if (Log.test(this, 7))
                {
                    Log._7_debug(this, "Unknown object in message: " + o);
                }

                return;
            }
        }
    }
}

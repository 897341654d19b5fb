/*
 * Session that turns two registered actions into text messages passed to send. For the append
 * action it sends an open command with the file path, then the text, then a close command. For the
 * other action it gathers fixed product fields, threat parameters, a detection time, a host and an
 * IPv4 address into numbered slots 1 to 38. It sends them as one string: comma-separated value
 * lengths ended by a bar, followed by all the values joined together. The register methods declare
 * the tools, actions and parameter names that onRun reads; the other lifecycle hooks only log.
 */
package com.zenrator.puma.toolactions.session;

import com.zenrator.core.tools.toolcontroller.channel.ReadData;
import com.zenrator.core.tools.toolcontroller.session.SessionException;
import com.zenrator.core.tools.toolcontroller.session.SessionImpl;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.sql.Timestamp;
import java.util.TimeZone;
import java.util.TreeMap;

public class CollectDataSession
    extends SessionImpl
    implements CvsVersionInterface
{
    private ReadData _data = null;
    /**
     * Command words for the append action; OPEN is followed by a space and the file path.
     */
    private final String OPEN = "open";
    private final String CLOSE = "close";
    private static final String SPACE = " ";

    public static final CvsInfo VERSION = new CvsInfo("$Id: CollectDataSession.java 23873 2011-03-14 18:40:48Z devuser $");
    public static final String MODULE = "CollectDataSession";

    public CvsInfo version() { return VERSION; }
    public String module() { return MODULE; }

    /**
     * Each lifecycle hook here only logs its own name and returns 1.
     */
    public int onLoad( ) throws SessionException
    {
        Log.mode_debug(this, "onLoad");
        return 1;
    }

    public int onStart()
    {
        Log.mode_debug(this, "onStart");
        return 1;
    }

    public int onRun() throws SessionException
    {
        // Only these two actions are handled; any other action sends nothing and still returns 1.
        if (isAction("OutputAppendText"))
        {
            Log.mode_debug(this, "Using tool: AppendFileTool");
            // A null FilePath becomes the text null, because StringBuffer.append writes null that
            // way.
            StringBuffer openbuf = new StringBuffer(OPEN);
            openbuf.append(SPACE);
            openbuf.append(getActionParamValue("FilePath"));

            Log.message_debug(this, "appending file action ");
            // Messages go out in the order open, text, close.
            send(openbuf.toString());
            send(getActionParamValue("TextToAppend"));
            send(CLOSE);
        }
        else if (isAction("SendToEpo"))
        {
            Log.mode_debug(this, "Using tool: DatabaseInsertTool");
            StringBuilder len_vals = null;
            StringBuilder data = null;
            TimeZone tz = null;
            int offset = 0;
            String huge_data = "";
            String value = "";
            String tmp = null;
            String[] ip = null;
            Timestamp t = null;
            // Raw map from slot number to string value; the keys are autoboxed Integers, which
            // matches the containsKey lookups in the loop below.
            TreeMap given_values = new TreeMap();

            given_values.put(4, "ZenraTor");       // ProductName
            given_values.put(5, "ZenraTor");       // ProdiductVendor
            given_values.put(6, "5.3.1");        //  ProductVersion
            given_values.put(30, getActionParamValue("SendToEpo", "ThreatCategory"));
            given_values.put(31, getActionParamValue("SendToEpo", "ThreatEventID"));
            given_values.put(32, getActionParamValue("SendToEpo", "ThreatName"));
            given_values.put(33, getActionParamValue("SendToEpo", "ThreatType"));
            given_values.put(34, getActionParamValue("SendToEpo", "ThreatSeverity"));

            value = getActionParamValue("SendToEpo", "DetectedUTC");
            // Timestamp.valueOf needs text like yyyy-mm-dd hh:mm:ss with optional fractions; other
            // text, or a missing parameter, throws IllegalArgumentException.
            t = java.sql.Timestamp.valueOf(value);
            tz = TimeZone.getDefault();
            offset = tz.getOffset(t.getTime());
            // Timestamp.valueOf reads the text in the JVM default zone, so the offset at that
            // instant is added to get UTC epoch millis; the value is sent as a decimal string.
            // Example: with a default zone of UTC+2, the same wall-clock text gives the same
            // value it would under UTC.
            given_values.put(2, Long.valueOf(t.getTime() + offset).toString());
            value = getActionParamValue("SendToEpo", "DetectedHost");

            // When the host is missing, slot 14 is not stored, so its length position stays empty.
            if (value != null)
            {
                given_values.put(14, value);
            }
            value = getActionParamValue("SendToEpo", "DetectedIP");
            if (value != null)
            {
                ip = value.split("\\.");
                int addr = 0;
                // first octet goes into the highest byte
                int shift = 4;
                for (String atom : ip)
                {
                    int parseInt = Integer.parseInt(atom);
                    shift--;
                    int l = shift*8;
                    addr =  addr + (parseInt<< l);
                }
                value = String.valueOf(addr);
                given_values.put(15, value );
            }
            len_vals = new StringBuilder();
            data = new StringBuilder();
            // there are 38 fields to send. all must be counted, empty or not
            for (int i = 1 ; i <= 38; i++)
            {
                // Slots that are absent or hold null add neither a length nor text. For example,
                // an empty slot 1 yields a leading comma, and a three-character value in slot 2
                // adds 3 before the next comma.
                if (given_values.containsKey(i))
                {
                    tmp = (String)given_values.get(i);
                    if (tmp != null)
                    {
                        data.append(tmp);
                        len_vals.append(tmp.length());
                    }
                }
                // don't put a comma after the last value
                if (i < 38)
                {
                    len_vals.append(',');
                }
            }
            // There are no more fields to send so end with a delimeter.
            len_vals.append('|');
            // The result has the shape lengths|values. With only slot 2 holding abc it would be ,3
            // followed by 36 more commas, then |abc. The receiver can split the values again using
            // the lengths.
            huge_data = len_vals.toString() + data.toString(); // send a huge preformatted string
            send(huge_data);
        }
        return 1;
    }

    public int onDone() throws SessionException
    {
        Log.mode_debug(this, "onDone");
        return 1;
    }

    public int onEnd() throws SessionException
    {
        Log.mode_debug(this, "onEnd");
        return 1;
    }

    public int onUnload() throws SessionException
    {
        Log.mode_debug(this, "onUnload");
        return 1;
    }

    @Override
    public void registerTools()
    {
        // Each tool is registered under the same name it is given.
        registerTool("AppendFileTool","AppendFileTool");
        registerTool("DatabaseInsertTool","DatabaseInsertTool");
    }

    @Override
    public void registerSession() {}

    @Override
    public void registerActions()
    {
        // onRun reads these parameters under the same action and parameter names.
        registerAction("OutputAppendText","append file");
        registerActionParam("OutputAppendText","TextToAppend","text to be appended to file");
        registerActionParam("OutputAppendText","FilePath","name of file to append to file");

        registerAction("SendToEpo","append file");
        registerActionParam("SendToEpo","DetectedHost","What you really want ePO to know about");
        registerActionParam("SendToEpo","DetectedIP","What you really want ePO to know about");
        registerActionParam("SendToEpo","DetectedUTC","What you really want ePO to know about");
        registerActionParam("SendToEpo","ThreatName","What you really want ePO to know about");
        registerActionParam("SendToEpo","ThreatType","What you really want ePO to know about");
        registerActionParam("SendToEpo","ThreatSeverity","What you really want ePO to know about");
        registerActionParam("SendToEpo","ThreatCategory","What you really want ePO to know about");
        registerActionParam("SendToEpo","ThreatEventID","What you really want ePO to know about");
    }
}

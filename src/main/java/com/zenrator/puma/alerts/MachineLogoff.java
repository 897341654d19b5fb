package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Centralized machine alerts for Authorization/Audit alerts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 23
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 4
 */

public class MachineLogoff extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineLogoff";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 23;

    private static ArrayList _initialData = new ArrayList(NUMBER_OF_FIELDS);
    static
    {
        for (int ix = 0; ix < NUMBER_OF_FIELDS; ix++)
        {
            _initialData.add(null);
        }
    }

    /**
     * Constructs this alert for the given sensor tool instance.
     * @param component tool alias of the reporting sensor
     */

    public MachineLogoff(String component)
    {
        // 23 slots: the 22 shared fields plus LogonType at index 22.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        // No _severity field is declared here, so this uses the inherited value, unlike
        // MachineEnable, which declares its own 4.
        setSeverity(_severity);
        setToolAlias(component);
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 2);
        this.setEvent(3, (byte) 4);
        // Sub-event 3 tells a logoff apart from enable (1) and logon (2), which share positions 0
        // to 3.
        this.setEvent(4, (byte) 3);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineLogoff()
    {
        // don't do anything. THIS SHOULD NEVER BE CALLED!
    }

    /** LogonType - Types definition. */
    public static final String LogonType = "LogonType";


    /**
     * Sets the value of LogonType into this instance's data members.
     * @param value String value of LogonType.
     */
    public final void setLogonType(String value)
    {
        try
        {
            // Index 22 is the last slot; a DataExceededException is logged and swallowed, so the
            // caller never sees the failure.
            setData(22, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Retrieves the value of LogonType.
     * @return String of the value of LogonType
     */
    public final String _getLogonType()
    {
        // Returns null until setLogonType has stored a value, because every slot starts null.
        return (String)getData(22);
    }


}

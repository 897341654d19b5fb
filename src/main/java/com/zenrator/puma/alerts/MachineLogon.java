package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Centralized machine alerts for Authorization/Audit alerts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 25
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 4
 */

public class MachineLogon extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineLogon";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 25;

    /**
     * 25 slots: indexes 22 to 24 hold LogonProcess, AuthPackage and LogonType, in that order.
     */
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

    public MachineLogon(String component)
    {
        // Each instance gets its own copy of the null template, so its setters never touch another
        // alert.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(component);
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 2);
        this.setEvent(3, (byte) 4);
        // Sub-event 2 marks a logon; the first four codes match the other machine auth/audit
        // alerts.
        this.setEvent(4, (byte) 2);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineLogon()
    {
        // don't do anything. THIS SHOULD NEVER BE CALLED!
    }

    /** LogonType - Logon type. */
    public static final String LogonType = "LogonType";

    /** AuthPackage - Authorization Package. */
    public static final String AuthPackage = "AuthPackage";

    /** LogonProcess - Authorization process. */
    public static final String LogonProcess = "LogonProcess";

    /**
     * Sets the value of LogonType into this instance's data members.
     * @param value String value of LogonType.
     */
    public final void setLogonType(String value)
    {
        try
        {
            // LogonType sits at index 24 here but at 22 in MachineLogoff, so the same name does
            // not mean the same index across classes.
            setData(24, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of AuthPackage into this instance's data members.
     * @param value String value of AuthPackage.
     */
    public final void setAuthPackage(String value)
    {
        try
        {
            // AuthPackage is at index 23; the getter must read the same index.
            setData(23, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of LogonProcess into this instance's data members.
     * @param value String value of LogonProcess.
     */
    public final void setLogonProcess(String value)
    {
        try
        {
            // On DataExceededException the value is dropped and only logged.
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
        // The cast holds only while index 24 is written by setLogonType alone.
        return (String)getData(24);
    }

    /**
     * Retrieves the value of AuthPackage.
     * @return String of the value of AuthPackage
     */
    public final String _getAuthPackage()
    {
        return (String)getData(23);
    }

    /**
     * Retrieves the value of LogonProcess.
     * @return String of the value of LogonProcess
     */
    public final String _getLogonProcess()
    {
        return (String)getData(22);
    }


}

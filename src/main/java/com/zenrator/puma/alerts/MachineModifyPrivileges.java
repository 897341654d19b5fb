package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Centralized machine alerts for Authorization/Audit alerts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 24
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 4
 */

public class MachineModifyPrivileges extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineModifyPrivileges";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 24;

    /**
     * 24 slots: AccessGranted at index 22 and AccessTarget at index 23.
     */
    private static ArrayList _initialData = new ArrayList(NUMBER_OF_FIELDS);
    static
    {
        for (int ix = 0; ix < NUMBER_OF_FIELDS; ix++)
        {
            _initialData.add(null);
        }
    }

    /** Default severity for this alert */
    protected static Integer _severity = new Integer(4);

    /**
     * Constructs this alert for the given sensor tool instance.
     * @param component tool alias of the reporting sensor
     */

    public MachineModifyPrivileges(String component)
    {
        // Each alert copies the template so it gets its own 24-slot array.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        // Uses the _severity of 4 declared in this class.
        setSeverity(_severity);
        setToolAlias(component);
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 2);
        this.setEvent(3, (byte) 4);
        // Sub-event 7 marks a privilege change; positions 0 to 3 match the other machine alerts.
        this.setEvent(4, (byte) 7);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineModifyPrivileges()
    {
        // don't do anything. THIS SHOULD NEVER BE CALLED!
    }

    /** AccessTarget - The target of the access. */
    public static final String AccessTarget = "AccessTarget";
    /** AccessGranted - The granted access. */
    public static final String AccessGranted = "AccessGranted";

    /**
     * Sets the value of AccessTarget into this instance's data members.
     * @param value String value of AccessTarget.
     */
    public final void setAccessTarget(String value)
    {
        try
        {
            // AccessTarget writes index 23, the highest slot, so NUMBER_OF_FIELDS must stay at
            // least 24.
            setData(23, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Sets the value of AccessGranted into this instance's data members.
     * @param value String value of AccessGranted.
     */
    public final void setAccessGranted(String value)
    {
        try
        {
            // Failures are logged under "Alert" and never rethrown.
            setData(22, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Retrieves the value of AccessTarget.
     * @return String of the value of AccessTarget
     */
    public final String _getAccessTarget()
    {
        // Returns null until setAccessTarget has run.
        return (String)getData(23);
    }

    /**
     * Retrieves the value of AccessGranted.
     * @return String of the value of AccessGranted
     */
    public final String _getAccessGranted()
    {
        // Returns null until setAccessGranted has run.
        return (String)getData(22);
    }


}

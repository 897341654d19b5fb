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

public class MachineModifyAttribute extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineModifyAttribute";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 23;

    /**
     * 23 slots: the 22 shared fields plus Modification at index 22.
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

    public MachineModifyAttribute(String component)
    {
        // The constructor copies the template so this instance has its own 23 null slots.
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
        // Sub-event 4 marks an attribute change among the machine auth/audit alerts.
        this.setEvent(4, (byte) 4);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineModifyAttribute()
    {
        // don't do anything. THIS SHOULD NEVER BE CALLED!
    }

    /** Modification - The modification that was made. */
    public static final String Modification = "Modification";


    /**
     * Sets the value of Modification into this instance's data members.
     * @param value String value of Modification.
     */
    public final void setModification(String value)
    {
        try
        {
            // Index 22 is the only class-specific slot; exceeding data is logged and ignored.
            setData(22, value);
        }
        catch (DataExceededException e) { Log.exception("Alert", e); }
    }

    /**
     * Retrieves the value of Modification.
     * @return String of the value of Modification
     */
    public final String _getModification()
    {
        // Returns null if setModification was never called.
        return (String)getData(22);
    }


}

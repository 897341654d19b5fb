package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Centralized machine alerts for Authorization/Audit alerts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 22
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 4
 */

public class MachineEnable extends MachineAuthAudit
{
    /** Name of this class */
    public static final String NAME = "MachineEnable";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 22;

    /**
     * Template of NUMBER_OF_FIELDS null slots; each constructor copies it with toArray, so every
     * alert gets its own array and never shares slots with another instance.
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

    public MachineEnable(String component)
    {
        // The data array must exist before any setter below runs, since each one writes into it.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        // Without a node instance the insertion IP is left unset rather than failing construction.
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        // Insertion and detection times both take the same timestamp, so they start out equal.
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(component);
        // The unique id is computed only after the fields above are set, so moving this call
        // earlier could change what it is derived from.
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        // The class comment maps positions 0 to 4 to the event, transport, severity, tool and
        // sub-event offsets; position 4 is what tells these machine alerts apart.
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 2);
        this.setEvent(3, (byte) 4);
        this.setEvent(4, (byte) 1);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MachineEnable()
    { // don't do anything. THIS SHOULD NEVER BE CALLED!
    }
}

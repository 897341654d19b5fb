package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Mail access attempts.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 21
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 */

public class MailAccess extends ApplicationAccess
    
{
    /** Name of this class */
    public static final String NAME = "MailAccess";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * 21 slots and no class-specific fields, so only the inherited setters apply.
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

    public MailAccess(String component)
    {
        // Each instance copies its own null template of 21 slots.
        data = _initialData.toArray();
        setDetectionIP(detectingMachine);
        
        ComNodeInfo node = ComNodeInfo.getInstance();
        if (node != null)
        {
            setInsertionIP(Integer.toString(node.getMyUniqueId()));
        }

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        // No _severity is declared here, so the inherited value applies.
        setSeverity(_severity);
        setToolAlias(component);
        setUniqueId(computeUniqueId());

        // event classification codes, one byte per position
        this.setEvent(0, (byte) 1);
        // The class comment maps positions 0 to 3 to the event, transport, severity and tool
        // offsets; positions 4 to 7 are set with no named offset here.
        this.setEvent(1, (byte) 1);
        this.setEvent(2, (byte) 1);
        this.setEvent(3, (byte) 2);
        this.setEvent(4, (byte) 1);
        this.setEvent(5, (byte) 1);
        this.setEvent(6, (byte) 1);
        // Subclasses repeat these eight codes and add position 8 for the access kind.
        this.setEvent(7, (byte) 3);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MailAccess()
    { // don't do anything. this should never be called!
    }
}

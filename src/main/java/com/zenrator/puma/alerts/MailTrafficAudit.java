package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Mail traffic audit
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 21
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.AUDIT_OFFSET </i> byte 4
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 5
 */

public class MailTrafficAudit extends ApplicationTrafficAudit
    
{
    /** Name of this class */
    public static final String NAME = "MailTrafficAudit";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * 21 slots; no fields of its own.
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

    public MailTrafficAudit(String component)
    {
        // Each alert copies its own template.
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
        // The class comment maps position 4 to the audit offset and 5 to the sub-event offset, a
        // different layout from the access and denial classes.
        this.setEvent(1, (byte) 3);
        this.setEvent(2, (byte) 3);
        this.setEvent(3, (byte) 1);
        this.setEvent(4, (byte) 6);
        // Sub-event 2 under audit code 6.
        this.setEvent(5, (byte) 2);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MailTrafficAudit()
    { // don't do anything. this should never be called!
    }

}

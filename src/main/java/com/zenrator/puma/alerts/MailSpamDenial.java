package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Mail spam denial.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 21
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 * @SerializedProperty <i> Event.ACCESS_OFFSET </i> byte 8
 * @SerializedProperty <i> Event.SUB_EVENT_OFFSET </i> byte 9
 */

public class MailSpamDenial extends MailServiceDenial
    
{
    /** Name of this class */
    public static final String NAME = "MailSpamDenial";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * 21 slots, the same as its parent MailServiceDenial.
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

    public MailSpamDenial(String component)
    {
        // A fresh null array for each alert.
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
        // Positions 0 to 8 repeat MailServiceDenial exactly.
        this.setEvent(1, (byte) 1);
        this.setEvent(2, (byte) 1);
        this.setEvent(3, (byte) 2);
        this.setEvent(4, (byte) 1);
        this.setEvent(5, (byte) 3);
        this.setEvent(6, (byte) 1);
        this.setEvent(7, (byte) 1);
        this.setEvent(8, (byte) 1);
        // The sub-event at offset 9 is the only code that tells spam apart from a plain service
        // denial.
        this.setEvent(9, (byte) 1);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MailSpamDenial()
    { // don't do anything. this should never be called!
    }

}

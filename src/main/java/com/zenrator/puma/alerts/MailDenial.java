package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Mail denial spam/denial of service.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 21
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 */

public class MailDenial extends ApplicationDenial
    
{
    /** Name of this class */
    public static final String NAME = "MailDenial";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * 21 slots; MailServiceDenial and MailSpamDenial extend this class with the same count.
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

    public MailDenial(String component)
    {
        // Each alert gets its own null-filled array.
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
        this.setEvent(1, (byte) 1);
        this.setEvent(2, (byte) 1);
        this.setEvent(3, (byte) 2);
        this.setEvent(4, (byte) 1);
        // Position 5 is 3 for denials, while the access classes set 1 there.
        this.setEvent(5, (byte) 3);
        this.setEvent(6, (byte) 1);
        // MailServiceDenial repeats these eight codes and appends position 8.
        this.setEvent(7, (byte) 1);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MailDenial()
    { // don't do anything. this should never be called!
    }

}

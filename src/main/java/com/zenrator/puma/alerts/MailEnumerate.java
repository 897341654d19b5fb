package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Holds the data fields common to each mail enumerate.
 * @SerializedProperty <i> NUMBER_OF_FIELDS </i> int 21
 * @SerializedProperty <i> Event.EVENT_OFFSET </i> byte 0
 * @SerializedProperty <i> Event.TRANSPORT_OFFSET </i> byte 1
 * @SerializedProperty <i> Event.SEVERITY_OFFSET </i> byte 2
 * @SerializedProperty <i> Event.TOOL_OFFSET </i> byte 3
 */

public class MailEnumerate extends ApplicationEnumerate

{
    /** Name of this class */
    public static final String NAME = "MailEnumerate";
    /** Number of data fields */
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * 21 slots; this class adds no fields of its own.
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
     * Constructs a MailEnumerate to populate the data members
     * common among all mail enumerates.
     * @param component tool alias of the reporting sensor
     */

    public MailEnumerate(String component)
    {
        // Each alert copies the template, so instances never share data.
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
        // Position 2 is 3 here, where MailAccess and MailDenial set 1.
        this.setEvent(2, (byte) 3);
        this.setEvent(3, (byte) 2);
        this.setEvent(4, (byte) 1);
        this.setEvent(5, (byte) 2);
        this.setEvent(6, (byte) 2);
        this.setEvent(7, (byte) 2);
        // Nine positions, 0 to 8, are written, though the class comment names offsets only up to
        // 3.
        this.setEvent(8, (byte) 1);
    }

    /**
     * For SerializedProperty, you must have a default constructor.
     * This should never be invoked.
     */
    protected MailEnumerate()
    { // don't do anything. this should never be called!
    }

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Only 15 slots, fewer than its siblings, so any setter indexing 15 or above fails here.
 */
public class DialupConnection extends NetworkConnectionAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DialupConnection";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 15;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DialupConnection object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DialupConnection(String toolName) {
        // Fresh 15-null array per instance, needed before the setters.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP stays null without node info.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Computed after alias and timestamps so they feed the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 3);
        setEvent(4, (byte) 3); // dialup connection
    }

    /**
     * Leaves data unset until a caller assigns it.
     */
    protected DialupConnection() {
    }
}

// no implementations of setters and getters should be necessary

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Same event prefix 1,3,3,1 as ConfigurationTrafficAudit, but 1 rather than 7 at position 4.
 */
public class CoreTrafficAudit extends NetworkAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "CoreTrafficAudit";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 21;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a CoreTrafficAudit object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public CoreTrafficAudit(String toolName) {
        // Gives each instance its own 21 nulls; must run before the setters.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP stays null if node info is unavailable.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Set after alias and times so they contribute to the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 1);
        setEvent(4, (byte) 1); // TrafficAudit
    }

    /**
     * Leaves data unset; it must be assigned before use.
     */
    protected CoreTrafficAudit() {
    }

    // no implementations of setters and getters should be necessary
}

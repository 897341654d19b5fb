package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Uses 24 slots; the index layout it relies on is not visible here.
 */
public class DeleteGroup extends GroupAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DeleteGroup";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 24;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DeleteGroup object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DeleteGroup(String toolName) {
        // Fresh 24-null array per instance, needed before any setter writes.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // With no node info the insertion IP stays null.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Runs after alias and times so the id reflects them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 3);
        setEvent(4, (byte) 4); // Authorization Audit
    }

    /**
     * Leaves data unset until a caller assigns it.
     */
    protected DeleteGroup() {
    }

    // no implementations of setters and getters should be necessary
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Keeps DomainAuthAudit's 23 slots, so index 22 for the destination domain type still fits.
 */
public class DeleteDomain extends DomainAuthAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DeleteDomain";
    // the total number of fields in the alert. Superclasses inflate this.
    public static final int NUMBER_OF_FIELDS = 23;
    // added to the array of objects that will represent data
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        // populate the list of values that will be used to populate the internal array of objects
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     *  This creates a DeleteDomain object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DeleteDomain(String toolName) {
        // Fresh 23-null array per instance; setters fail without it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP stays null if node info is missing.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Placed after alias and times so they feed the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 6); // Authentication Audit
    }

    /**
     * Leaves data unset; it must be assigned before use.
     */
    protected DeleteDomain() {
    }

    // no implementations of setters and getters should be necessary
}

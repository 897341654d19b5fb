package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type with the event path 1,1,1,2,1 then 1 at position 5 and 2 at position 6.
 */
public class CoreAccess extends Access {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "CoreAccess";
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
     *  This creates a CoreAccess object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public CoreAccess(String toolName) {
        // Fresh 21-slot null array per instance; must precede the setters, which index into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // If node info is missing the insertion IP simply stays null.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Computed only after alias and timestamps, so those fields feed the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 1); // Access
        setEvent(6, (byte) 2); // source host
    }

    /**
     * Leaves data unassigned; it must be set before any accessor is called.
     */
    protected CoreAccess() {
    }

    // no implementations of setters and getters should be necessary
}

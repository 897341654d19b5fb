package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Shares its first six event codes with Denial and adds 4 at position 6.
 */
public class CoreDenial extends Denial {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "CoreDenial";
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
     *  This creates a CoreDenial object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public CoreDenial(String toolName) {
        // Each instance gets its own 21-null copy; setters below would fail without it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP remains null when no local node info exists.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Placed after alias and times so the id is derived from them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 3); // Denial
        setEvent(6, (byte) 4); // source host
    }

    /**
     * Leaves data unset; assign it before calling setters.
     */
    protected CoreDenial() {
    }

    // no implementations of setters and getters should be necessary
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Base for ConfigurationDenial and CoreDenial, which keep its first six event codes and add a
 * seventh.
 */
public class Denial extends NetworkAttack {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "Denial";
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
     *  This creates a Denial object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public Denial(String toolName) {
        // Fresh 21-null array per instance, required before any setter.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP stays null when node info is missing.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Follows alias and times so they feed the id.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 3); // Denial
    }

    /**
     * Subclasses chain to this, so it must not assign data; each subclass sets its own array.
     */
    protected Denial() {
    }

    // no implementations of setters and getters should be necessary
}

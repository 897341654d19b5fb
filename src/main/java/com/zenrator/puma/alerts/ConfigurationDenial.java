package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type whose constructor fills the shared header fields and writes a fixed event code path,
 * ending with 3 at position 5 and 6 at position 6.
 */
public class ConfigurationDenial extends Denial {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "ConfigurationDenial";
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
     *  This creates a ConfigurationDenial object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public ConfigurationDenial(String toolName) {
        // A fresh array of 21 nulls from the shared template, so instances never share field
        // storage; must come first because every setter below writes into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP stays null when no node info is available; the alert is still built.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Computed after the tool alias and timestamps are set, so the id is taken from the
        // populated fields.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 3); // Denial
        setEvent(6, (byte) 6); // target host
    }

    /**
     * No-argument form leaves data unset; a caller must assign it before any setter runs.
     */
    protected ConfigurationDenial() {
    }

    // no implementations of setters and getters should be necessary
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type with a five-step event path 1,3,3,1,7, where 7 at position 4 marks the traffic audit
 * kind.
 */
public class ConfigurationTrafficAudit extends NetworkAudit {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "ConfigurationTrafficAudit";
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
     *  This creates a ConfigurationTrafficAudit object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public ConfigurationTrafficAudit(String toolName) {
        // Copies 21 nulls so each alert owns its own array; every later setter depends on it
        // existing.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Without local node info the insertion IP is left null rather than failing construction.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Runs after tool alias and times are set so the id reflects them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 1);
        setEvent(4, (byte) 7); // TrafficAudit
    }

    /**
     * Leaves data null; callers must fill it before using any setter.
     */
    protected ConfigurationTrafficAudit() {
    }

    // no implementations of setters and getters should be necessary
}

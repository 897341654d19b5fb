package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Event path 1,1,1,2,1 then 2 at position 5 and 1 at position 6.
 */
public class DDOSToolRelay extends Relay {

    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DDOSToolRelay";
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
     *  This creates a DDOSToolRelay object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DDOSToolRelay(String toolName){
        // Per-instance copy of 21 nulls, required before any setter writes.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Without node info the insertion IP is left null.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Runs after alias and timestamps so the id reflects them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 2); //Relay
        setEvent(6, (byte) 1); // source host
    }
    
    /**
     * Leaves data null; callers must set it before using setters.
     */
    protected DDOSToolRelay(){}

    // no implementations of setters and getters should be necessary
}

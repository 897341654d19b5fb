package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Eight-step event path 1,1,3,2,1,2,3,2; unlike most siblings it also sets position 7.
 */
public class CoreScan extends Scan {
    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME ="CoreScan";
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
     *  This creates a CoreScan object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public CoreScan(String toolName){
        // Fresh 21-null array per instance, needed before any setter writes.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // With no node info the insertion IP is left null.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Follows alias and timestamps so the id covers them.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 2); // Scan
        setEvent(6, (byte) 3); // target host
        setEvent(7, (byte) 2); // target port
    }
    
    /**
     * Leaves data null until a caller assigns it.
     */
    protected CoreScan(){}

    // no implementations of setters and getters should be necessary
}

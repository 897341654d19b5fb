package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Eight-step event path 1,1,3,2,1,2,1,2, the same as CoreScan up to position 5 and differing at 6.
 */
public class DNSRequestFootprint extends Footprint {

    // string that identifies the name of the alert and is used to uniquely identify it within the  alert index
    public static final String NAME = "DNSRequestFootprint";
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
     *  This creates a DNSRequestFootprint object of the specified alert resident on the local host.
     * @param toolName The name of the tool used to generate the alert
     */
    public DNSRequestFootprint(String toolName){
        // Fresh 21-null array per alert; every setter below indexes into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo localHostId = ComNodeInfo.getInstance();
        // Insertion IP remains null when no node info is present.
        if (localHostId != null)
            setInsertionIP(Integer.toString(localHostId.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(toolName);
        // Computed after alias and times so those fields are included.
        setUniqueId(computeUniqueId());
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 2); //Footprint
        setEvent(6, (byte) 1); // source host
        // Position 7 is set here as in CoreScan; dropping it changes the event path.
        setEvent(7, (byte) 2);
    }
    
    /**
     * Leaves data unset until a caller assigns it.
     */
    protected DNSRequestFootprint(){}

    // no implementations of setters and getters should be necessary
}

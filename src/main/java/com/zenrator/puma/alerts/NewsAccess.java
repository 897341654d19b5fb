/*
 * Builds a NewsAccess alert record whose values live in a 21-slot data array. The public
 * constructor gives each instance its own all-null array copied from a shared static template,
 * then fills the inherited header fields and eight default event bytes. The protected no-argument
 * constructor skips all of this, leaving the fields for deserialization to supply.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class NewsAccess extends ApplicationAccess {
    public static final String NAME              = "NewsAccess";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 21;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);


    //Static initializer
    static {
        // Adding 21 nulls makes toArray return an array of length 21, so indices 0 through 20 are
        // usable.
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewsAccess constructor
    * @param alias alias of the reporting tool
    */
    public NewsAccess(String alias) {
        // ArrayList.toArray returns a fresh array, so instances never share field storage.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Without node info, the insertion IP stays null.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            this.setEvent(1, (byte) 1);
            this.setEvent(2, (byte) 1);
            this.setEvent(3, (byte) 2);
            this.setEvent(4, (byte) 1);
            this.setEvent(5, (byte) 1);
            this.setEvent(6, (byte) 1);
            this.setEvent(7, (byte) 4);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewsAccess() {
        super();
    }

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Adds no fields of its own; 23 slots come from DomainAuthAudit and its parents.
 */
public class NewDomain extends DomainAuthAudit {
    public static final String NAME              = "NewDomain";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 23;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);


    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewDomain constructor
    * @param alias alias of the reporting tool
    */
    public NewDomain(String alias) {
        // Each alert gets its own array of 23 nulls.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Insertion IP stays null without node info.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
            // Computed after base fields so they are in place first.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 4.
            this.setEvent(1, (byte) 3);
            this.setEvent(2, (byte) 2);
            this.setEvent(3, (byte) 2);
            this.setEvent(4, (byte) 4);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewDomain() {
        // Data array is left for the de-serializer.
        super();
    }

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Adds no fields; all 24 slots come from GroupAudit and its parents.
 */
public class NewGroup extends GroupAudit {
    public static final String NAME              = "NewGroup";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 24;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);


    //Static initializer
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * NewGroup constructor
    * @param alias alias of the reporting tool
    */
    public NewGroup(String alias) {
        // Fresh 24-null array per instance.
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
            // Computed after the base fields are set.
            this.setUniqueId(computeUniqueId());
            // Default event settings
            this.setEvent(0, (byte) 1);
            // Default event slots 0 to 4.
            this.setEvent(1, (byte) 3);
            this.setEvent(2, (byte) 2);
            this.setEvent(3, (byte) 3);
            this.setEvent(4, (byte) 3);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected NewGroup() {
        // Data is left for the de-serializer to fill.
        super();
    }

}

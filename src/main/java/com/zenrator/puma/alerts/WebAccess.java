package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Base of the HTTP access types; adds no fields; its 21 slots come from ApplicationAccess and its parents.
 */
public class WebAccess extends ApplicationAccess {
    public static final String NAME              = "WebAccess";
    //Number of fields
    public static final int    NUMBER_OF_FIELDS  = 21;

    //Array list initialized with null objects
    private static ArrayList   initialData       = new ArrayList(NUMBER_OF_FIELDS);


    //Static initializer
    static {
        // The capacity alone gives a size of 0; the nulls make toArray return all 21 slots.
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /**
    * WebAccess constructor
    * @param alias alias of the reporting tool
    */
    public WebAccess(String alias) {
        // toArray returns a new array each time, so instances never share or change the template.
        data = initialData.toArray();
        this.setDetectionIP(detectingMachine);
        ComNodeInfo info = ComNodeInfo.getInstance();
        // Without a ComNodeInfo instance the insertion IP stays null.
        if (info != null) {
            this.setInsertionIP(Integer.toString(info.getMyUniqueId()));
        }
        this.setInsertionTime(timestamp);
        this.setDetectionTime(timestamp);
        this.setSeverity(_severity);
        this.setToolAlias(alias);
        this.setUniqueId(computeUniqueId());
        this.setEvent(0, (byte) 1);
        this.setEvent(1, (byte) 1);
        this.setEvent(2, (byte) 1);
        this.setEvent(3, (byte) 2);
        this.setEvent(4, (byte) 1);
        this.setEvent(5, (byte) 1);
        this.setEvent(6, (byte) 1);
        this.setEvent(7, (byte) 6);
    }

    /**
    * Default constructor used by de-serialization routines.
    */
    protected WebAccess() {
        super();
    }

}

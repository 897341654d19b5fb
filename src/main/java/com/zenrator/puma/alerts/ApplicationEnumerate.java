/*
 * Builds an application enumerate alert: copies a 21-slot all-null template into data, fills the
 * identity, time, severity, alias and unique id fields, then writes an eight-position event
 * taxonomy vector, one more than the application access and denial alerts use.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ApplicationEnumerate extends Enumerate {
    public static final String NAME = "ApplicationEnumerate";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected ApplicationEnumerate() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public ApplicationEnumerate(String alias) {
        // ArrayList.toArray returns a new array on each call, so alerts built here never share
        // field storage.
        data = initialData.toArray();

        setDetectionIP(detectingMachine);

        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        if (comNodeInfo != null)
            // insert the unique id instead of the IP
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        setUniqueId(computeUniqueId());
        // event field taxonomy vector
        setEvent(0, (byte)1);
        setEvent(1, (byte)1);
        setEvent(2, (byte)3);
        setEvent(3, (byte)2);
        setEvent(4, (byte)1);
        setEvent(5, (byte)2);
        setEvent(6, (byte)2);
        // Positions 5 to 7 are all 2, and no other alert class here writes position 7.
        setEvent(7, (byte)2);
    } //Constructor
} //Class: ApplicationEnumerate

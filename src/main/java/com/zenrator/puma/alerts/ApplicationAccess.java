/*
 * Builds an application access alert in a fixed order: a fresh 21-slot field array, then detection
 * and insertion identity, one timestamp for both times, severity, tool alias, a unique id, and a
 * seven-position event taxonomy vector.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ApplicationAccess extends Access {
    public static final String NAME = "ApplicationAccess";
    public static final int NUMBER_OF_FIELDS = 21;
    /**
     * Template of NUMBER_OF_FIELDS nulls, filled once by the static block; toArray copies it so
     * each new alert starts with its own all-null array.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected ApplicationAccess() {
    }



    public ApplicationAccess(String alias) {
       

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
        setEvent(2, (byte)1);
        setEvent(3, (byte)2);
        setEvent(4, (byte)1);
        setEvent(5, (byte)1);
        // Positions 0 to 5 repeat what Access writes; this seventh position is the only one
        // ApplicationAccess adds.
        setEvent(6, (byte)1); 
    } //Constructor
} //Class: ApplicationAccess

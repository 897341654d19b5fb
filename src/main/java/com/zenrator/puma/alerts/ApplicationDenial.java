/*
 * Builds an application denial alert the same way: an all-null 21-slot field array, detection and
 * insertion identity, one timestamp for both times, severity, tool alias, unique id, then a
 * seven-position event taxonomy vector.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class ApplicationDenial extends Denial {
    public static final String NAME = "ApplicationDenial";
    public static final int NUMBER_OF_FIELDS = 21;
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected ApplicationDenial() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public ApplicationDenial(String alias) {
        data = initialData.toArray();

        setDetectionIP(detectingMachine);

        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        // When ComNodeInfo.getInstance() returns null, setInsertionIP is skipped and the alert
        // gets no node id.
        if (comNodeInfo != null)
            // insert the unique id instead of the IP
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        // Both times come from the same inherited timestamp, so detection and insertion time are
        // equal.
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
        // Position 5 is 3 here, where ApplicationAccess writes 1; the other six positions match
        // it.
        setEvent(5, (byte)3);
        setEvent(6, (byte)1);
    } //Constructor
} //Class: ApplicationDenial

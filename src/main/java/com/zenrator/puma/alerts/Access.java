package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert type whose constructor fills the common header fields and sets event taxonomy bytes 0 to
 * 5.
 */
public class Access extends NetworkAttack {
    public static final String NAME = "Access";
    public static final int NUMBER_OF_FIELDS = 21;
    /**
     * Shared template of NUMBER_OF_FIELDS nulls; each constructor takes its own array from it
     * through toArray, so alerts never share storage.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }


    protected Access() {
    }



    /**
     * Constructor (to instantiate an alert of this type).
     *
     * @param alias String
     */
    public Access(String alias) {
        // A fresh array per alert, sized to this type's field count.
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
        // The unique id is computed after the other header fields are set.
        setUniqueId(computeUniqueId());
        // event field taxonomy vector
        setEvent(0, (byte)1);
        setEvent(1, (byte)1);
        setEvent(2, (byte)1);
        setEvent(3, (byte)2);
        setEvent(4, (byte)1);
        setEvent(5, (byte)1);
    } //Constructor
} //Class: Access

/*
 * Builds a Trojan command-access alert on top of TrojanTrafficAccess. The constructor gives the
 * alert a fresh 22-slot data array, records the detection and insertion details and the tool
 * alias, then writes eight event descriptor bytes; the first seven match the parent's and slot 7
 * holds 2.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class TrojanCommandAccess extends TrojanTrafficAccess {
    public final static int NUMBER_OF_FIELDS = 22;
    public final static String NAME = "TrojanCommandAccess";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    /**
     * The implicit super() reaches the parent's empty protected constructor, so none of the
     * parent's setup runs and every step is repeated here.
     */
    public TrojanCommandAccess(String alias) {        
        data = initialData.toArray();

        setDetectionIP(detectingMachine);
        ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
        if (comNodeInfo != null)
            setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));

        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);

        setUniqueId(computeUniqueId());

        // event descriptors
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 1);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 1);
        setEvent(6, (byte) 6);
        setEvent(7, (byte) 2);


    }

    protected TrojanCommandAccess() {
    }

}

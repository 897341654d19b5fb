/*
 * Builds a Trojan infection-access alert on top of TrojanTrafficAccess, with the same setup as
 * TrojanCommandAccess: a fresh 22-slot array, detection and insertion details, tool alias, unique
 * id, then eight event bytes.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class TrojanInfectionAccess extends TrojanTrafficAccess {
    public final static int NUMBER_OF_FIELDS = 22;
    public final static String NAME = "TrojanInfectionAccess";
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++)
            initialData.add(null);
    }

    public TrojanInfectionAccess(String alias) {        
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
        // Slot 7 is the only descriptor that differs from TrojanCommandAccess (1 here, 2 there);
        // slots 0 to 6 repeat the parent's values.
        setEvent(7, (byte) 1);


    }

    protected TrojanInfectionAccess() {
    }

}

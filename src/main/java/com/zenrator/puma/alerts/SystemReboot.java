/*
 * Alert type with 16 field slots and no accessors of its own; its alias constructor builds the
 * array, fills the mandatory fields and writes event slots 0 to 4 as 1, 3, 4, 2, 1.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SystemReboot extends SystemStatus {

    public static final String NAME = "SystemReboot";

    public static final int NUMBER_OF_FIELDS = 16;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SystemReboot(String alias) {
        // toArray returns a new array, so instances do not share storage with each other or with
        // the static list.
        data = initialData.toArray();

        // initialization of alert's mandatory fields
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // With no node info, the insertion IP is not set.
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        setUniqueId(computeUniqueId());

        // set allowed domains

        setEvent(0, (byte) 1);
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 4);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SystemReboot() {
    }

}

/*
 * Alert type with 12 field slots and no fields of its own; the alias constructor builds the array,
 * fills the mandatory fields and writes only event slots 0 to 2.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SuspiciousBehavior extends SecurityAlert {

    public static final String NAME = "SuspiciousBehavior";

    public static final int NUMBER_OF_FIELDS = 12;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SuspiciousBehavior(String alias) {
        // Fresh 12-element null array per instance, assigned before the setters store into it.
        data = initialData.toArray();

        // initialization of alert's mandatory fields
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // The unique id is set after the detection, insertion, severity and alias fields.
        setUniqueId(computeUniqueId());
        // set allowed domains
        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 3);

    }

    /** Blank accessor constructor. */
    protected SuspiciousBehavior() {
    }
}

/*
 * Alert type with 21 field slots and no fields or accessors of its own. Its alias constructor
 * allocates the array, fills the mandatory fields, and writes event slots 0 to 8, more event slots
 * than any other type here.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class StackFingerprint extends CoreScan {

    public static final String NAME = "StackFingerprint";

    public static final int NUMBER_OF_FIELDS = 21;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public StackFingerprint(String alias) {
        // Each instance gets its own 21-element null array; the setters that follow store into it.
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
        setUniqueId(computeUniqueId());

        // set allowed domains

        setEvent(0, (byte) 1);
        setEvent(1, (byte) 1);
        setEvent(2, (byte) 3);
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 1);
        setEvent(5, (byte) 2);
        setEvent(6, (byte) 3);
        setEvent(7, (byte) 2);
        // Last of nine event slots, indices 0 through 8.
        setEvent(8, (byte) 5);
    }

    /** Blank accessor constructor. */
    protected StackFingerprint() {
    }

}

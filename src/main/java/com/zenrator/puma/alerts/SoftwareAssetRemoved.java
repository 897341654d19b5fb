/*
 * Alert type using SoftwareAsset's 16-slot layout; its alias constructor fills the mandatory
 * fields and writes event slots 0 to 4, with slots 0 to 3 as in SoftwareAsset.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SoftwareAssetRemoved extends SoftwareAsset {

    public static final String NAME = "SoftwareAssetRemoved";

    public static final int NUMBER_OF_FIELDS = 16;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAssetRemoved(String alias) {
        // Per-instance array of 16 nulls, assigned before any setter writes into it.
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
        setEvent(1, (byte) 5);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 1);
        // Slot 4 is the one event value that separates this type from SoftwareAssetAdded, which
        // writes 2.
        setEvent(4, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetRemoved() {
    }
}

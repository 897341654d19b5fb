/*
 * Alert type keeping SoftwareAsset's 16-slot field layout; its alias constructor fills the
 * mandatory fields, then writes event slots 0 to 4, matching SoftwareAsset for slots 0 to 3.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

public class SoftwareAssetAdded extends SoftwareAsset {

    public static final String NAME = "SoftwareAssetAdded";

    public static final int NUMBER_OF_FIELDS = 16;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAssetAdded(String alias) {
        // A fresh array of 16 nulls per instance; the setters below write into it.
        data = initialData.toArray();

        // initialization of alert's mandatory fields
        setDetectionIP(detectingMachine);
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        // No node info leaves the insertion IP unset.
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
        // Extra slot beyond SoftwareAsset's four; SoftwareAssetRemoved writes 1 here.
        setEvent(4, (byte) 2);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetAdded() {
    }
}

/*
 * Alert type that extends SoftwareAssetUpdated from 15 slots to 16 and keeps a patch identifier in
 * index 15, the added slot. The alias constructor builds the array, fills the mandatory fields,
 * then writes event slots 0 to 6. Slots 0 to 5 are as in SoftwareAssetUpdated, and slot 6 is 1
 * where SoftwareAssetPatchFailed uses 2.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class SoftwareAssetPatched extends SoftwareAssetUpdated {

    public static final String NAME = "SoftwareAssetPatched";

    /** Unique identifier for the PatchId field. */
    public static final String PatchId = "PatchId";

    public static final int NUMBER_OF_FIELDS = 16;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAssetPatched(String alias) {
        // Each instance gets its own 16-slot array of nulls; index 15 for the patch identifier
        // exists only because this size is one more than SoftwareAssetUpdated's.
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
        setEvent(3, (byte) 2);
        setEvent(4, (byte) 2);
        setEvent(5, (byte) 1);
        setEvent(6, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetPatched() {
    }

    /**
     * 
     * @param PatchId
     *            A patch identifier (if known).
     */
    public final void setPatchId(String PatchId) {
        try {
            setData(15, PatchId);
        } catch (DataExceededException e) {
            // A DataExceededException is logged and swallowed, so the caller is not told.
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return A patch identifier (if known).
     */
    public final String _getPatchId() {
        return (String) getData(15);
    }

}

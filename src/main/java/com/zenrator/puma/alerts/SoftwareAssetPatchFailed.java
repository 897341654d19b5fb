/*
 * Alert type that grows SoftwareAssetUpdated's 15 slots to 16 and stores a patch identifier in the
 * new last slot, index 15. Its alias constructor allocates the array, fills the mandatory fields
 * and writes event slots 0 to 6. Slots 0 to 5 match SoftwareAssetUpdated, and slot 6 is 2 where
 * SoftwareAssetPatched has 1.
 */
package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class SoftwareAssetPatchFailed extends SoftwareAssetUpdated {

    public static final String NAME = "SoftwareAssetPatchFailed";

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
    public SoftwareAssetPatchFailed(String alias) {
        // Sized 16 so that the inherited setters at 13 and 14 and setPatchId at 15 all fit.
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
        setEvent(6, (byte) 2);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetPatchFailed() {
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
            // A DataExceededException is logged under "Alert" and not rethrown, so callers get no
            // failure signal.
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

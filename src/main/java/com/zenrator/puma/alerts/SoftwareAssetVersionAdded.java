package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Adds NewVersion after the 16 slots of SoftwareAssetAdded.
 */
public class SoftwareAssetVersionAdded extends SoftwareAssetAdded {

    public static final String NAME = "SoftwareAssetVersionAdded";

    /** Unique identifier for the NewVersion field. */
    public static final String NewVersion = "NewVersion";

    /**
     * 17 = 16 inherited slots plus NewVersion in slot 16.
     */
    public static final int NUMBER_OF_FIELDS = 17;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAssetVersionAdded(String alias) {
        // Fresh 17-slot array so slot 16 exists.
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
        setEvent(4, (byte) 2);
        // Sixth event level appended to the five of SoftwareAssetAdded.
        setEvent(5, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetVersionAdded() {
    }

    /**
     * 
     * @param NewVersion
     *            The new version number of the software package (if known).
     */
    public final void setNewVersion(String NewVersion) {
        try {
            // Slot 16, the last one; oversized values are logged and dropped.
            setData(16, NewVersion);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return The new version number of the software package (if known).
     */
    public final String _getNewVersion() {
        // Null until setNewVersion succeeds.
        return (String) getData(16);
    }

}

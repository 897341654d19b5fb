package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Here Version sits in slot 14, not 15 as in SoftwareAsset; slot indices differ between the two
 * hierarchies.
 */
public class SoftwareAssetUpdated extends MachineAssetUpdated {

    public static final String NAME = "SoftwareAssetUpdated";

    /** Unique identifier for the Version field. */
    public static final String Version = "Version";

    /** Unique identifier for the ProductId field. */
    public static final String ProductId = "ProductId";

    /**
     * 15 slots, so the highest valid index is 14.
     */
    public static final int NUMBER_OF_FIELDS = 15;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAssetUpdated(String alias) {
        // New 15-null array; subclasses replace it with their larger ones.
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
        // Six event levels; patch subclasses keep these and add a seventh.
        setEvent(5, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareAssetUpdated() {
    }

    /**
     * 
     * @param Version
     *            The detected version number of the software package (if known).
     */
    public final void setVersion(String Version) {
        try {
            // Slot 14 is the last slot in this class's array; failures are logged only.
            setData(14, Version);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param ProductId
     *            The product ID string of the software (if known).
     */
    public final void setProductId(String ProductId) {
        try {
            // Slot 13; errors are logged only.
            setData(13, ProductId);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return The detected version number of the software package (if known).
     */
    public final String _getVersion() {
        // Null when no version was stored.
        return (String) getData(14);
    }

    /**
     * 
     * @return The product ID string of the software (if known).
     */
    public final String _getProductId() {
        // Null when no product id was stored.
        return (String) getData(13);
    }

}

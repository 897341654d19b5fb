package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * A software asset.
 */
public class SoftwareAsset extends AssetManagement {

    /**
     * Alert type name; subclasses declare their own NAME, which hides this one rather than
     * overriding it.
     */
    public static final String NAME = "SoftwareAsset";

    /** Unique identifier for the Version field. */
    public static final String Version = "Version";

    /** Unique identifier for the LicensedTo field. */
    public static final String LicensedTo = "LicensedTo";

    /** Unique identifier for the ProductId field. */
    public static final String ProductId = "ProductId";

    /**
     * Slot count for this alert; setters below write slots 13 to 15, so every index used must stay
     * below this value.
     */
    public static final int NUMBER_OF_FIELDS = 16;

    /**
     * Shared template of NUMBER_OF_FIELDS nulls; each constructor copies it with toArray so
     * instances never share one data array.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareAsset(String alias) {
        // Replaces any array set by the superclass constructor, so all slots start out null before
        // the mandatory fields are filled in.
        data = initialData.toArray();

        // initialization of alert's mandatory fields
        setDetectionIP(detectingMachine);
        // When no node info is available the insertion IP is left unset rather than failing
        // construction.
        ComNodeInfo nodeInfo = ComNodeInfo.getInstance();
        if (nodeInfo != null)
            setInsertionIP(Integer.toString(nodeInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // Unique id is computed after the other mandatory fields are set, so it may depend on
        // them; keep this call last among them.
        setUniqueId(computeUniqueId());

        // set allowed domains

        setEvent(0, (byte) 1);
        // Event levels from index 0 upward; subclasses repeat these and append deeper levels.
        setEvent(1, (byte) 5);
        setEvent(2, (byte) 2);
        setEvent(3, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareAsset() {
    }

    /**
     * 
     * @param Version
     *            The detected version number of the software package (if known).
     */
    public final void setVersion(String Version) {
        try {
            // Version lives in slot 15, the last slot of a 16-field array; a DataExceededException
            // is logged, not rethrown, so the value is silently dropped.
            setData(15, Version);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param LicensedTo
     *            The owner of the software package license (if known).
     */
    public final void setLicensedTo(String LicensedTo) {
        try {
            // Slot 14; an oversized value is logged and the slot keeps its previous content.
            setData(14, LicensedTo);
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
            // Slot 13; failures are logged only.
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
        // Returns null until the setter has stored a value.
        return (String) getData(15);
    }

    /**
     * 
     * @return The owner of the software package license (if known).
     */
    public final String _getLicensedTo() {
        return (String) getData(14);
    }

    /**
     * 
     * @return The product ID string of the software (if known).
     */
    public final String _getProductId() {
        return (String) getData(13);
    }

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Uses slots 12 to 16 on top of the MachineAudit fields below them.
 */
public class SoftwareInstall extends MachineAudit {

    public static final String NAME = "SoftwareInstall";

    /** Unique identifier for the OldVersion field. */
    public static final String OldVersion = "OldVersion";

    /** Unique identifier for the Version field. */
    public static final String Version = "Version";

    /** Unique identifier for the FeaturePackage field. */
    public static final String FeaturePackage = "FeaturePackage";

    /** Unique identifier for the SoftwarePackage field. */
    public static final String SoftwarePackage = "SoftwarePackage";

    /** Unique identifier for the InstallOperation field. */
    public static final String InstallOperation = "InstallOperation";

    /**
     * 17 slots; the highest index used is 16, by OldVersion.
     */
    public static final int NUMBER_OF_FIELDS = 17;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareInstall(String alias) {
        // Fresh null-filled copy; SoftwareUpdate later replaces it with 19 slots.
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
        setEvent(1, (byte) 3);
        setEvent(2, (byte) 4);
        // Four event levels; SoftwareUpdate repeats them and adds a fifth.
        setEvent(3, (byte) 1);

    }

    /** Blank accessor constructor. */
    protected SoftwareInstall() {
    }

    /**
     * 
     * @param OldVersion
     *            The version number of the old software package (if known).
     */
    public final void setOldVersion(String OldVersion) {
        try {
            // Slot 16; a DataExceededException is only logged, so a caller cannot tell the value
            // was lost.
            setData(16, OldVersion);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param Version
     *            The version number of the software package (if known).
     */
    public final void setVersion(String Version) {
        try {
            // Slot 15; failures are logged only.
            setData(15, Version);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param FeaturePackage
     *            The feature package that was installed (if known).
     */
    public final void setFeaturePackage(String FeaturePackage) {
        try {
            // Slot 14; failures are logged only.
            setData(14, FeaturePackage);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param SoftwarePackage
     *            The software package that was installed or upgraded (if known).
     */
    public final void setSoftwarePackage(String SoftwarePackage) {
        try {
            // Slot 13; failures are logged only.
            setData(13, SoftwarePackage);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param InstallOperation
     *            The operation being performed on a package.
     */
    public final void setInstallOperation(String InstallOperation) {
        try {
            // Slot 12, the lowest slot this class owns; anything lower belongs to superclasses.
            setData(12, InstallOperation);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return The version number of the old software package (if known).
     */
    public final String _getOldVersion() {
        // Each getter casts to String, so the matching slot must only hold a String or null.
        return (String) getData(16);
    }

    /**
     * 
     * @return The version number of the software package (if known).
     */
    public final String _getVersion() {
        return (String) getData(15);
    }

    /**
     * 
     * @return The feature package that was installed (if known).
     */
    public final String _getFeaturePackage() {
        return (String) getData(14);
    }

    /**
     * 
     * @return The software package that was installed or upgraded (if known).
     */
    public final String _getSoftwarePackage() {
        return (String) getData(13);
    }

    /**
     * 
     * @return The operation being performed on a package.
     */
    public final String _getInstallOperation() {
        return (String) getData(12);
    }

}

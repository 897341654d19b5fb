package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Uses slots 12 to 15 above the MachineAudit fields, the same range SoftwareInstall uses for
 * different data.
 */
public class SystemScan extends MachineAudit {

    public static final String NAME = "SystemScan";

    /** Unique identifier for the ScanMessage field. */
    public static final String ScanMessage = "ScanMessage";

    /** Unique identifier for the ScanType field. */
    public static final String ScanType = "ScanType";

    /** Unique identifier for the SourceAccount field. */
    public static final String SourceAccount = "SourceAccount";

    /** Unique identifier for the TargetMachineList field. */
    public static final String TargetMachineList = "TargetMachineList";

    /**
     * 16 slots; the highest index used is 15, by ScanMessage.
     */
    public static final int NUMBER_OF_FIELDS = 16;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SystemScan(String alias) {
        // Fresh 16-null array for this alert.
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
        // Fourth level is 3 here, while SoftwareInstall uses 1 under the same prefix.
        setEvent(3, (byte) 3);

    }

    /** Blank accessor constructor. */
    protected SystemScan() {
    }

    /**
     * 
     * @param ScanMessage
     *            A message about the system scan.
     */
    public final void setScanMessage(String ScanMessage) {
        try {
            // Slot 15; oversized values are logged and dropped.
            setData(15, ScanMessage);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param ScanType
     *            The type of the system scan.
     */
    public final void setScanType(String ScanType) {
        try {
            // Slot 14; failures are logged only.
            setData(14, ScanType);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param SourceAccount
     *            The source account.
     */
    public final void setSourceAccount(String SourceAccount) {
        try {
            // Slot 13; failures are logged only.
            setData(13, SourceAccount);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param TargetMachineList
     *            The list of target machines.
     */
    public final void setTargetMachineList(String TargetMachineList) {
        try {
            // The target list is stored as a single String, not a collection.
            setData(12, TargetMachineList);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return A message about the system scan.
     */
    public final String _getScanMessage() {
        // Null until setScanMessage succeeds.
        return (String) getData(15);
    }

    /**
     * 
     * @return The type of the system scan.
     */
    public final String _getScanType() {
        return (String) getData(14);
    }

    /**
     * 
     * @return The source account.
     */
    public final String _getSourceAccount() {
        return (String) getData(13);
    }

    /**
     * 
     * @return The list of target machines.
     */
    public final String _getTargetMachineList() {
        return (String) getData(12);
    }

}

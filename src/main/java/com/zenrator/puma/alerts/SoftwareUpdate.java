package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Adds SoftwareSource and SoftwareDate in slots 17 and 18 above the SoftwareInstall fields.
 */
public class SoftwareUpdate extends SoftwareInstall {

    public static final String NAME = "SoftwareUpdate";

    /** Unique identifier for the SoftwareSource field. */
    public static final String SoftwareSource = "SoftwareSource";

    /** Unique identifier for the SoftwareDate field. */
    public static final String SoftwareDate = "SoftwareDate";

    /**
     * 19 = 17 inherited slots plus two new ones.
     */
    public static final int NUMBER_OF_FIELDS = 19;

    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }

    /** Constructor. */
    public SoftwareUpdate(String alias) {
        // Must be 19 long, or the inherited setters and the two new ones would write past the end.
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
        setEvent(3, (byte) 1);
        // Fifth event level added to the four from SoftwareInstall.
        setEvent(4, (byte) 1);
    }

    /** Blank accessor constructor. */
    protected SoftwareUpdate() {
    }

    /**
     * 
     * @param SoftwareSource
     *            The source of updated software (if known).
     */
    public final void setSoftwareSource(String SoftwareSource) {
        try {
            // Slot 18, the last one; errors are logged only.
            setData(18, SoftwareSource);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @param SoftwareDate
     *            The timestamp of the software package (if known).
     */
    public final void setSoftwareDate(Timestamp SoftwareDate) {
        try {
            // Stores a Timestamp object, not a String; the getter casts it back.
            setData(17, SoftwareDate);
        } catch (DataExceededException e) {
            Log.exception("Alert", e);
        }
    }

    /**
     * 
     * @return The source of updated software (if known).
     */
    public final String _getSoftwareSource() {
        return (String) getData(18);
    }

    /**
     * 
     * @return The timestamp of the software package (if known).
     */
    public final Timestamp _getSoftwareDate() {
        // The cast fails if anything other than a Timestamp or null sits in slot 17.
        return (Timestamp) getData(17);
    }

}

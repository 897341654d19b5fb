package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

public class RestrictedInformationAttempt extends AuthSuspicious {

    /**
     * Name of this class
     */
    public static final String NAME = "RestrictedInformationAttempt";

    /**
     * number of data fields in this class.
     */
    public static final int NUMBER_OF_FIELDS = 17;

    /**
     * 17 slots, so indexes 0 to 16; setData(16, ...) below uses the last one, and lowering this
     * count would put it out of range.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);

    static {
        for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
            initialData.add(null);
        }
    }
    /**
     * Name of the data field for the REASON the ACCESS FAILED.  See _getFailureReason and setFailureReason.
     */
    public static final String FailureReason = "FailureReason";
    /**
     * Name of the data field for the RESTRICTED INFORMATION NAME that was attempted.  See _getInformationName and setInformationName.
     */
    public static final String InformationName = "InformationName";


    /**
     * Do not use this constructor!
    */
    protected RestrictedInformationAttempt() {
    }


    public RestrictedInformationAttempt(String alias) {
        // Allocate data first; the setters and the field accessors index into it.
        data = initialData.toArray();
        setDetectionIP(detectingMachine);
        ComNodeInfo myInfo = ComNodeInfo.getInstance();
        // Insertion IP is set only when node info exists, otherwise it stays null.
        if (myInfo != null)
            setInsertionIP(Integer.toString(myInfo.getMyUniqueId()));
        setInsertionTime(timestamp);
        setDetectionTime(timestamp);
        setSeverity(_severity);
        setToolAlias(alias);
        // Computed after the other fields it may read.
        setUniqueId(computeUniqueId());
        // Event bytes 0 to 4; these match RestrictedServiceAttempt except position 4 (4 here, 2
        // there).
        setEvent(0, (byte)1);
        setEvent(1, (byte)1);
        setEvent(2, (byte)3);
        setEvent(3, (byte)3);
        setEvent(4, (byte)4);
    }


	// ***** Set/Get methods for String field 'FailureReason'...
    /**
     * Sets the REASON the ACCESS FAILED.
     * @param p_FailureReason the REASON the ACCESS FAILED.
     */
    public final void setFailureReason(String p_FailureReason) {
        try {
            // Slot 16 holds FailureReason; the getter reads the same index, so change both
            // together.
            setData(16, p_FailureReason);
        } catch(DataExceededException e) {
            // A value that exceeds the field is logged and dropped; the caller gets no error and
            // the slot keeps its old value.
            Log.exception("Alert", e);
        }
    }


    /**
     * Access method for data field 'FailureReason'
     * @return the REASON the ACCESS FAILED.
     */
    public final String _getFailureReason() {
        // Null until setFailureReason has stored a value, since the slot starts null.
        return (String)getData(16);
    }
	// ***** END get/set methods for field 'FailureReason'


	// ***** Set/Get methods for String field 'InformationName'...
    /**
     * Sets the RESTRICTED INFORMATION NAME that was attempted.
     * @param p_InformationName the RESTRICTED INFORMATION NAME that was attempted.
     */
    public final void setInformationName(String p_InformationName) {
        try {
            // Slot 15 holds InformationName, paired with the getter below.
            setData(15, p_InformationName);
        } catch(DataExceededException e) {
            // A value that is too large is logged, not thrown, so the field stays as it was.
            Log.exception("Alert", e);
        }
    }


    /**
     * Access method for data field 'InformationName'
     * @return the RESTRICTED INFORMATION NAME that was attempted.
     */
    public final String _getInformationName() {
        // Returns null if the field was never set.
        return (String)getData(15);
    }
	// ***** END get/set methods for field 'InformationName'

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Subtype with 27 slots; indexes 21 to 24 keep the parent's meaning and 25 and 26 are new.
 */
public class EncryptedTrafficError extends EncryptedTraffic {
    public static final String NAME = "EncryptedTrafficError";
    public static final int NUMBER_OF_FIELDS = 27;

    /**
     * Blank template for the data array. 27 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template 27 entries, so the larger array also holds the inherited indexes.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * Field names
     */
    public static final String FailurePoint = "FailurePoint";
    /**
     * FailurePoint maps to slot 26 and FailureReason to slot 25.
     */
    public static final String FailureReason = "FailureReason";

    /**
     * The EncryptedTrafficError constructor
     */
    public EncryptedTrafficError(String alias) {
	// Replaces any array set earlier with a 27-slot one, so the higher indexes exist.
	this.data = initialData.toArray();

	// Set the detection IP address to the address of the machine that detected the event.
	setDetectionIP(detectingMachine);

	// Set the insertion IP address to the machine we are inserting from.
	ComNodeInfo cni = ComNodeInfo.getInstance();
	// Insertion IP stays null when no node info instance exists.
	if (cni != null) setInsertionIP(Integer.toString(cni.getMyUniqueId()));

	setInsertionTime(timestamp);
	setDetectionTime(timestamp);
	setSeverity(_severity);
	setToolAlias(alias);
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	// Repeats the parent's six levels and adds a seventh, 1, at index 6.
	setEvent(1, (byte) 3);
	setEvent(2, (byte) 3);
	setEvent(3, (byte) 1);
	setEvent(4, (byte) 6);
	setEvent(5, (byte) 1);
	setEvent(6, (byte) 1);

    }

    /**
     * Protected constructor
     */
    protected EncryptedTrafficError() {}

    /**
     * Stuffs a value of 'FailurePoint' into the data array
     * @param FailurePoint the value to set
     */
    public final void setFailurePoint(String FailurePoint) {
	// Size errors are only logged; the value is dropped.
	try {
	    setData(26, FailurePoint);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Stuffs a value of 'FailureReason' into the data array
     * @param FailureReason the value to set
     */
    public final void setFailureReason(String FailureReason) {
	// Same swallow-and-log rule as setFailurePoint.
	try {
	    setData(25, FailureReason);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Returns the value of 'FailurePoint' from the data array
     * @return a value of 'FailurePoint' from the data array
     */
    public final String _getFailurePoint() {
	return (String)getData(26);
    }

    /**
     * Returns the value of 'FailureReason' from the data array
     * @return a value of 'FailureReason' from the data array
     */
    public final String _getFailureReason() {
	return (String)getData(25);
    }

}

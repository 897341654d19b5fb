package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Alert with a 20-slot data array; its one added field takes the last index, 19.
 */
public class DomainPolicyModify extends PolicyModify {
    public static final String NAME = "DomainPolicyModify";
    public static final int NUMBER_OF_FIELDS = 20;

    /**
     * Blank template for the data array. 20 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template a size of 20 so toArray produces 20 slots.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * Field names
     */
    public static final String PrivilegesExercised = "PrivilegesExercised";

    /**
     * The DomainPolicyModify constructor
     */
    public DomainPolicyModify(String alias) {
	// A fresh copy of the blank template per instance, so alerts never share their data slots.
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
	// Set last among the header values, after time, severity and alias.
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	setEvent(1, (byte) 3);
	setEvent(2, (byte) 5);
	setEvent(3, (byte) 1);
	setEvent(4, (byte) 1);
	setEvent(5, (byte) 1);

    }

    /**
     * Protected constructor
     */
    protected DomainPolicyModify() {}

    /**
     * Stuffs a value of 'PrivilegesExercised' into the data array
     * @param PrivilegesExercised the value to set
     */
    public final void setPrivilegesExercised(String PrivilegesExercised) {
	// A DataExceededException is only logged; the caller gets no signal and the value is not
	// stored.
	try {
	    setData(19, PrivilegesExercised);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Returns the value of 'PrivilegesExercised' from the data array
     * @return a value of 'PrivilegesExercised' from the data array
     */
    public final String _getPrivilegesExercised() {
	return (String)getData(19);
    }

}

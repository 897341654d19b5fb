package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert with 12 data slots and no fields of its own; its event-type codes are the only difference.
 */
public class Empty8 extends InternalCommands {
    public static final String NAME = "Empty8";
    public static final int NUMBER_OF_FIELDS = 12;

    /**
     * Blank template for the data array. 12 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template 12 entries so toArray returns 12 slots.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * The Empty8 constructor
     */
    public Empty8(String alias) {
	// A fresh copy of the template per instance.
	this.data = initialData.toArray();

	// Set the detection IP address to the address of the machine that detected the event.
	setDetectionIP(detectingMachine);

	// Set the insertion IP address to the machine we are inserting from.
	ComNodeInfo cni = ComNodeInfo.getInstance();
	// Insertion IP is left unset when no node info instance exists.
	if (cni != null) setInsertionIP(Integer.toString(cni.getMyUniqueId()));

	setInsertionTime(timestamp);
	setDetectionTime(timestamp);
	setSeverity(_severity);
	setToolAlias(alias);
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	// Sequence 1,2,3,6; the last level tells this type apart from its siblings.
	setEvent(1, (byte) 2);
	setEvent(2, (byte) 3);
	setEvent(3, (byte) 6);

    }

    /**
     * Protected constructor
     */
    protected Empty8() {}

}

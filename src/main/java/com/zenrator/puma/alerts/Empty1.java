package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert with 12 data slots and no fields of its own; only its event-type codes set it apart.
 */
public class Empty1 extends InternalInfo {
    public static final String NAME = "Empty1";
    public static final int NUMBER_OF_FIELDS = 12;

    /**
     * Blank template for the data array. 12 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls make the template hold 12 entries, so toArray yields 12 slots.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * The Empty1 constructor
     */
    public Empty1(String alias) {
	// Each instance gets its own array copied from the template.
	this.data = initialData.toArray();

	// Set the detection IP address to the address of the machine that detected the event.
	setDetectionIP(detectingMachine);

	// Set the insertion IP address to the machine we are inserting from.
	ComNodeInfo cni = ComNodeInfo.getInstance();
	// With no node info instance the insertion IP stays unset.
	if (cni != null) setInsertionIP(Integer.toString(cni.getMyUniqueId()));

	setInsertionTime(timestamp);
	setDetectionTime(timestamp);
	setSeverity(_severity);
	setToolAlias(alias);
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	// Four event-type levels; this type ends in 8, which alone separates it from Empty2 (ends in
	// 9).
	setEvent(1, (byte) 2);
	setEvent(2, (byte) 2);
	setEvent(3, (byte) 8);

    }

    /**
     * Protected constructor
     */
    protected Empty1() {}

}

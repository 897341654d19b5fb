package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert with 21 data slots and no fields of its own.
 */
public class Enumerate extends Recon {
    public static final String NAME = "Enumerate";
    public static final int NUMBER_OF_FIELDS = 21;

    /**
     * Blank template for the data array. 21 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template a size of 21 for toArray.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * The Enumerate constructor
     */
    public Enumerate(String alias) {
	// Each instance gets its own copy of the template.
	this.data = initialData.toArray();

	// Set the detection IP address to the address of the machine that detected the event.
	setDetectionIP(detectingMachine);

	// Set the insertion IP address to the machine we are inserting from.
	ComNodeInfo cni = ComNodeInfo.getInstance();
	// Insertion IP stays unset when no node info instance exists.
	if (cni != null) setInsertionIP(Integer.toString(cni.getMyUniqueId()));

	setInsertionTime(timestamp);
	setDetectionTime(timestamp);
	setSeverity(_severity);
	setToolAlias(alias);
	setUniqueId(computeUniqueId());

	// Initialize the event types
	setEvent(0, (byte) 1);
	// Seven event-type levels: 1,1,3,2,1,2,2.
	setEvent(1, (byte) 1);
	setEvent(2, (byte) 3);
	setEvent(3, (byte) 2);
	setEvent(4, (byte) 1);
	setEvent(5, (byte) 2);
	setEvent(6, (byte) 2);

    }

    /**
     * Protected constructor
     */
    protected Enumerate() {}

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.communications.common.ComNodeInfo;

import java.util.ArrayList;

/**
 * Alert with 25 data slots and no fields of its own.
 */
public class ExposureFound extends AssetScanResult {
    public static final String NAME = "ExposureFound";
    public static final int NUMBER_OF_FIELDS = 25;

    /**
     * Blank template for the data array. 25 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template a size of 25 so toArray yields 25 slots.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * The ExposureFound constructor
     */
    public ExposureFound(String alias) {
	// A fresh array per instance, never shared.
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
	// Four event-type levels: 1,5,3,1.
	setEvent(1, (byte) 5);
	setEvent(2, (byte) 3);
	setEvent(3, (byte) 1);

    }

    /**
     * Protected constructor
     */
    protected ExposureFound() {}

}

package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Alert with 25 data slots; its four added fields use indexes 21 to 24, above the parent's slots.
 */
public class EncryptedTraffic extends ApplicationTrafficAudit {
    public static final String NAME = "EncryptedTraffic";
    public static final int NUMBER_OF_FIELDS = 25;

    /**
     * Blank template for the data array. 25 fields total.
     */
    private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
    static {
	// Nulls give the template a real size of 25, so toArray yields 25 slots.
	for (int x = 0; x < NUMBER_OF_FIELDS; x++) initialData.add(null);
    }

    /**
     * Field names
     */
    public static final String Parameters = "Parameters";
    /**
     * Field-name constants; Parameters maps to slot 24, Filter to 23, PeerIdentity to 22 and Mode
     * to 21.
     */
    public static final String Filter = "Filter";
    public static final String PeerIdentity = "PeerIdentity";
    public static final String Mode = "Mode";

    /**
     * The EncryptedTraffic constructor
     */
    public EncryptedTraffic(String alias) {
	// A fresh array per instance, so setters never write into the shared template.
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
	// Six levels, 1,3,3,1,6,1; EncryptedTrafficError repeats these and adds a seventh, so change
	// both together.
	setEvent(1, (byte) 3);
	setEvent(2, (byte) 3);
	setEvent(3, (byte) 1);
	setEvent(4, (byte) 6);
	setEvent(5, (byte) 1);

    }

    /**
     * Protected constructor
     */
    protected EncryptedTraffic() {}

    /**
     * Stuffs a value of 'Parameters' into the data array
     * @param Parameters the value to set
     */
    public final void setParameters(String Parameters) {
	// Size errors are logged and swallowed; the value is silently not stored.
	try {
	    setData(24, Parameters);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Stuffs a value of 'Filter' into the data array
     * @param Filter the value to set
     */
    public final void setFilter(String Filter) {
	// Same swallow-and-log rule as the other setters.
	try {
	    setData(23, Filter);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Stuffs a value of 'PeerIdentity' into the data array
     * @param PeerIdentity the value to set
     */
    public final void setPeerIdentity(String PeerIdentity) {
	// Same swallow-and-log rule as the other setters.
	try {
	    setData(22, PeerIdentity);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Stuffs a value of 'Mode' into the data array
     * @param Mode the value to set
     */
    public final void setMode(String Mode) {
	// Same swallow-and-log rule as the other setters.
	try {
	    setData(21, Mode);
	} catch (DataExceededException e) {
	    Log.exception("Alert", e);
	}
    }

    /**
     * Returns the value of 'Parameters' from the data array
     * @return a value of 'Parameters' from the data array
     */
    public final String _getParameters() {
	// The cast fails if something other than a String was stored at this index.
	return (String)getData(24);
    }

    /**
     * Returns the value of 'Filter' from the data array
     * @return a value of 'Filter' from the data array
     */
    public final String _getFilter() {
	return (String)getData(23);
    }

    /**
     * Returns the value of 'PeerIdentity' from the data array
     * @return a value of 'PeerIdentity' from the data array
     */
    public final String _getPeerIdentity() {
	return (String)getData(22);
    }

    /**
     * Returns the value of 'Mode' from the data array
     * @return a value of 'Mode' from the data array
     */
    public final String _getMode() {
	return (String)getData(21);
    }

}

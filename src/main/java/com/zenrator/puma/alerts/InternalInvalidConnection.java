package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Internal alert of type InternalInvalidConnection.
 */
public class InternalInvalidConnection extends InternalInfo {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalInvalidConnection";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=13;
	/**
	 * Static reference of the data label.
	 */
	public final static String AgentAddress="AgentAddress";
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 13 slots: the 12 inherited from InternalInfo plus AgentAddress at index 12.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalInvalidConnection(final String aString) {
		// Each alert gets its own array built before any setter runs. Without it, setAgentAddress
		// would have no slot to write into.
		data=initialData.toArray();
		setDetectionIP(detectingMachine);
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if (comNodeInfo != null) {
			// The insertion IP is left unset when no ComNodeInfo instance exists.
			setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
		}
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		setSeverity(_severity);
		setToolAlias(aString);
		setUniqueId(computeUniqueId());
		setEvent(0,(byte)1);
		setEvent(1,(byte)2);
		setEvent(2,(byte)2);
		// Extends the InternalInfo path 1, 2, 2 with event 3 = 4. InternalDuplicateConnection uses
		// 3 and InternalInvalidInstallation uses 7 at the same level.
		setEvent(3,(byte)4);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalInvalidConnection() {
	}
	/**
	 * setter for the AgentAddress data. Setting String AgentAddress.
	 * @param AgentAddress the String object to be set
	 */
	public final void setAgentAddress(String AgentAddress){
		try {
			// Index 12 is the first slot past the 12 inherited ones. A DataExceededException is
			// only logged, so the caller never sees a failure.
			setData(12, AgentAddress);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * getter for the AgentAddress data. Returning String AgentAddress.
	 * @return AgentAddress the String object to be returned
	 */
	public final String _getAgentAddress(){
		// Returns null when the setter has not been called.
		return (String)getData(12);
	}
}

package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;

import java.util.ArrayList;

/**
 * Internal alert of type InternalAudit.
 */
public class InternalAudit extends InternalAlert {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalAudit";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=15;
	/**
	 * Static reference of the data label.
	 */
	public final static String SourceLogonID="SourceLogonID";
	/**
	 * Static reference of the data label.
	 */
	public final static String SourceMachine="SourceMachine";
	/**
	 * Static reference of the data label.
	 */
	public final static String SourceAccount="SourceAccount";
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// Fills every slot with null so that each array built from this list has exactly
		// NUMBER_OF_FIELDS entries, indices 0 to 14.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalAudit(final String aString) {
		// This must run first, because every setter below writes into data. toArray returns a new
		// array, so each alert gets its own slots and does not share them with the static list.
		data=initialData.toArray();
		setDetectionIP(detectingMachine);
		ComNodeInfo comNodeInfo = ComNodeInfo.getInstance();
		if (comNodeInfo != null) {
			// When no ComNodeInfo instance exists, the insertion IP is left unset and construction
			// still goes on.
			setInsertionIP(Integer.toString(comNodeInfo.getMyUniqueId()));
		}
		setInsertionTime(timestamp);
		setDetectionTime(timestamp);
		// _severity is not declared here, so the inherited value is used.
		setSeverity(_severity);
		setToolAlias(aString);
		// The unique id is computed only after the header fields above have been filled in.
		setUniqueId(computeUniqueId());
		// Event path 1, 2, 6. The InternalAuditFailure and InternalAuditSuccess subclasses repeat
		// this prefix and add a fourth level.
		setEvent(0,(byte)1);
		setEvent(1,(byte)2);
		setEvent(2,(byte)6);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalAudit() {
	}
	/**
	 * setter for the SourceLogonID data. Setting Long SourceLogonID.
	 * @param SourceLogonID the Long object to be set
	 */
	public final void setSourceLogonID(Long SourceLogonID){
		try {
			// Slots 12 to 14 hold this class's own fields, after the 12 shared ones. A
			// DataExceededException is only logged and is never passed to the caller.
			setData(14, SourceLogonID);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the SourceMachine data. Setting String SourceMachine.
	 * @param SourceMachine the String object to be set
	 */
	public final void setSourceMachine(String SourceMachine){
		try {
			setData(13, SourceMachine);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the SourceAccount data. Setting String SourceAccount.
	 * @param SourceAccount the String object to be set
	 */
	public final void setSourceAccount(String SourceAccount){
		try {
			setData(12, SourceAccount);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * getter for the SourceLogonID data. Returning Long SourceLogonID.
	 * @return SourceLogonID the Long object to be returned
	 */
	public final Long _getSourceLogonID(){
		// Returns null until the setter has stored a value.
		return (Long)getData(14);
	}
	/**
	 * getter for the SourceMachine data. Returning String SourceMachine.
	 * @return SourceMachine the String object to be returned
	 */
	public final String _getSourceMachine(){
		return (String)getData(13);
	}
	/**
	 * getter for the SourceAccount data. Returning String SourceAccount.
	 * @return SourceAccount the String object to be returned
	 */
	public final String _getSourceAccount(){
		return (String)getData(12);
	}
}

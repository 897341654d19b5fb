package com.zenrator.puma.alerts;

import com.zenrator.puma.alerts.support.DataExceededException;
import com.zenrator.puma.communications.common.ComNodeInfo;
import com.zenrator.util.Log;
import com.zenrator.utilities.ByteArray;

import java.util.ArrayList;

/**
 * Internal alert of type InternalFailure.
 */
public class InternalFailure extends InternalAlert {
	/**
	 * Final static reference of the alert name.
	 */
	public final static String NAME="InternalFailure";
	/**
	 * Final static reference of the alert's number of fields.
	 */
	public static final int NUMBER_OF_FIELDS=16;
	/**
	 * Static reference of the data label.
	 */
	public final static String StackTrace="StackTrace";
	/**
	 * Static reference of the data label.
	 */
	public final static String Detail="Detail";
	/**
	 * Static reference of the data label.
	 */
	public final static String Description="Description";
	/**
	 * Static reference of the data label.
	 */
	public final static String Component="Component";
	/**
	 * An ArrayList object containing this class's default data objects.
	 */
	private static ArrayList initialData = new ArrayList(NUMBER_OF_FIELDS);
	/**
	 * Construct the default data objects; every field starts out as null.
	 */
	static {
		// There are 16 slots: the 12 shared ones plus Component, Description, Detail and
		// StackTrace at indices 12 to 15.
		for (int i = 0; i < NUMBER_OF_FIELDS; i++) {
			initialData.add(null);
		}
	}
	/**
	 * Generate the alert with a source string.
	 * @param aString the String to be inserted into the tool alias field.
	 */
	public InternalFailure(final String aString) {
		// Each alert gets its own array, built before any setter runs, so that the setters have
		// slots 12 to 15 to write into.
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
		// Event path 1, 2, 1. InternalError and InternalException add a fourth level under it.
		setEvent(2,(byte)1);
	}
	/**
	 * Generate the alert without a source string.
	 */
	protected InternalFailure() {
	}
	/**
	 * setter for the StackTrace data. Setting ByteArray StackTrace.
	 * @param StackTrace the ByteArray object to be set
	 * @note MaxSize: 511
	 */
	public final void setStackTrace(ByteArray StackTrace){
		try {
			ByteArray temp_byte = null;
			// A null argument stores null in slot 15.
			if (StackTrace !=null) {
				byte[] temp_data = StackTrace.getByteValue();
				if (temp_data != null) {
					// The cut is by bytes. For example, a 600-byte trace keeps its first 511 bytes.
					if (temp_data.length > 511) {
						byte[] cut = new byte[511];
						System.arraycopy(temp_data, 0, cut, 0, 511);
						temp_data = cut;
					}
					temp_byte = new ByteArray(temp_data);
				}
			}
			setData(15, temp_byte);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the Detail data. Setting String Detail.
	 * @param Detail the String object to be set
	 * @note MaxSize: 4095
	 */
	public final void setDetail(String Detail){
		try {
			String temp_data = Detail;
			// Cuts the text to 4095 characters; for example, 5000 characters become 4095. Null
			// passes through unchanged.
			if ( temp_data != null && Detail.length() > 4095) {
				temp_data = Detail.substring(0,4095);
			}
			setData(14, temp_data);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the Description data. Setting String Description.
	 * @param Description the String object to be set
	 * @note MaxSize: 511
	 */
	public final void setDescription(String Description){
		try {
			String temp_data = Description;
			// Cuts the text to 511 characters; for example, 800 characters become 511. Null passes
			// through unchanged.
			if ( temp_data != null && Description.length() > 511) {
				temp_data = Description.substring(0,511);
			}
			setData(13, temp_data);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * setter for the Component data. Setting String Component.
	 * @param Component the String object to be set
	 */
	public final void setComponent(String Component){
		try {
			// This value is stored as given, with no length cut, unlike Detail and Description.
			setData(12, Component);
		} catch (DataExceededException de) {
			Log.exception("Alert",de);
		}
	}
	/**
	 * getter for the StackTrace data. Returning ByteArray StackTrace.
	 * @return StackTrace the ByteArray object to be returned
	 */
	public final ByteArray _getStackTrace(){
		// Holds the bytes of the possibly cut text, or null.
		return (ByteArray)getData(15);
	}
	/**
	 * getter for the Detail data. Returning String Detail.
	 * @return Detail the String object to be returned
	 */
	public final String _getDetail(){
		return (String)getData(14);
	}
	/**
	 * getter for the Description data. Returning String Description.
	 * @return Description the String object to be returned
	 */
	public final String _getDescription(){
		return (String)getData(13);
	}
	/**
	 * getter for the Component data. Returning String Component.
	 * @return Component the String object to be returned
	 */
	public final String _getComponent(){
		return (String)getData(12);
	}
}

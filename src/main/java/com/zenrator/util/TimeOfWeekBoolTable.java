package com.zenrator.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Create time slots on the day from 0:00 to 23:30 on 1/2 hour intervals.
 */
public class TimeOfWeekBoolTable extends BoolTable {
	private static long _originTime = 0;	
		
	static {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(_originTime));
		cal.set(Calendar.DAY_OF_WEEK, 0);
		_originTime = cal.getTime().getTime();
	}
	
	/**
	 * Create a table with normal characteristics
	 */
	public TimeOfWeekBoolTable() {
		// 48 half-hour slots (x) by 7 weekdays (y).
		super(48, 7);
	}

	/**
	 * Create a table with set characteristics
	 * @param data		boolean data to start the table with
	 * @throws IndexOutOfBoundsException	if assigned data does not fit proper table dimensions
	 */
	public TimeOfWeekBoolTable(byte[] data)  throws IndexOutOfBoundsException {
		super(data, 48, 7);
	}
	
	/**
	 * Get the table value for a given time
	 * @param timeMillis  Time to get the value for
	 * @return true if the table value for the given time is on. false otherwise
	 */
	public boolean getValue(long timeMillis) {
		Calendar cal = getCalTime(timeMillis);
		return super.get(getX(cal), getY(cal));
	}
	
	/**
	 * Set the table value for a given time
	 * @param timeMillis  Time to set the value for
	 * @param value       Value to have recorded at the given time
	 */
	public void setValue(long timeMillis, boolean value) {
		Calendar cal = getCalTime(timeMillis);
		super.set(getX(cal), getY(cal), value);
	}
	
	/**
	 * Convert millis time to a calendar object
	 * @param timeMillis  Millis time to convert
	 * @return  Calendar time object
	 */
	private Calendar getCalTime(long timeMillis) {
		// Uses the default time zone, so slots follow local wall-clock time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(timeMillis));
		return cal;
	}
	
	/**
	 * Get the x index value of for the given time
	 * @param cal  Calendar object to get table x index for
	 * @return   Table x index
	 */
	private int getX(Calendar cal) {
		// Two slots per hour, plus one for the second half. For example, 13:45 gives x = 27.
		int x = (cal.get(Calendar.HOUR_OF_DAY)-cal.getActualMinimum(Calendar.HOUR_OF_DAY)) * 2;
		if (cal.get(Calendar.MINUTE) >= 30) {	
			x++;
		}
		return x;
	}
	
	/**
	 * Get the y index value of for the given time
	 * @param cal  Calendar object to get table y index for
	 * @return   Table y index
	 */
	private int getY(Calendar cal) {
		// Counts from the calendar's minimum day, so Sunday is 0 and Saturday is 6.
		return cal.get(Calendar.DAY_OF_WEEK)-cal.getActualMinimum(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * 	Returns a Copy of this BoolTable object
	 */
	public TimeOfWeekBoolTable getCopy() {
		// Builds a new table from the clone's raw bytes.
		BoolTable boolTable = this.clone();
		return new TimeOfWeekBoolTable(boolTable.getRawTable());
	}
	
	/**
	 * 	Returns an array of boolean values representing this BoolTable object
	 */
	public boolean[] getBooleanTable() {
		int h = getHeight();
		int w = getWidth();
		int tableSize = h*w;
		boolean[] boolTable = new boolean[tableSize];

		// Order is all x values for y = 0, then y = 1, and so on. setTableWithBoolean reads the
		// same order.
		for(int y = 0, index = 0; y < w; y++){
			for(int x = 0; x < h; x++){
				boolTable[index++] =  this.get(x,y);
			}
		}
		return boolTable;
	}	
	
	/**
	 *  Sets this table with the boolean table data, or clears it if the data is null.
	 *
	 * @param boolTable The booleans in the order they appear in the
	 *                  two-dimensional table, as returned by getBooleanTable().
	 */
	public void setTableWithBoolean(boolean[] boolTable) 
		throws ArrayIndexOutOfBoundsException {

		if(boolTable == null){
			clear();
			return;
		}

		int tableSize = boolTable.length;
		int h = getHeight();
		int w = getWidth();
		
		// An array shorter than height times width throws ArrayIndexOutOfBoundsException partway
		// through, after setting some cells. Extra elements are ignored.
		for(int y = 0, index = 0; y < w; y++){
			for(int x = 0; x < h; x++){
				set(x, y, boolTable[index++]);
			}
		}
	}

	/**
	 * This overloads equals(Object) and does not override it, so collections that call
	 * equals(Object) do not use this comparison.
	 */
	public boolean equals(TimeOfWeekBoolTable table) {
		byte[] thisData = getRawTable();
		byte[] tableData = table.getRawTable();
		
		if (thisData.length != tableData.length) {
			return false;
		}

		for(int index = 0;  index < thisData.length; index++) {
			if (thisData[index] != tableData[index]) {
				return false;
			}
		}
		return true;
	}
}

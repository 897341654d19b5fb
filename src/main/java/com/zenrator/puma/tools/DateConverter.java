package com.zenrator.puma.tools;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

public class DateConverter {

	/**
	 * Converts UTC time to whatever the local machine use
	 * @param UTCDate
	 */
	public static Date getLocalTime(Date UTCDate) {
        if(UTCDate == null) return null;
		Calendar rightNow = Calendar.getInstance();		
		// ZONE_OFFSET is in milliseconds; dividing by 1000 gives seconds for Calendar.add.
		int UTCOffset = rightNow.get(Calendar.ZONE_OFFSET) / 1000; // offset in seconds.
		Calendar localTime = Calendar.getInstance();
		localTime.setTime(UTCDate);
		localTime.add(Calendar.SECOND, UTCOffset);
		return localTime.getTime();
	}
	
	/**
	 * Converts local time to UTC
	 * @param localDate
	 */
	public static Date getUTCTime(Date localDate) {
        if(localDate == null) return null;
		Calendar rightNow = Calendar.getInstance();		
		int UTCOffset = rightNow.get(Calendar.ZONE_OFFSET) / 1000;
		
        Calendar localTime = Calendar.getInstance();
        localTime.setTime(localDate);
        // Subtracts the same raw offset that getLocalTime adds, so the two calls undo each other.
        localTime.add(Calendar.SECOND, -UTCOffset);
		return localTime.getTime();
	}
	
	/**
	 * Converts local time to UTC
	 * @param localTime
	 */
	public static Timestamp getUTCTimestamp(Date localTime) {
		return new Timestamp(getUTCTime(localTime).getTime());
	}
	
	/**
	 * Adds the DST value to your local time
	 * @param date
	 */
	public static Date adjustForDST(Date date) {
		if(date == null) return null;
		Calendar cal = Calendar.getInstance();
		//get the DST offset
		int dstOffset = (cal.get(Calendar.DST_OFFSET) / 1000);
		//add the offset to input date
		cal.setTime(date);
		cal.add(Calendar.SECOND, dstOffset);		
		return cal.getTime();
	}
}

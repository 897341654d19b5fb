package com.zenrator.util;

import com.zenrator.util.logging.Log;

import java.sql.Timestamp;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A convenience class for converting times based on time zones.
 */
public class Time implements CvsVersionInterface  {
    public static final CvsInfo VERSION = new CvsInfo("$Id: Time.java 23860 2011-03-11 01:21:32Z devuser $");
    public CvsInfo version() { return VERSION; }
    private String _module = "Time";
    public String module() { return _module; }
	private static int MAX_THROTTLE_COUNT = 100;
	/**
	 * Starts at the maximum so the first throttled message is logged.
	 */
	private static int _errorThrottle = MAX_THROTTLE_COUNT;

	/**
	 * Time for the default time-zone of the system.
	 */
	public static final TimeZone LOCAL_TIME = TimeZone.getDefault();

	/** Not to instantiated. **/
	private Time() {
		// Also blocks creation through reflection.
		throw new IllegalAccessError(); /* DO NOT IMPLEMENT */
	}

    /**
     * Convert from nanos to millisecs.
     * @param nanos a nanoseconds time value
     * @return A time in millisecods.
     */
    private static long toMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    /**
     * Converts mills time into nanos time.
     * @param millis A time in milliseconds.
     * @return A time in nanoseconds.
     */
    private static long toNanos(long millis) {
        return TimeUnit.MILLISECONDS.toNanos(millis);
    }

    /**
     * Returns the exess nanos present in the original 'time' but
     * past the 'millis' represented by the 'time'.
     * @param time A time in nanos.
     * @param millis A time in millis that represents exess nanos returned.
     * @return The exess nanos.
     */
    private static int exessNanos(long time, long millis) {
        // The remainder below one millisecond. For example, 1,500,000,123 ns gives millis 1500 and
        // excess 123.
        return (int)(time - ((millis * 1000L) * 1000L)); // Millis to nanos
    }

    /**
     * Convert the given time in nanoseconds from the original time zone to that of an
     * arbitrary given new time zone.
     * @param tz The time zone to convert the given 'time' into, or null for no conversion.
     * @param offset Not used.
     * @param timeZone The time zone of the given time, otherwise ignored.
     * @param nanos The time in nanos to be converted.
     * @return The converted time in nanos.
     */
    public static long toTzNanos(TimeZone tz, int offset, String timeZone, long nanos) {
        long t = toMillis(nanos);
        int ns = exessNanos(nanos, t);
        if (tz != null) { // This is UTC time, otherwise convert...
            // An unknown zone ID gives GMT, so such times get a zero offset here.
            TimeZone itz = TimeZone.getTimeZone(timeZone);
            // The source offset is taken at the unadjusted time, and the target offset at the time
            // converted to UTC.
            t -= itz.getOffset(t); // Convert to UTC
            t += tz.getOffset(t);  // Convert to given target time-zone
        }
        // Adds back the sub-millisecond part that the millisecond conversion dropped.
        return toNanos(t) + ns;
    }

    /**
     * Convert the given time in nanoseconds from the original time zone to that of this application's timezone.
     * @param offset Not used.
     * @param timeZone The time zone of the given time.
     * @param nanos The time in nanos to be converted.
     * @return The converted time in nanos.
     */
    public static long toLocalTimeNanos(int offset, String timeZone, long nanos) {
        return toTzNanos(LOCAL_TIME, offset, timeZone, nanos);
    }

    /**
     * Convert the given time in nanoseconds from the original time zone to that of this application's timezone.
     * @param offset Not used.
     * @param timeZone The time zone of the given time.
     * @param nanos The time in nanos to be converted.
     * @return The converted time in millis.
     */
    public static long toLocalTimeMillis(int offset, String timeZone, long nanos) {
        return toMillis(LOCAL_TIME, offset, timeZone, nanos);
    }

    /**
     * Convert the given time in nanoseconds from the original time zone to that of an
     * arbitrary given new time zone.
     * @param tz The time zone to convert the given 'time' into, or null for no conversion.
     * @param offset Not used.
     * @param timeZone The time zone of the given time, otherwise ignored.
     * @param nanos The time in nanos to be converted.
     * @return The converted time in millis.
     */
    public static long toMillis(TimeZone tz, int offset, String timeZone, long nanos) {
        long t = toMillis(nanos);
        if (tz != null) {
            TimeZone itz = TimeZone.getTimeZone(timeZone);
            t -= itz.getOffset(t); // Convert to UTC
            t += tz.getOffset(t); // Convert to given target time-zone
        }
        return t;
    }

    /**
     * Returns the local time zone timestamp for this node.
     * @param offset Not used.
     * @param timeZone The time zone of the given time.
     * @param nanos The time in nanos to be converted.
     * @return The converted timestamp.
     */
    public static Timestamp toLocalTimeTimestamp(int offset, String timeZone, long nanos) {
        return toTimestamp(LOCAL_TIME, offset, timeZone, nanos);
    }

    /**
     * Converts the given time in nanoseconds to a timestamp in the specified time-zone.
     * @param tz The target time zone, or null for no conversion.
     * @param offset Not used.
     * @param timeZone The time zone of the given time.
     * @param nanos The time in nanos to be converted.
     * @return A timestamp in the corresponding time-zone.
     */
    public static Timestamp toTimestamp(TimeZone tz, int offset, String timeZone, long nanos) {
    	// temp and temp2 hold the two offsets applied. If the lookup throws, t is left unconverted
    	// and the exception is only logged when throttled.
    	long temp = 0L;
    	long temp2 = 0L;
        long t = toMillis(nanos);
        int ns = exessNanos(nanos, t);
        if (tz != null) {
        	try {
        		temp = getOffsetToUTC(timeZone, t);
            	t -= temp; // Convert to UTC
            	temp2 = tz.getOffset(t); 
                t += temp2;
            }
            catch (IllegalArgumentException iae) {
            	if (Time.testLogThrottle()) {
            		Log.err(VERSION, Time.class, new Object[] {"Throttled Exception: ", iae});
            	}
            }
        }
        // This only logs. The timestamp is still built from t.
        if (t < 1000000000000L) { // Too early for a current timestamp
			if (Time.testLogThrottle()) {
				Log.crit(
					VERSION,
					Time.class,
					new Object[] {
						"Throttled Error: ", "Invalid millis for a current timestamp: original nanos: ",
						new Long(nanos), ", timeZone: ", timeZone, ", current millis: ",
						new Long(t)});
			} 
        }
        Timestamp ts = new Timestamp(t);
        // Timestamp(t) already holds the millisecond part as nanos. For example, t ending in .250
        // gives 250,000,000, and adding 123 excess gives 250,000,123.
        int newnanos = ts.getNanos()+ns;
        // setNanos accepts only 0..999,999,999. Out of range, the timestamp keeps millisecond
        // precision.
        if (newnanos < 1000000000 && newnanos > -1) {
        	ts.setNanos(newnanos); /* add the rest of the new nanos to the timestamp */
        }
        else {
        	if (Time.testLogThrottle()) {
    			Log.warning(
    				VERSION,
    				Time.class,
    				new Object[] {
    					"Throttled Error: ", "Invalid nanos for a current timestamp: original nanos: ",
    					new Long(nanos), ", timeZone: ", timeZone, ", new excess nanos: ", new Integer(newnanos), ", leaving timestamp as: ",
    					new Long(t)});
    		} 
        }
        return ts;
    }
    
    private static boolean testLogThrottle() {
    	// Returns true once, then false for the next MAX_THROTTLE_COUNT calls, so one in 101
    	// messages is logged.
    	if (_errorThrottle < MAX_THROTTLE_COUNT) {
    		_errorThrottle++;
    		return false;
    	}
    	else {
    		_errorThrottle = 0;
    		return true;
    	}
    }
    
	private static long getOffsetToUTC(String timeZone, long millis) {
		long offset = 0L;
		TimeZone itz = TimeZone.getTimeZone(timeZone);
        offset = itz.getOffset(millis);
		
		// A zero offset may be a real zero-offset zone or an unknown ID mapped to GMT. IDs listed
		// with raw offset 0 are accepted as genuine.
		if (offset == 0L) {
			String[] sa = TimeZone.getAvailableIDs(0);
			for (int i=0; i<sa.length; i++) {
				if (sa[i].equals(timeZone)) {
					// A known zone with a zero offset
					return offset;
				}
			}
			// else... do some extra backup
			timeZone = guessTheTimeZone(timeZone);
			itz = TimeZone.getTimeZone(timeZone);
			offset = itz.getOffset(millis);
			if(offset == 0L){
				Log.warning(
					VERSION,
					Time.class,
					new Object[] {
						"Unknown TimeZone (failing over to UTC): ", timeZone});
			}
		}
		return offset;
	}
	
	/**
	 * Simple way of trying to guess the most appropriate country/usa appropriate
	 * standard time zone of or related to the given timeZone.
	 *
	 * @param timeZone
	 * @return The matching standard time zone, or the given timeZone.
	 */
	private static String guessTheTimeZone(String timeZone) {
		if (timeZone == null)
			return null;
		if (timeZone.equals("PDT"))
			return "PST";
		else if (timeZone.equals("MDT"))
			return "MST";
		else if (timeZone.equals("CDT"))
			return "CST";
		else if (timeZone.equals("EDT"))
			return "EST";
		return timeZone;
	}
}

/*
 * Logging helpers for the queue classes that format each message as elapsed time, delimiter,
 * method name, delimiter, description and hand it to Log. One static flag, shared by every
 * subclass and instance, gates all six Info, Error and Debug methods. setLogOutput turns that flag
 * off when it is called with false. It turns the flag back on only after a minimum quiet period,
 * and it logs an error at each switch. Instance methods can prefix the time since the last timer
 * reset, while static methods always use an empty time.
 */
package com.zenrator.core.util.q;

import com.zenrator.util.Log;

/**
 * Logging helpers for the queue classes, built on Log.info, Log.error and Log.debug.
 * Log output can be switched off while the disk keeps failing.
 */
abstract class Reportable {

	

	protected static String _Report_Delimiter = ":";
	protected boolean _Report_ShowElapsedTime = false; /* off by default */

	/**
	 * Starts at construction time and moves only through resetTimer, so elapsedTime measures from
	 * whichever came last.
	 */
	private long _lastReportedTime = System.currentTimeMillis();
	
	private static boolean _logOutput = true;
	private static long _disabletime = 0;
	
	/**
	 * Five minutes in milliseconds (5 * 60 * 1000 = 300000).
	 */
	private static final long MIN_LOG_DISABLED_TIME = 5 * 60 * 1000;

	public final static int _statucDebugValue = 4;
	public final static int _debugValue = 10;  // debugger().Debug statement level.
	
	protected static void setLogOutput(boolean enabled, String message){
		
		if (enabled){
			// A request to enable is ignored until the quiet period has passed. For example, if
			// logs were disabled at 1,000,000 ms, a call at 1,200,000 keeps them off and a call at
			// 1,300,000 turns them on.
			if (! _logOutput && System.currentTimeMillis() >= _disabletime + MIN_LOG_DISABLED_TIME){
				_disabletime = 0;
				_logOutput = true;
				Log.error("SNAKE QUEUE", "Continuous error on disk ended.  Snake Queue is now able to read or write to disk again."+
						"Enabling Snake Queue logs.");
			}
		}
		else{
			// Only the first disabling call records the time and logs, so repeated failures
			// neither restart the quiet period nor flood the log.
			if (_logOutput){
				_disabletime = System.currentTimeMillis();
				_logOutput = false;
				Log.error("SNAKE QUEUE", "Continuous error on disk.  Snake Queue is unable to read or write to disk.  Message: " + 
						message + ":  Possible errors: queue partition is full or the queue files are corrupt.  Disabling Snake Queue logs until further"+
						" notice to prevent Manager partition filling up as well.");
			}
		}
		
	}
	
	
	private final void resetTimer() {
		_lastReportedTime = System.currentTimeMillis();
	}

	protected final void resetTimer(boolean quiet) {
		if (!quiet) {
			System.err.println("Resetting timer");
		}

		resetTimer();
	}


	/**
	 * Allows you to activate and deactivate the elapsed time feature.
	 * 
	 * If shown this appears as a prefix to every output statement.
	 */
	public final void showElapsedTime(boolean on) {
		_Report_ShowElapsedTime = on;
	}

	protected final void Info(String method, String description, String module) {
		if (_logOutput){
			Log.info(module, applyOptions(method, description));
		}
	}
	protected final void Error(String method, String description, String module) {
		if (_logOutput){
			Log.error(module, applyOptions(method, description));
		}
	}
	protected final void Debug(String method, String description, String module) {
		if (_logOutput){
			Log.debug(module, applyOptions(method, description), _debugValue);
		}
	}
	
	protected final static void staticInfo(String method, String description, String module) {
		if (_logOutput){
			Log.info(module, staticApplyOptions(method, description, ""));
		}
	}
	protected final static void staticError(String method, String description, String module) {
		if (_logOutput){
			Log.error( module, staticApplyOptions(method, description, ""));
		}
	}
	protected final static void staticDebug(String method, String description, String module) {
		if (_logOutput){
		Log.debug(module, staticApplyOptions(method, description, ""), _debugValue);
		}
	}
	

	protected final String elapsedTime() {
		// Computes the current and last diff and reports it.
		final long ticks = System.currentTimeMillis() - _lastReportedTime;

		String timeString = "";

		// Worked example: 3,723,456 ms gives 3723 s, 62 min and 1 h. Each branch then removes the
		// larger units, leaving "1 hours 2 minutes 3 seconds 456 ms". Zero ticks give an empty
		// string.
		long millis = ticks;
		//make these all longs to force pure long arithmatic
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;

		if (hours > 0) {
			timeString = timeString + hours + " hours ";
			minutes -= (60 * hours);
			seconds -= (3600 * hours);
			millis -= (3600 * 1000 * hours);
		}

		if (minutes > 0) {
			timeString = timeString + minutes + " minutes ";
			seconds -= (60 * minutes);
			millis -= (60 * 1000 * minutes);
		}

		if (seconds > 0) {
			timeString = timeString + seconds + " seconds ";
			millis -= (1000 * seconds);
		}
		if (millis > 0) {
			timeString = timeString + millis + " ms";
		}
		return timeString;
	}


	private String applyOptions(String method, String description) {
		String elapsedTime= "";
		if (_Report_ShowElapsedTime) {
			elapsedTime= elapsedTime();
		}
	
		return staticApplyOptions(method, description, elapsedTime);
	}
	/**
	 * For example, ("m", "d", "") yields ":m:d".
	 */
	private static String staticApplyOptions(String methodName, String description, String elapsedTime) {
		StringBuffer sb = new StringBuffer("");
		sb.append(elapsedTime);
		sb.append(_Report_Delimiter);
		sb.append(methodName);
		sb.append(_Report_Delimiter);
		sb.append(description);
		return sb.toString();
	}

	/**
	 * True when the Log output level is at least 4. The debug calls themselves still log at level
	 * 10.
	 */
	protected static boolean logStaticDebug() {
		if (_statucDebugValue <= Log.getOutputLevel()) {
			return true;
		}
		return false;
	}

	protected static boolean logdebug() {
		if (_debugValue <= Log.getOutputLevel()) {
			return true;
		}
		return false;
	}

}

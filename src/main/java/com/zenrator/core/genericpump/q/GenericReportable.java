/*
 * Gives queue classes a shared logging layer that can be switched off while disk errors persist.
 * Every Info, Error and Debug helper, instance or static, checks one static _logOutput flag, so
 * disabling it silences all subclasses at once. Messages are built as elapsed time, delimiter,
 * method name, delimiter, details. Each instance keeps its own timer start, which resetTimer moves
 * to now and elapsedTime measures from.
 */
package com.zenrator.core.genericpump.q;

import com.zenrator.util.Log;

abstract class GenericReportable {

	//**********************************************************
	// internal variables
	//**********************************************************
	protected static String _Report_Delimiter = ":";
	protected boolean _Report_ShowElapsedTime = false;
	private long _lastReportedTime = System.currentTimeMillis();

	private static boolean _logOutput = true;
	private static long _disabletime = 0;

	// number of milliseconds before Snake Queue logs may be re-enabled after having been disabled
	private static final long MIN_LOG_DISABLED_TIME = 300000; // 5 minutes
	
	public static final int _statucDebugValue = 4;
	public static final int _debugValue = 10;

	//**********************************************************
	// logging helpers
	//**********************************************************
	protected static void setLogOutput(boolean value, String msg){
		// Re-enabling is ignored until MIN_LOG_DISABLED_TIME has passed since the disable, so a
		// request four minutes later leaves logs off. Disabling takes effect at once, and each
		// switch is logged only on the first call that changes the flag.
		if (value){
			if (!_logOutput && System.currentTimeMillis() >= (_disabletime + MIN_LOG_DISABLED_TIME)){
				_disabletime = 0;
				_logOutput = true;
				Log.error("SNAKE QUEUE","Continuous error on disk ended.  Snake Queue is now able to read or write to disk again." + 
					"Enabling Snake Queue logs.");
			}
		}
		else {
			if (_logOutput){
				_disabletime = System.currentTimeMillis();
				_logOutput = false;
				Log.error("SNAKE QUEUE","Continuous error on disk.  Snake Queue is unable to read or write to disk.  Message: " + msg + ":  " +
					 "Possible errors: queue partition is full or the queue " +
					 "files are corrupt.  Disabling Snake Queue logs until further" +
					 " notice to prevent Manager partition filling up as well.");
			}
		}
	}
	
	private final void resetTimer(){
		_lastReportedTime = System.currentTimeMillis();
	}
	
	protected final void resetTimer(boolean value){
		// Passing false also prints a notice to standard error before the reset.
		if (!value)
			System.err.println("Resetting timer");
		resetTimer();
	}

	public final void showElapsedTime(boolean value){
		_Report_ShowElapsedTime = value;
	}

	protected final void Info(String MethodName, String Details, String module){
		// While logging is disabled, the message is not even formatted.
		if (_logOutput)
			Log.info(module,applyOptions(MethodName,Details));
	}
	
	protected final void Error(String MethodName, String Details, String module){
		if (_logOutput)
			Log.error(module,applyOptions(MethodName,Details));
	}

	protected final void Debug(String MethodName, String Details, String module){
		if (_logOutput)
			Log.debug(module,applyOptions(MethodName,Details),_debugValue);
	}

	protected static final void staticInfo(String MethodName, String Details, String module){
		if (_logOutput)
			Log.info(module,staticApplyOptions(MethodName,Details,""));
	}

	protected static final void staticError(String MethodName, String Details, String module){
		if (_logOutput)
			Log.error(module,staticApplyOptions(MethodName,Details,""));
	}

	protected static final void staticDebug(String MethodName, String Details, String module){
		if (_logOutput)
			Log.debug(module,staticApplyOptions(MethodName,Details,""),_debugValue);
	}

	protected final String elapsedTime(){

		// Each unit is taken from the total, then reduced by the larger units already printed. For
		// example, 3,725,004 ms gives 1 hour, 62-60=2 minutes, 3725-3600-120=5 seconds and 4 ms.
		// Zero units are skipped, so anything under 1 ms yields an empty string.
		long ticks = System.currentTimeMillis() - _lastReportedTime;
		long ms = ticks;
		long sec = ms / 1000;
		long min = sec / 60;
		long hr = min / 60;
		String retVal = "";
		if (hr > 0){
			retVal = retVal + hr + " hours ";
			min = min - hr * 60;
			sec = sec - hr * 3600;
			ms = ms - hr * 3600000;
		}
		if (min > 0){
			retVal = retVal + min + " minutes ";
			sec = sec - min * 60;
			ms = ms - min * 60000;
		}
		if (sec > 0){
			retVal = retVal + sec + " seconds ";
			ms = ms - sec * 1000;
		}
		if (ms > 0){
			retVal = retVal + ms + " ms";
		}
		return retVal;
	}

	private String applyOptions(String method, String data){
		String elapsedTime = "";
		// Nothing resets the timer here, so successive reports show growing totals.
		if (_Report_ShowElapsedTime)
			elapsedTime = elapsedTime();
		return staticApplyOptions(method,data,elapsedTime);
	}
	
	private static String staticApplyOptions(String method, String data, String elapsedTime){
		// Static callers pass an empty elapsed time, so their messages start with the delimiter,
		// as in ":method:details".
		StringBuffer report = new StringBuffer("");
		report.append(elapsedTime);
		report.append(_Report_Delimiter);
		report.append(method);
		report.append(_Report_Delimiter);
		report.append(data);
		return report.toString();
	}


	protected static boolean logStaticDebug(){
		// True when Log.getOutputLevel is at least 4. logdebug applies the threshold 10 the same
		// way.
		if(_statucDebugValue <= Log.getOutputLevel()){
			return true;
		}
		return false;
	}
	
	protected static boolean logdebug(){
		if(_debugValue <= Log.getOutputLevel()){
			return true;
		}
		return false;
	}
}

/*
 * Wraps one AlertToComm channel as a process-wide singleton and sets up its queue. createInstance
 * builds the single instance around a rules listener, and getInstance returns it. startAlertQueue
 * fills an AlertQueueToBytesDefinition from the property map and a queue directory, then hands it
 * to the channel. setOutput attaches a ComModule, writeAlert passes alerts through, and shutdown
 * and die delegate to the channel, logging any failure instead of throwing.
 */
package com.zenrator.core.agent.bbs;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.database.sql2.AlertQueueToBytesDefinition;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.util.prefs.InvalidPreferencesFormatException;

public class CommAlertQueue implements CvsVersionInterface {
	public static final CvsInfo VERSION = new CvsInfo(
			"$Id: CommAlertQueue.java 23873 2011-03-14 18:40:48Z jsmith $");
	public static final String NAME = "CommDataQueue";

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return NAME;
	}

	/**
	 * The one channel that every queue operation delegates to; it is final and set only in the
	 * constructor.
	 */
	private final AlertToComm agentDataToComm;

	/**
	 * Volatile so that getInstance, which is not synchronized, sees the instance published by
	 * createInstance; it stays null until createInstance runs.
	 */
	private volatile static CommAlertQueue _instance;

	/**
	 * Default incoming alert count, used when the property map has no
	 * COMAlertQueueIncomingCountCapacity value.
	 */
	private static final int DEF_MAXALERTQUEUELENGTH = 1000;

	/**
	 * Memory and file sizes in KB; each one is both a property default and the value
	 * forceToDefaults writes back.
	 */
	private static final int DEF_MINMEMALLOC_KB = 192;
	private static final int DEF_MAXMEMALLOC_KB = 512;
	private static final int DEF_BURSTMEMSIZE_KB = 64;
	private static final int DEF_DEBOUNCEMEMSIZE_KB = 32;
	private static final int DEF_FILESIZE_KB = 32;

	/**
	 * Free disk floor in MB, copied to minDiskFreeMB; 10 * 1024 on the next line is 10240 KB of
	 * disk allocation.
	 */
	private static final int DEF_QUEUE_MIN_DISK_MB = 512;
	private static final long DEF_MAX_DISK_KB = 10 * 1024; // 10 mb
	private static final boolean DEF_MAX_HEADFILESTOBUFFER = false;

	public static final String QUEUE_FILE_NAME_SUFFIX = ".qa";

	/**
	 * The synchronized null check builds one instance even with concurrent callers; later calls
	 * ignore their listener and return the first instance.
	 */
	public static synchronized CommAlertQueue createInstance(
			AlertListener rulesListener) {
		if (_instance == null)
			_instance = new CommAlertQueue(rulesListener);
		return _instance;
	}

	public boolean alertQueueStarted() {
		return agentDataToComm.alertQueueStarted();
	}

	public static CommAlertQueue getInstance() {
		return _instance;
	}

	/**
	 * Public, so constructing directly creates a separate channel outside the singleton.
	 */
	public CommAlertQueue(AlertListener rulesListener) {
		// the constructor can be used in the case of a single agentData to comm
		// channel.
		agentDataToComm = new AlertToComm(NAME, // name
				rulesListener);
	}

	/**
	 * Resets only the memory, file size and head-file fields. Queue length, disk limits, directory
	 * and file naming keep their configured values for the retry.
	 */
	private static void forceToDefaults(AlertQueueToBytesDefinition def) {
		def.minMemAllocKB = DEF_MINMEMALLOC_KB;
		def.maxMemAllocKB = DEF_MAXMEMALLOC_KB;
		def.burstMemSizeKB = DEF_BURSTMEMSIZE_KB;
		def.debounceMemSizeKB = DEF_DEBOUNCEMEMSIZE_KB;
		def.fileSizeKB = DEF_FILESIZE_KB;
		// The expression evaluates to DEF_MAX_HEADFILESTOBUFFER, which is false.
		def.maximizeHeadFilesToBuffer = (true && DEF_MAX_HEADFILESTOBUFFER);
	}

	/**
	 * Configures the queue from the property map and starts it; falls back to
	 * the default settings if the configured ones are rejected.
	 */
	public void startAlertQueue(String defaultQueueDir) {
		AlertQueueToBytesDefinition def = new AlertQueueToBytesDefinition();
		def.implementationName = NAME;
		def.maxAlertQueueLength = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueIncomingCountCapacity",
						DEF_MAXALERTQUEUELENGTH);
		def.minMemAllocKB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueMinMemAllocKB",
						DEF_MINMEMALLOC_KB);
		def.maxMemAllocKB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueMaxMemAllocKB",
						DEF_MAXMEMALLOC_KB);
		def.burstMemSizeKB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueBurstSizeKB", DEF_BURSTMEMSIZE_KB);
		def.debounceMemSizeKB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueDebounceSizeKB",
						DEF_DEBOUNCEMEMSIZE_KB);
		def.fileSizeKB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("COMAlertQueueFileSizeKB", DEF_FILESIZE_KB);
		def.minDiskFreeMB = ContegoCorePropertyMap.getInstance().puma()
				.getIntProperty("QueueMinDiskFree", DEF_QUEUE_MIN_DISK_MB);
		// Read with getLongProperty, unlike the other sizes, which are ints.
		def.maxDiskAllocKB = ContegoCorePropertyMap.getInstance().puma()
				.getLongProperty("COMAlertQueueMaxDiskKB", DEF_MAX_DISK_KB);
		def.maximizeHeadFilesToBuffer = (ContegoCorePropertyMap
				.getInstance()
				.puma()
				.getBoolProperty("COMAlertQueueMaxHeadFilesToBuffer",
						DEF_MAX_HEADFILESTOBUFFER));
		// Set unconditionally; no property controls it.
		def.blockWhenFull = true;
		// For example, a default dir "/opt/agent" with no Queue system property gives
		// "/opt/agent/q/CommDataQueue" where the separator is "/".
		def.queueDirectory = getQueueDirectory(defaultQueueDir, NAME);
		def.fileNamePrefix = NAME;
		def.fileNameSuffix = QUEUE_FILE_NAME_SUFFIX;

		// Only InvalidPreferencesFormatException triggers the retry with defaults. If that also
		// fails, the error is logged and the method returns without a started queue. Other
		// exceptions propagate to the caller.
		try {
			agentDataToComm.initQueue(def);
		} catch (InvalidPreferencesFormatException e1) {
			forceToDefaults(def);
			try {
				agentDataToComm.initQueue(def);
			} catch (InvalidPreferencesFormatException e2) {
				Log.err(
						this,
						new Object[] {
								"CommDataQueue buffer has both applied and default settings determined invalid\n",
								e2 });
			}
		}
	}

	/** Sets the output for the alert queue. */
	public boolean setOutput(ComModule comm) {
		return agentDataToComm.setOutput(comm);
	}

	/**
	 * Null alerts are dropped silently; an InterruptedException from the channel reaches the
	 * caller.
	 */
	public void writeAlert(Alert a) throws InterruptedException {
		if (a == null)
			return;
		agentDataToComm.writeAlert(a);
	}
	
	/**
	 * Returns normally even when the write was interrupted, so callers cannot tell whether the
	 * alert was queued.
	 */
	public void writeAlertBlocking(Alert a){
		try {
			writeAlert(a);
		} catch (InterruptedException ie){
		}
	}

	/**
	 * A non-null "Queue" system property replaces the whole base, including the "q" level. For
	 * example, "/data" gives "/data/CommDataQueue".
	 */
	private String getQueueDirectory(String defaultQueueDir, String queueSubdir) {
		// take best path as base
		String retVal = defaultQueueDir + File.separator + "q";

		try {
			String temp = System.getProperty("Queue");

			if (temp != null) {
				retVal = temp;
			}
		} catch (NullPointerException npe) {
			// ok to ignore
		} catch (IllegalArgumentException iae) {
			// ok to ignore
		}

		retVal += File.separator + queueSubdir;

		return retVal;
	}

	public String getQueueStatusString() {
		return agentDataToComm.getQueueStatusString();
	}

	/**
	 * Logs interruption and other failures separately and rethrows neither.
	 */
	public void shutdown() {
		try {
			agentDataToComm.shutdown();
		} catch (InterruptedException ie) {
			Log.err(this,
					new Object[] { "Shutdown thread interrupted",
							ie });
		} catch (Exception e) {
			Log.err(this, new Object[] { "Shutdown exception",
					e });
		}
	}

	/**
	 * Any exception from the channel's die is logged, not thrown.
	 */
	public void die() {
		try {
			agentDataToComm.die();
		} catch (Exception e) {
			Log.err(this,
					new Object[] { "exception during die execution", e });
		}
	}

	/**
	 * Runs shutdown on its own thread named "CommAlertQueue-Shutdown", so the caller does not wait
	 * for it.
	 */
	private void testShutdown() {
		ZenraTorThread t = new ZenraTorThread(new Runnable() {
			public void run() {
				shutdown();
			}
		}, "CommAlertQueue-Shutdown");
		t.start();
	}

	// may need to spawn, don't want to die in the same thread
	private void testDie() {
		ZenraTorThread t = new ZenraTorThread(new Runnable() {
			public void run() {
				die();
			}
		}, "CommAlertQueue-Die");
		t.start();

	}

	

}

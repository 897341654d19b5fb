package com.zenrator.core.agent.bbs;

import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.core.database.sql2.AlertQueueToBytes;
import com.zenrator.core.database.sql2.AlertQueueToBytesDefinition;
import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.core.database.sql2.RateInformation;
import com.zenrator.core.util.q.SnakeQueue;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.regex.Pattern;

/**
 * This class makes it easy to add alerts to a buffered, persistent queue and to transfer the alerts from the
 * queue to the output comm communications node.
 * 
 * The alerts are sent unprocessed in a byte buffer with a puma.communications.common.Message header wrapped around
 * to the parent node.
 * 
 * When the application is shutdown, any alerts that try to be written afterwards are blocked permanently.
 */
public class AlertToComm implements CvsVersionInterface {
	public static final CvsInfo VERSION = new CvsInfo("$Id: AlertToComm.java 23908 2011-03-18 00:02:34Z devuser $");

	/** dunno how fast/slow to set this - 1 second for now */
	public static final long RESEND_TO_COMM_FREQUENCY = 1000L;

	public CvsInfo version() { return VERSION; }
	public String module() { return "AgentDataToComm"; }
	
	private final String implementationName;
	private final String statusFileDef;
	private final String statusFileInfo;
	private final String statusFileInfoLog;
	private final String statusFileControl;
	private final boolean statusInterfaceActive;
	private final int statusInterval;
	private ScheduledExecutorService execStatus;
	private AlertQueueToBytes commAlertQueue;
	private final AlertListener rulesListener;
	private AlertBufferReader alertBufferReader;
	private ExecutorService executor;
	private volatile Future<Integer> taskFuture;
	private long alertsPosted; // no way to update and report this at present
	private long processTime;
	private AlertQueueToBytesDefinition def; // full definition, used in status info writing
	
	public AlertToComm(String impName, AlertListener rulesListener) {
		this.implementationName = impName;
		this.statusFileDef =null;
		this.statusFileInfo = null;
		this.statusFileInfoLog = null;
		this.statusFileControl = null;
		this.statusInterfaceActive = false;
		this.statusInterval = 0;
		this.rulesListener = rulesListener;
	}
	

	/**
	 * communications node that receives the alert buffers
	 */
	private ComModule comm = null;
	private static volatile int _lastBufferHeaderSize = 0;
	private long alertsSentToSQL;
	private long alertsCommittedToDB;
	private volatile int statusControlIncomingDelay;
	private volatile int statusControlOutgoingDelay;
	private volatile boolean statusControlDisableDatabase;  // note that true = no writing database
	private volatile int statusControlResetFlagValue;
	private long lastReadControlTime;  // in milliseconds
	
	/**
	 * @return size of last buffer's message header that was serialized  
	 */
	public static int getLastBufferHeaderSize() {
		return _lastBufferHeaderSize;
	}
	
	/**
	 * <p>Here is where the alert queue is set up.<p>
	 * 
	 * @param definition
	 * @throws InvalidPreferencesFormatException 
	 */
	public void initQueue(AlertQueueToBytesDefinition definition) throws InvalidPreferencesFormatException {
		// Calling this again once the queue exists does nothing, so the first definition stays in
		// force.
		if(alertQueueStarted()) {
			return;
			}
		// The definition is cloned so that setting statusActivated below does not alter the
		// caller's object.
		def = definition.clone();
		def.statusActivated = statusInterfaceActive;
		commAlertQueue = new AlertQueueToBytes(def, 1,
			// make a buffer handler
			new BuffBytesOneReaderOneWriter.NewBufferWriteNotificationable() {
				// message header is created once and reused
				private Message message = null;
				
				// overridden callback method
				public /* no sync! */ void newBufferWriteNotify(BuffBytesOneReaderOneWriter bbrw, ByteBuffer bb) {
					// Buffers can be produced before setOutput() supplies the comm node; the
					// writer waits here, polling once per RESEND_TO_COMM_FREQUENCY, rather than
					// build a header without a source name.
					while(comm == null) {
						ZenraTorThread.canSleep(RESEND_TO_COMM_FREQUENCY);
						}
					// The fixed header fields are set once; only source and timeStamp change from
					// buffer to buffer.
					if(message==null) {
						message = new Message();
						message.size = 0;
						message.hops = 0;
						message.messageType = ComConstants.MULTI_ALERT_PACKET;
						message.priority = 10;
						message.destination = "Manager";
						}
					message.source = comm.comNodeInfo.getMyName();
					message.timeStamp = System.currentTimeMillis();
					MessageByteConverter.getBytes(message,bb);
					// The header is written at the start of the buffer, so the position after
					// writing it is the header length.
					_lastBufferHeaderSize = bb.position();
					}
				}
			);
		// This constructor always leaves the status interface off, so none of this block runs for
		// instances built by it.
		if(statusInterfaceActive) {
			try {
				databaseAlertRates = new RateInformation();
				}
			catch(Exception e) {
				Log.err(this,new Object[]{"Status interface active but databaseAlertRates construction failed ",e});
				databaseAlertRates = null;
				}
			writeDefinition();
			ReadWriteStatusFiles readWriteStatusFiles = new ReadWriteStatusFiles();
			// periodically write the status file and read the control file
			execStatus = Executors.newSingleThreadScheduledExecutor(ThreadCenter.getInstance().getThreadFactory("BBS:CommStatus"));
			// The first run waits one full interval, then status is written and control read every
			// statusInterval milliseconds.
			execStatus.scheduleAtFixedRate(readWriteStatusFiles, statusInterval, statusInterval, TimeUnit.MILLISECONDS);
			}
	}

	
	/**
	 * <p>Here is where data is written to comm interface via the parent node.<p>
	 * 
	 * @param comm
	 * @return true if the change was made
	 */
	public boolean setOutput(ComModule comm) {
		this.comm = comm;
		
		// start up thread that transfers contents of alert queue to comm
		executor = Executors.newSingleThreadExecutor(ThreadCenter.getInstance().getThreadFactory("BBS:DequeueToComm"));
		alertBufferReader = new AlertBufferReader();
		taskFuture = executor.submit(alertBufferReader);

		// Old queue files are loaded only after the reader is running, because their alerts go
		// through the same queue.
		loadOldQueueFilesIfPresent();
		return true;
	}

	public boolean alertQueueStarted() {
		return commAlertQueue != null;
		}
	
	/**
	 * pass an alert to the put(alert) method of the alert queue
	 * @param alert
	 */
	public void writeAlert(Alert alert) throws InterruptedException {
		// After die() alerts are silently discarded rather than blocked.
		if(dieInitiated.get()) {
			return;
			}
		// The semaphore starts with zero permits and nothing releases one, so every writer
		// arriving after shutdown blocks here for good instead of adding to a closing queue.
		if(shutdownInitiated.get()) {
			lockAllFurtherWriteAccess.acquire();  // lock down permanently
			}
		if(statusInterfaceActive) {
			if(statusControlIncomingDelay > 0) {
				forceThisMicrosecDelay(statusControlIncomingDelay);
				}
			else if(statusControlIncomingDelay < 0) {
					// further inputs are blocked - wait here until OK
					while(statusControlIncomingDelay < 0) {
						Thread.sleep(100);
						}
					}
			}
		commAlertQueue.put(alert);
	}

	
	/**
	 * Its call() method just loops waiting for a ByteBuffer from queue to process
	 */
	private class AlertBufferReader implements Callable<Integer> {
		public Integer call() throws InterruptedException, Exception {
			ByteBuffer buffer = null;
			boolean endReadCalled;
			long systime;
			while(true) {
				try {
					while(true) {
						endReadCalled = false;
						systime = System.nanoTime();
						buffer = commAlertQueue.beginRead();
						try {
							// it not for database, just sent it somewhere immediately.  
							// Otherwise when database used, accept data (& buffer it), unless told not to
							if(!statusInterfaceActive) {
								postBufferAlerts(buffer,false);
								}
							else if(!statusControlDisableDatabase) {
								postBufferAlerts(buffer,true);
								}
							// else throw data away
							}
						catch(InterruptedException ie) {
							if(dieInitiated.get()) {
								throw ie; // terminate this thread
								}
							if(shutdownInitiated.get()) {
								// If part of the buffer is still unsent at shutdown, the read is
								// ended through endReadToShutdown instead of endRead and the
								// thread exits.
								if(buffer.position() < buffer.limit()) {
									// nothing more to try when shutting down - just exit thread & log unsuccessful read
									commAlertQueue.endReadToShutdown();
									endReadCalled = true;
									throw ie;
									}
								// else "while(true)" loop to finish work in progress
								}
							else {
								logError("AlertBufferReader() unexpected interruption",ie);
								}
							}
						finally {
							// endRead must run exactly once per beginRead; the flag stops the
							// finally block from calling it after endReadToShutdown was already
							// called.
							if(!endReadCalled) {
								updateProcessTimeInfo(buffer,systime);
								commAlertQueue.endRead();
								}
							}
						}
					}
				catch(InterruptedException ie) {
					// notification to exit cleanly (only expected in shutdown procedure)
					logNotice("AlertBufferReader thread properly interrupted");
					break;   // exit while loop
					}
				catch(Throwable t) {
					// resubmit the reader task
					taskFuture = executor.submit(alertBufferReader);
					logError("AlertBufferReader thread error ",t);
					}
				}
			return 0;
			}
		    
		
		}

	
	private void updateProcessTimeInfo(ByteBuffer buffer, long starttime) {
		long systime = System.nanoTime();
		try {
			int alertCount;
			int bbLimit = buffer.limit();
			// The last four bytes of each buffer hold the number of alerts in it; a buffer of four
			// bytes or fewer has no count and only adds to the processing time.
			if(bbLimit > Integer.SIZE/Byte.SIZE) {
				// count of alerts in group is always at end of buffers
				buffer.position(bbLimit -(Integer.SIZE/Byte.SIZE));  // seek end of buffer
				alertCount = buffer.getInt();
				// A count that is not positive or not below the buffer length is logged and not
				// added to the totals.
				if(alertCount > 0 && alertCount < bbLimit) {
					alertsSentToSQL += alertCount;
					}
				else {
					logError("Unexpected alert count in buffer = " + alertCount);
					}
				}
			// nano seconds
			if(systime > starttime) {
				processTime += (systime - starttime); 
				}
			}
		catch(Exception e) {
			Log.err(this,new Object[]{"Error updating process time ",e});
			}
	}
	
	/**
	 * sleeps for the given number of microseconds
	 */
	private void forceThisMicrosecDelay(int delayMicroseconds) {
		try {
			// The delay is split for Thread.sleep; for example 2500 microseconds gives 2 ms plus
			// 500000 ns.
			int millis = delayMicroseconds/1000;
			int nanos = delayMicroseconds%1000*1000;
			Thread.sleep(millis, nanos);
			}
		catch(InterruptedException e) {
			}
		}

	/**
	 * standard queue status string
	 * @return
	 */
	public String getQueueStatusString() {
		String status;
		if(!alertQueueStarted()) {
			status = "AlertQueue not started";
			}
		else {
			long committed = getAlertsCommittedToDB();
			long received = getAlertsReceived();
			long lost = getAlertsLost();  // errors (only) cause these
			long startup = getAlertsQueuedAtStartup();
			status = 
				String.format("Processed: %d",getAlertsCommittedToDB())+
				String.format(" AverageTime: %3.1f",getAlertAverageProcessingTime())+
				String.format(" Waiting: %d", (startup + received - committed - lost)) +
	    		String.format(" Dropped: %d", getAlertsDropped()) +
	    		String.format(" -- In %,d", getAlertsReceived()) +
	    		String.format(" SentToDB %,d", getAlertsSentToSQL()) +
	    		String.format(" IncomingQueue %,d", getIncomingAlertQueueSize()) +
	    		String.format(" MaxIncomingQueue %,d", getLargestIncomingAlertQueueSize()) +
	    		String.format(" Files %,d", getFileCount()) +
	    		String.format(" MaxFiles %,d", getHighFileCount()) +
	    		String.format(" Buffer/File-Size %,d", getBufferSize()) +
	    		String.format(" Buffers: Total %,d", getBufferCount()) +
	    		String.format(" Writing %,d", 1) +
	    		String.format(" Waiting %,d", getWaitingBufferCount()) +
	    		String.format(" Empty %,d", getEmptyBufferCount()) +
				String.format(" Extremes: MaxWaiting %,d", getHighWrittenBuffers()) +
				String.format(" MinEmpty %,d", getLowEmptyBuffers()) +
				String.format(" MaxEmpty %,d", getHighEmptyBuffers()); 
			}
		return status;
	}
	
	public long getAlertsReceived() {
		return commAlertQueue.getAlertsReceived();
	}

	public long getAlertsDropped() {
		return commAlertQueue.getAlertsDropped();
	}

	public long getAlertsLost() {
		return commAlertQueue.getAlertsLost();
	}

	public long getAlertsQueuedAtStartup() {
		return commAlertQueue.getAlertsQueuedAtStartup();
	}

	public int getIncomingAlertQueueSize() {
		return commAlertQueue.getIncomingAlertQueueSize();
	}

	public int getLargestIncomingAlertQueueSize() {
		return commAlertQueue.getLargestIncomingAlertQueueSize();
	}

	public int getBufferSize() {
		return commAlertQueue.getBufferSize();
	}

	public int getBufferCount() {
		return commAlertQueue.getBufferCount();
	}

	public int getFileCount() {
		return commAlertQueue.getFileCount();
	}

	public int getEmptyBufferCount() {
		return commAlertQueue.getEmptyBufferCount();
	}

	public int getWaitingBufferCount() {
		return commAlertQueue.getWaitingBufferCount();
	}

	public int getLowEmptyBuffers() {
		return commAlertQueue.getLowEmptyBuffers();
	}

	public int getHighEmptyBuffers() {
		return commAlertQueue.getHighEmptyBuffers();
	}

	public int getHighWrittenBuffers() {
		return commAlertQueue.getHighWrittenBuffers();
	}

	public int getHighFileCount() {
		return commAlertQueue.getHighFileCount();
	}

	public long getAlertsSentToSQL() {
		return alertsSentToSQL;
	}

	public long getAlertsCommittedToDB() {
		return alertsCommittedToDB;
	}
	
	/**
	 * processTime is in nanoseconds and divided by the count as a long first; for example
	 * 3,000,000 ns over 2 alerts gives 1,500,000 ns, shown as 1.5 ms.
	 */
	public double getAlertAverageProcessingTime() {
		// nanoseconds to milliseconds
		return 
			(alertsSentToSQL > 0) ?
			(processTime/alertsSentToSQL/1000./1000.) :
				 		0.;
		}

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private BufferedWriter outputLog;
	/**
	 * A new SimpleDateFormat is made for each log line, as that class is not thread-safe.
	 */
	private static final String logFileDateFormat = "yyyy-MM-dd HH:mm:ss->";
	private static final String BLOCKED_INDICATOR = "B";

	private RateInformation databaseAlertRates;
	private static final String OLD_QUEUEFILES_SUFFIX = ".q";
	private static final String OLD_QUEUEFILES_PREFIX = "Comm";
	
	/**
	 * writes status info to BBS and reads the control file.
	 */
	private class ReadWriteStatusFiles implements Runnable {
		public void run() {
			// update result to place accessible to agent here
			writeStatus();
			
			//read control file, if present,  to see if changes need to be made
			readControl();
			}

		private void writeStatus() {
			AlertQueueToBytes.StatusInfo status = commAlertQueue.getStatusInfo();
			// A null status means the queue has nothing to report, and the status file is left as
			// it was.
			if(status == null) {
				// nothing to do
				return;
				}
			StringBuilder sb;
			sb = new StringBuilder();
			sb.append(status.currentAlertQueueLength);
			sb.append(';');
			sb.append(status.alertsReceived);
			sb.append(';');
			sb.append(status.alertsDropped);
			sb.append(';');
			sb.append(status.topAlertQueueLength);
			sb.append(';');
			sb.append(status.preQueueAlertRate);
			sb.append(';');
			sb.append(status.preQueueAlertSmoothedRate);
			sb.append(';');
			sb.append(status.postQueueAlertRate);
			sb.append(';');
			sb.append(status.postQueueAlertSmoothedRate);
			sb.append(';');
			// Without database rate information, -1 fills the three fields so the
			// semicolon-separated positions stay fixed for readers of the file.
			if(databaseAlertRates != null) {
				sb.append(databaseAlertRates.getLastPerSecondRate());
				sb.append(';');
				sb.append(databaseAlertRates.getLastPerSecondSmoothedRate());
				sb.append(';');
				sb.append(databaseAlertRates.getTotalCount());
				sb.append(';');
				}
			else {
				sb.append(-1);
				sb.append(';');
				sb.append(-1);
				sb.append(';');
				sb.append(-1);
				sb.append(';');
				}
			if(status.statusInfoOnBBS != null) {
				sb.append(status.statusInfoOnBBS.bufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.rogueBufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.fileCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.availableBufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.waitingBufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.waitingBuffersStatus);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.lowAvailableBufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.highAvailableBufferCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.highWaitingBuffers);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.highFileCount);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.writeBufferAmountWritten);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.readBufferAmountToRead);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.readBufferAmountRead);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesWriteRate);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesReadRate);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesWriteRateSmoothed);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesReadRateSmoothed);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesWriteTotal);
				sb.append(';');
				sb.append(status.statusInfoOnBBS.bytesReadTotal);
				sb.append(';');
				}
			String infoStr = sb.toString();
			
			// write status here
			BufferedWriter output = null;
			File file = new File(statusFileInfo);
			// The file is deleted and rewritten rather than overwritten; if the delete fails this
			// round is skipped and the old contents stay.
			if(file.exists() && !file.delete()) {
				// PROBLEM: delete failed
				logError("Failure deleting status information file " + statusFileInfo);
				}
			else {
				try {
					try {
						output = new BufferedWriter(new FileWriter(file));
						output.write(infoStr);
						}
					finally {
						if( output != null ) {
							output.close();
							}
						}
					}
				catch(Exception e) {
					}
				}
			if(outputLog!=null) {
				try {
					outputLog.write((new SimpleDateFormat(logFileDateFormat)).format(System.currentTimeMillis()));
					outputLog.write(infoStr);
					outputLog.newLine();
					}
				catch(Exception e) {
					}
				}
			}
		
		// try to read in control file if present
		private void readControl() {
			long currentFileTime;
    		File file;
    		// Only the first 32 characters of the control file are read; values beyond that are
    		// not seen.
    		char[] buf = new char[32];  // room for the semi-colon separated control values
    		Reader input = null;
    		int charCount = 0;
    		
    		file = new File(statusFileControl);
    		try {
				if(file.exists()) {
					currentFileTime = file.lastModified();  // epoch milliseconds
					// The file is read again only when its modification time changes, so an
					// unchanged file does not reapply the same settings.
					if(currentFileTime != lastReadControlTime) {
						// file has changed since last change (or it is first request) - try to read it
						try {
							lastReadControlTime = currentFileTime;
							input = new BufferedReader( new FileReader(file) );
							charCount = input.read(buf);  // just read first part of file into buf - it should have already max length of buf - don't worry if not
							}
						finally {
							if(input != null) {
								input.close();
								}
							}
						}
					}
				else {
					// no control file means to have default control information
					defaultControlInfo();
					}
				}
			catch(Exception e) {
				// ignore read and close failures
				}
			if(charCount > 0) {
				updateControlInfo( String.valueOf(buf, 0, charCount) );
				}
			}
		}
		
		
		/**
		 * The control text is "incoming;outgoing;disableDB;resetFlag". A delay field of B (any
		 * case) or one that does not parse becomes -1, meaning blocked. New values take effect
		 * only when at least the first three separators are found; otherwise all current settings
		 * stay.
		 */
		private void updateControlInfo(String control) {
		boolean disableDB;
		int resetFlagValue;
		int delayIn;
		int delayOut;
		String substr;
		int fromIndex = 0;
		int sepPos;
		sepPos = control.indexOf(';',fromIndex);  // part 1
		// A separator at position 0 means an empty first field, which is treated as no control
		// data.
		if(sepPos > 0) {
			// got part 1 - see what it is
			try{
				substr = control.substring(fromIndex,sepPos);
				if(!substr.equalsIgnoreCase(BLOCKED_INDICATOR)) {
					delayIn = Integer.parseInt(control.substring(fromIndex, sepPos));
					}
				else {
					delayIn = -1;
					} 
				}
			catch(Exception e) {
				delayIn = -1; // implies to disable queue
				}
			// now look for part 2
			fromIndex = sepPos + 1;
			sepPos = control.indexOf(';', fromIndex);
			if(sepPos > 0) {
				// got part 2 - see what it is
				try{
					substr = control.substring(fromIndex,sepPos);
					if(!substr.equalsIgnoreCase(BLOCKED_INDICATOR)) {
						delayOut = Integer.parseInt(control.substring(fromIndex, sepPos));
						}
					else {
						delayOut = -1;
						} 
					}
				catch(Exception e) {
					delayOut = -1; // implies to disable queue output to db
					}
				// look for part 3
				fromIndex = sepPos + 1;
				sepPos = control.indexOf(';', fromIndex);
				if(sepPos > 0) {
					try {
						// Only the value 1 disables the database; anything else, including text
						// that does not parse, enables it.
						disableDB = (Integer.parseInt(control.substring(fromIndex, sepPos)) == 1);  // 1 -> disable via true
						}
					catch(Exception e) {
						disableDB = false;
						}
					// look for part 4
					fromIndex = sepPos + 1;
					sepPos = control.indexOf(';', fromIndex);
					// part 4 may end without a separator; keep current value if it can't be parsed
					if(sepPos == -1) {
						sepPos = control.length();
						}
					try {
						resetFlagValue = Integer.parseInt(control.substring(fromIndex, sepPos));
						}
					catch(Exception e) {
						resetFlagValue = statusControlResetFlagValue;
						}
					// all 4 values gotten - so make them current
					statusControlIncomingDelay = delayIn;
					statusControlOutgoingDelay = delayOut;
					statusControlDisableDatabase = disableDB;
					// Any change of the reset flag value, not a particular value, resets the
					// smoothed rates; the new value is stored so the same value does not reset
					// again.
					if(resetFlagValue != statusControlResetFlagValue) {
						// state change - reset smoothed rates
						if(databaseAlertRates != null) {
							databaseAlertRates.resetSmoothedRate();
							}
						commAlertQueue.resetSmoothedRates();
						statusControlResetFlagValue = resetFlagValue;
						}
					}
				}
			}
		}
	
	private void defaultControlInfo() {
		statusControlDisableDatabase = false; // do process alert to database
		statusControlIncomingDelay = 0;
		statusControlOutgoingDelay = 0;
		statusControlResetFlagValue = 0; // no reset yet
		}
	
	/**
	 * write the queue definition to the status definition file
	 */
	private void writeDefinition() {
		StringBuilder sb;
		// write definition here
		BufferedWriter output = null;

		sb = new StringBuilder();
		sb.append(def.implementationName);
		sb.append(';');
		sb.append(def.maxAlertQueueLength);
		sb.append(';');
		sb.append(def.fileSizeKB);
		sb.append(';');
		sb.append(def.minMemAllocKB);
		sb.append(';');
		sb.append(def.maxMemAllocKB);
		sb.append(';');
		sb.append(def.burstMemSizeKB);
		sb.append(';');
		sb.append(def.debounceMemSizeKB);
		sb.append(';');
		sb.append(def.maxDiskAllocKB);
		sb.append(';');
		sb.append(def.minDiskFreeMB);
		sb.append(';');
		sb.append(def.queueDirectory);
		sb.append(';');
		sb.append(def.fileNamePrefix);
		sb.append(';');
		sb.append(def.fileNameSuffix);
		sb.append(';');
		// Deletion is retried up to 10 times 50 ms apart, for about half a second, before the
		// definition file is given up on.
		File file = new File(statusFileDef);
		// Make several attempts to delete
		for(int i = 0; i < 10; i++) {
			if(!file.exists() || file.delete()) {  // OK if deleted or did not exist in the first place
				break;
				}
			try {
				Thread.sleep(50);
				}
			catch(InterruptedException ie) {
				Log.err(this,new Object[]{"writeDefinition() interrupted ",ie});
				}
			}
		if(file.exists() && !file.delete()) {  // still there after all those trials is a sign of trouble
			// PROBLEM: delete failed
			logError("Failure deleting status definition file " + statusFileDef);
			return;
			}
		try {
			try {
				output = new BufferedWriter(new FileWriter(file));
				output.write(sb.toString());
				}
			finally {
				if( output != null ) {
					output.close();
					}
				}
			}
		catch(Exception e) {
			}
	}

	/**
	 * The remaining bytes are copied out and the send is retried once per RESEND_TO_COMM_FREQUENCY
	 * until the parent accepts them, so this call blocks while the parent refuses.
	 */
	private void postBufferAlerts(ByteBuffer buffer, boolean doDelayCallback) throws InterruptedException {
		byte[] messageBytes = new byte[buffer.remaining()];
		
		buffer.duplicate().get(messageBytes);
		
		while(!comm.sendParent(messageBytes)) {
			// retry until the parent node accepts the buffer
			ZenraTorThread.canSleep(RESEND_TO_COMM_FREQUENCY);
			}
		buffer.position(buffer.limit());
		}

	/**
	 * posts an internal warning alert to the rules listener
	 */
	private void sendInternalWarning(String msgDescription, String msgInfo, String msgDetail) {
		InternalWarning cw = new InternalWarning(implementationName);
		if(msgDescription != null) {
			cw.setDescription(msgDescription);
			}
		if(msgInfo != null) {
			cw.setEventInfo(msgInfo);
			}
		if(msgDetail != null) {
			cw.setDetail(msgDetail);
			}
		rulesListener.postAlert(cw);
		}
	
	/**
	 * posts an internal error alert to the rules listener
	 */
	private void sendInternalError(String msgDescription, String msgInfo, String msgDetail) {
		com.zenrator.puma.alerts.InternalError ce = new com.zenrator.puma.alerts.InternalError(implementationName);
		if(msgDescription != null) {
			ce.setDescription(msgDescription);
			}
		if(msgInfo != null) {
			ce.setEventInfo(msgInfo);
			}
		if(msgDetail != null) {
			ce.setDetail(msgDetail);
			}
		rulesListener.postAlert(ce);
		}
	
	private void logNotice(String msg) {
		Log.notice(this, implementationName+' '+msg);
		}
	
	private void logNotice(String msg, Throwable t) {
		Log.notice(this,new Object[]{implementationName+' '+msg ,t});
		}
	
	private void logError(String msg) {
		Log.err(this, implementationName+' '+msg);
		}
	
	private void logError(String msg, Throwable t) {
		Log.err(this,new Object[]{implementationName+' '+msg+' ', t});
		}
	
	/**
	 * checks if old queue files are present and attempts to load their contents
	 * if present.
	 */
	private void loadOldQueueFilesIfPresent() {
		// Old alerts are looked for in three places: a Comm directory beside the queue directory,
		// Comm-prefixed files in the queue directory, and files with the queue's own prefix there.
		if(def.queueDirectory==null)
			return;
		File newQueueDirectory = new File(def.queueDirectory);
		File parentDirectory = newQueueDirectory.getParentFile();
		
		// loads old files from the sibling Comm directory
		File oldQueueDirectory = new File(parentDirectory, OLD_QUEUEFILES_PREFIX);
		loadOldQueueFilesIfPresent(oldQueueDirectory, OLD_QUEUEFILES_PREFIX);
		
		// loads old files with Comm prefix from the current queue directory
		loadOldQueueFilesIfPresent(newQueueDirectory, OLD_QUEUEFILES_PREFIX);

		loadOldQueueFilesIfPresent(newQueueDirectory, def.fileNamePrefix);
		}

	/**
	 * checks if old queue files are present and attempts to load their contents
	 * if present
	 */
	private void loadOldQueueFilesIfPresent(final File queueDir, final String prefix) {
		if(!queueDir.exists())
			return;
		
		if(!queueDir.canRead()) {
			logError("The check for old queue files is unable to read queue directory");
			return;
			}
		
		final String flist [] = getSnakeQueueFileList(queueDir, prefix);
		if(flist.length==0) {
			// there are no snake queue files to load
			return;
			}

		// The contents of the old SnakeQueue files are added to the alert queue in a
		// separate thread, and the files are deleted once the old queue is empty.
		final ZenraTorThread t = new ZenraTorThread(
			new Runnable() {
				public void run() {
					SnakeQueue snakequeue = null;
					boolean snakequeueEmpty = false;
					try {
						snakequeue = new SnakeQueue(queueDir.getPath(), prefix, OLD_QUEUEFILES_SUFFIX, false);
						while(!snakequeue.isEmpty()) {
							Alert a = snakequeue.pullAlert();
							if(a!=null) {
								// On shutdown or die the load stops and the files are kept, so
								// unloaded alerts are not lost.
								if(dieInitiated.get() || shutdownInitiated.get())
									return; // leaves data in old queue
								commAlertQueue.put(a);
								}
							}
						snakequeueEmpty = true;
						}
					catch(Throwable t) {
						logError("Failed to load old queue files", t);
						}
					if(snakequeue!=null)
						snakequeue.close();
					// Files are deleted only after the old queue was read to empty without error;
					// any failure leaves them for the next start.
					if(snakequeueEmpty) {
						// go back and delete any remaining files in this directory which matches the pattern
						String flist[] = getSnakeQueueFileList(queueDir, prefix);
						for(int i=0; i<flist.length; ++i) {
							File qf = new File(queueDir, flist[i]);
							if(qf.exists())
								qf.delete();
							}
						}
					}
				},
			"AlertToComm-SnakeQueueConverter" );
		t.start();
		}

	/**
	 * utility method to return a list of existing <i>SnakeQueue</i> files in the specified directory
	 * @param queueDir where the queue files are located
	 * @param prefix which all files must have
	 * @return names of the matching files in the directory
	 */
	private final String[] getSnakeQueueFileList(File queueDir, final String prefix) {
		final String flist [] = queueDir.list(
			new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(new File(dir,name).isFile()) {
						// Only regular files named prefix, number, ".q" (the SnakeQueue's names) are
						// matched, so the prefix Comm leaves the CommDataQueue files alone.
						if( name.matches(Pattern.quote(prefix) + "\\d+" + Pattern.quote(OLD_QUEUEFILES_SUFFIX)) )
							return true;
						}
					return false;
					}
				});
		return flist;
		}

	
	// use boolean in case other shutdown/die tasks/threads try to call
	// shutdown() / die() twice
	private final AtomicBoolean shutdownInitiated = new AtomicBoolean();
	private final Semaphore lockAllFurtherWriteAccess = new Semaphore(0);
	private static final int SHUTDOWN_ALERTWRITING_WAIT = 60; // seconds
	private static final int SHUTDOWN_STATUS_WAIT = 1; //seconds

	/**
	 * Stops the status writer and the dequeue thread, then shuts the queue down.
	 * 
	 * @throws InterruptedException
	 */
	public void shutdown() throws InterruptedException {
		// The flag is set first so writers arriving from now on block and the reader treats its
		// interrupt as shutdown.
		shutdownInitiated.set(true);		
		// The status writer is stopped before the log is closed so it does not write to a closed
		// stream.
		if(execStatus != null) {
			execStatus.shutdownNow();
			execStatus.awaitTermination(SHUTDOWN_STATUS_WAIT,TimeUnit.SECONDS);
			}
		if(outputLog!=null) {
			try {
				outputLog.flush();
				outputLog.close();
				}
			catch(IOException ioe) {
				}
			}
		// The reader gets up to 60 seconds to finish the buffer in progress before the queue
		// itself is shut down.
		if(executor!=null) {
			executor.shutdownNow();
			executor.awaitTermination(SHUTDOWN_ALERTWRITING_WAIT,TimeUnit.SECONDS);
			}
		if(commAlertQueue!=null) {
			commAlertQueue.shutdown();
			}
		}


	// use boolean in case other shutdown/die tasks/threads try to call
	// shutdown() / die() twice
	private final AtomicBoolean dieInitiated = new AtomicBoolean();
	private static final int DIE_ALERTWRITING_WAIT = 10; // seconds
	
	/**
	 * Stops the dequeue thread and makes the queue die.
	 */
	public void die() {
		// die() waits only 10 seconds for the reader and rethrows nothing, unlike shutdown(), and
		// leaves the status writer running.
		dieInitiated.set(true);		
		if(executor!=null) {
			executor.shutdownNow();
			try {
				executor.awaitTermination(DIE_ALERTWRITING_WAIT, TimeUnit.SECONDS);
				}
			catch(Exception e) {
				}
			}
		if(commAlertQueue!=null) {
			commAlertQueue.die();
			}
		}

	}

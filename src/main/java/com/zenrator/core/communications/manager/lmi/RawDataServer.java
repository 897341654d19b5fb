/*
 * Manages the outbound links that carry raw reader data to one or two remote receivers. There is a
 * "default" channel that uses length-prefixed, acknowledged writes and a "legacy" channel that
 * uses plain streaming writes, and configuration flags decide which are used. A single shared
 * instance gives each reader a buffer from the shared multiBBS. Buffers with the same host, port
 * and protocol share one ManagerOutput, which connects on a background thread and reconnects when
 * writes fail. Host, port and protocol of each successful explicit connection are saved to a
 * properties file so initCom can reopen those outputs on the next start.
 */
package com.zenrator.core.communications.manager.lmi;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.common.lmi.InDepthConfigProps;
import com.zenrator.core.communications.common.lmi.RawDataAbstract;
import com.zenrator.core.database.sql2.BuffBytesDefinition;
import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.core.database.sql2.MultiBBS;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.io.ZenraTorBuffers;
import com.zenrator.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.prefs.InvalidPreferencesFormatException;

/**
 * Extends the base raw-data class with connection handling. The base class supplies multiBBS,
 * getbbKey, getBBSRawStorage, the alert senders and protoNumberToString, which the methods here
 * depend on.
 */
public class RawDataServer extends RawDataAbstract implements CvsVersionInterface
{
	public static final CvsInfo VERSION = new CvsInfo( "$Id: RawDataServer.java 24744 2011-09-23 23:27:56Z devuser $" );

	@Override
	public CvsInfo version() { return(VERSION); }

	public static String MODULE = "RawDataServer";

	@Override
	public String module() { return(MODULE); }

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to threads that skip the lock.
	 */
	private static volatile RawDataServer rawDataServer = null;

	protected static final String NAME = "nDepth Server Communication";
	//InDepth backwards compatibility
	private static final String DEF_SOLR_HOSTNAME = "localhost";
	/**
	 * How long, in milliseconds, solrConnnection waits for the first byte from a newly opened
	 * socket before treating it as a legacy peer.
	 */
	private static final int DEF_SEARCH2_SOCKET_CONFIRMATION_WAIT_MS = 2000;

	/**
	 * Reader buffer sizing defaults, used only when addReaderRawStorage receives a null definition
	 * and the matching RDR_ property is absent.
	 */
	public static final int DEF_READER_MINMEMALLOC_KB       = (384);
	public static final int DEF_READER_MAXMEMALLOC_KB       = (1024);
	public static final int DEF_READER_BURSTMEMSIZE_KB      = (128);
	public static final int DEF_READER_DEBOUNCEMEMSIZE_KB   = (64);
	public static final int DEF_READER_FILESIZE_KB          = (64);
	public static final int DEF_READER_QUEUE_MIN_DISK_MB    = (512);
	public static final long DEF_READER_MAX_DISK_KB         = (10l * 1024l);
	public static final boolean DEF_READER_BLOCK_WHEN_FULL  = true;
	public static final boolean DEF_READER_MAX_HEADFILESTOBUFFER = false;

	public static final int DEF_COM_MINMEMALLOC_KB          = (1536);
	public static final int DEF_COM_MAXMEMALLOC_KB          = (10240);
	public static final int DEF_COM_BURSTMEMSIZE_KB         = (512);
	public static final int DEF_COM_DEBOUNCEMEMSIZE_KB      = (256);
	public static final int DEF_COM_FILESIZE_KB             = (256);
	public static final int DEF_COM_QUEUE_MIN_DISK_MB       = (512);
	public static final long DEF_COM_MAX_DISK_KB            = (50l * 1024l);
	public static final boolean DEF_COM_BLOCK_WHEN_FULL     = false;
	public static final boolean DEF_COM_MAX_HEADFILESTOBUFFER = false;

	public static final String DEF_DISK_PATH                = "InDepth";
	/**
	 * Suffix of the disk-overflow queue files; the prefix is the reader alias, so a reader named
	 * "r1" gets files starting with "r1" and ending in ".qi".
	 */
	public static final String QUEUE_FILE_NAME_SUFFIX       = ".qi";

	public static final String MANAGER_COM_ALIAS = "proxy";

	//InDepth backwards compatibility
	private final boolean indepthEnabled;
	/**
	 * Together with indepthEnabled, selects which of the three connection modes tryConnect and
	 * doWrite use; both false is rejected in tryConnect.
	 */
	private final boolean indepthEnabledLegacy;

	/**
	 * Connect timeout in milliseconds passed to Socket.connect in tryConnectSocket; defaults to
	 * 10000.
	 */
	private final int socketTimeout;

	/**
	 * Result codes of doWrite; writeOut only tells SOCKET_WRITE_SUCCESS apart from the rest.
	 */
	private static final int SOCKET_WRITE_SUCCESS      = 0;
	private static final int SOCKET_NOT_CONNECTED      = 1;
	private static final int SOCKET_WRITE_FAILURE         = 2;
	/**
	 * In seconds; multiplied by 1000 both for writeOut's sleep and for the throttle on background
	 * connects in isConnected, so each is 30000 ms.
	 */
	private static final int RECONNECT_INTERVAL         = 30;
	/**
	 * In seconds, compared with a nanoTime difference divided down to seconds, so a repeat
	 * disconnect warning goes out at most about every 300 s during an outage.
	 */
	private static final long RECONNECT_MESSAGE_INTERVAL         = 300;
	/**
	 * In milliseconds: 10 * 60 * 1000 = 600000. doWrite closes both sockets when no write has
	 * succeeded for this long, forcing a fresh connect.
	 */
	private static final long RECONNECT_INTERVAL_WHEN_NO_DATA         = (10 * 60 * 1000);

	/**
	 * Copied into every default buffer definition; a null directory means status reporting stays
	 * off.
	 */
	private final String defaultReaderStatusDirectory;
	private final int defaultReaderStatusInterval;
	private final boolean defaultReaderStatusLog;

	//InDepth backwards compatibility
	private final String search1LegacyHostFork;
	/**
	 * Fallback hosts used by connectTheMissingSocket when the second channel would otherwise go to
	 * the host already used by the first one.
	 */
	private final String search2LegacyHostFork;
	private final int search2SocketConfirmationWaitms;

	/* Singleton, created through getInstance() */
	private RawDataServer( AlertListener rulesListener )
	{
		// Reads every setting once from the shared property map; all fields are final, so later
		// property changes take effect only in a new instance.
		super( rulesListener );

		SimplePropertyMap pm = InDepthConfigProps.getInDepthProperties();
		this.indepthEnabled       = pm.getPropertyBool("InDepthEnable", false );
		this.indepthEnabledLegacy = pm.getPropertyBool("InDepthLegacyEnable", false );

		/*
		 * InDepth backwards compatibility
		 *
		 * 	search1LegacyHostFork - Default to null
		 * 	search2LegacyHostFork - Default to localhost
		 *	search2SocketConfirmationWaitms - Default to 2000 milliseconds
		 */
		this.search1LegacyHostFork = pm.getProperty("Search1LegacyHostFork",null );

		this.search2LegacyHostFork = pm.getProperty("Search2LegacyHostFork",DEF_SOLR_HOSTNAME );
		this.search2SocketConfirmationWaitms = pm.getPropertyInt("Search2SocketConfirmationWaitms", DEF_SEARCH2_SOCKET_CONFIRMATION_WAIT_MS);

		this.socketTimeout = pm.getPropertyInt("InDepthSocketTimeout", 10000);

		// Trimmed, so a value of only whitespace also counts as absent and disables status; the
		// interval and log flag are read only when a directory is given.
		String statusDir = pm.getProperty("IRStatusDirectory", "").trim();
		if (statusDir.length() > 0)	{
			this.defaultReaderStatusDirectory = statusDir;
			this.defaultReaderStatusInterval = pm.getPropertyInt("IRStatusInterval", 1000);
			this.defaultReaderStatusLog = pm.getPropertyBool("IRStatusLog", false);
		} else {
			this.defaultReaderStatusDirectory = null;
			this.defaultReaderStatusInterval = 0;
			this.defaultReaderStatusLog = false;
		}
	}

	@Override
	public void logDefaultActiveStatusInterfaceSettings()
	{
		super.logDefaultActiveStatusInterfaceSettings();

		// Logs the status settings only when the feature is enabled, after the base-class
		// settings.
		if ( InDepthConfigProps.inDepthEnabled() ) {
			if (defaultReaderStatusDirectory != null) {
				Log.warning( this, "defaultReaderStatusDirectory=" + defaultReaderStatusDirectory );
				Log.warning( this, "defaultReaderStatusInterval=" + defaultReaderStatusInterval );
				Log.warning( this, "defaultReaderStatusLog=" + defaultReaderStatusLog );
			} else {
				Log.notice( this, "Status Inactive" );
			}
		}
	}

	/**
	 * Double-checked locking: the outer null test avoids locking on every call, and the inner test
	 * stops two threads that both saw null from building two instances.
	 */
	public static RawDataServer getInstance()
	{
		if ( rawDataServer == null ) {
			synchronized( RawDataServer.class ) {
				if ( rawDataServer == null ) {
					rawDataServer = new RawDataServer( Contego.getInstance().RULES_LISTENER );
				}
			}
		}
		return rawDataServer;
	}

	/**
	 * Synchronized so that the lookup, creation and tagging of a buffer for one key happen
	 * atomically across threads. A repeat request for the same alias, host, port and protocol
	 * returns the existing buffer and ignores the new def, forReader and owner arguments.
	 */
	@Override
	public synchronized BuffBytesOneReaderOneWriter addReaderRawStorage(String alias, String host, int port, int proto, BuffBytesDefinition def, boolean forReader, Object owner) throws IllegalArgumentException
	{
		//create key
		String bbKey = getbbKey( alias, host, port, proto );
		BuffBytesOneReaderOneWriter bbrw = getBBSRawStorage(bbKey);
		if ( bbrw != null ) {
			Log._4_warning( this, String.format("This reader's raw data storage has already been created. alias=%s host=%s port=%d proto=%d", alias, host, port, proto) );
			return bbrw;
		}


		// A caller-supplied def is used as-is; only a null def is filled from RDR_ properties,
		// falling back to the DEF_READER_ constants.
		if ( def == null ) {
			def = new BuffBytesDefinition();
			def.implementationName = alias;

			SimplePropertyMap pm = InDepthConfigProps.getInDepthProperties();
			/* Set up the in-memory buffers. */
			def.minMemAllocKB       = pm.getPropertyInt("RDR_minMemAllocKB", DEF_READER_MINMEMALLOC_KB );
			def.maxMemAllocKB       = pm.getPropertyInt("RDR_maxMemAllocKB", DEF_READER_MAXMEMALLOC_KB );
			def.burstMemSizeKB      = pm.getPropertyInt("RDR_burstMemSizeKB", DEF_READER_BURSTMEMSIZE_KB );
			def.debounceMemSizeKB   = pm.getPropertyInt("RDR_debounceMemSizeKB", DEF_READER_DEBOUNCEMEMSIZE_KB );

			/* Set up the disk queue. */
			/**
			 * DiskQueue related configuration properties
			 *
			 * All with form of "RDR_*" are for reader
			 *
			 * # file objects to hold raw data in memory buffers
			 * # longer periods of disconnection require a larger buffer here
			 * # overflow will move the oldest in-memory buffer to disk
			 * RDR_minMemAllocKB=384
			 * RDR_maxMemAllocKB=1024
			 *
			 * # specify an amount of memory to allow to be consumed even
			 * # if there is disk available, keeps the disk less active
			 * RDR_burstMemSizeKB=128
			 *
			 * # specify threshold below which data will always moved from
			 * # disk to memory.
			 * RDR_debounceMemSizeKB=64
			 *
			 * # size of disk files.
			 * RDR_fileSizeKB=64
			 *
			 * # the amount of minimum free disk to allow
			 * RDR_minDiskFreeMB=512
			 *
			 * # the maximum size to allow to buffer on disk
			 * RDR_maxDiskAllocKB=10240
			 *
			 * # block when max disk size is exceeded
			 * RDR_blockWhenFull=true
			 *
			 * # keep previously queued files at the head for playback
			 * RDR_maxHeadFilesToBuffer=false
 			 */

			def.minDiskFreeMB  = pm.getPropertyInt("RDR_minDiskFreeMB", DEF_READER_QUEUE_MIN_DISK_MB );

			//determine max allowed amount of disk storage this java process group can use
			def.maxDiskAllocKB = pm.getPropertyLong("RDR_maxDiskAllocKB", DEF_READER_MAX_DISK_KB );
			//if the disk is full, do we stall threads or throw away oldest buffered data
			def.blockWhenFull  = pm.getPropertyBool("RDR_blockWhenFull", DEF_READER_BLOCK_WHEN_FULL );

			//file size could depend on need to write space, or read space.
			//write space will need to be much smaller than read space
			//read space must be large enough to practically process a remote site
			def.fileSizeKB     = pm.getPropertyInt("RDR_fileSizeKB", DEF_READER_FILESIZE_KB );

			//keeps backlogged files at high priority for playback until they have been fully played
			def.maximizeHeadFilesToBuffer = pm.getPropertyBool("RDR_maxHeadFilesToBuffer", DEF_READER_MAX_HEADFILESTOBUFFER );

			//skips loading the existing queue files early at startup
			boolean skipEarlyStartupQueueLoading = pm.getPropertyBool("skip_early_startup_queue_loading", false );
			// When true, the buffer does not load existing queue files early during startup.
			def.skipQueueEarlyLoading = skipEarlyStartupQueueLoading;

			//this is where disk overflow files will be stored
			String location = System.getProperty("Queue", Contego.getConfigDir() + File.separator + "q");
			// The JVM system property "Queue" overrides the base directory. For example, with
			// config dir "/etc/z" and no overrides the queue directory becomes "/etc/z/q/InDepth".
			def.queueDirectory = location + File.separator
							   + pm.getProperty("RDR_InDepthDiskPath", DEF_DISK_PATH);

			def.fileNamePrefix = alias;  //queue files are named after the reader alias
			def.fileNameSuffix = QUEUE_FILE_NAME_SUFFIX;

			// Status fields are set only when the constructor found a status directory; otherwise
			// the definition keeps its own defaults.
			if ( defaultReaderStatusDirectory != null ) {
				def.statusActivated = true;
				def.statusDirectory = defaultReaderStatusDirectory;
				def.statusInterval = defaultReaderStatusInterval;
				def.statusLog = defaultReaderStatusLog;
			}
		}

		// Reuses an existing output for the same host, port and protocol, so several readers to
		// one target share one ManagerOutput and its sockets.
		MultiBBS.Outputable o = addOutput(host,port,proto);
		try {
			bbrw = multiBBS.addBuffer(o,def);
		} catch( InvalidPreferencesFormatException ipfe ) {
			// Turns the checked preferences exception into the IllegalArgumentException this
			// method declares.
			throw new IllegalArgumentException("nDepth multiBBS InvalidPreferencesFormatException: " + ipfe.getMessage());
		}

		// stringTag1 keeps the lookup key, and booleanTag1 marks reader buffers.
		// removeReaderRawStorage, addedBuffer and removedBuffer all read booleanTag1 later.
		bbrw.stringTag1.set(bbKey);
		bbrw.booleanTag1.set(forReader);

		// Only reader buffers raise readerBuffersCount, which tryConnect uses to decide whether to
		// keep retrying a target that has never connected.
		if ( forReader ) {
			o.addedBuffer(bbrw);
		}
		InDepthReaderOnlineAlert(alias,null,o);

		return(bbrw);
	}

	@Override
	public boolean removeReaderRawStorage(BuffBytesOneReaderOneWriter bbrw)
	{
		// The output is looked up by the buffer's group before the base removal runs. The reader
		// count drops only when removal succeeds and the buffer was tagged as a reader, mirroring
		// the increment in addReaderRawStorage.
		MultiBBS.MultiBBSOutput mbo = multiBBS.getOutput(bbrw.groupID);
		if ( super.removeReaderRawStorage(bbrw) ) {
			if ( bbrw.booleanTag1.get() )
				mbo.output.removedBuffer(bbrw);
			return(true);
		}
		return(false);
	}

	/**
	 * Returns the shared output for the target, creating and registering one only when no equal
	 * output exists yet. A new output starts its first connect attempt at construction.
	 */
	private MultiBBS.Outputable addOutput( String host, int port, int proto )
	{
		MultiBBS.Outputable o = getOutput(host,port,proto);
		if ( o == null ) {
			// A recorded connect error produces a warning that reconnects will be tried when data
			// arrives, since doWrite reconnects on demand.
			ManagerOutput mo = new ManagerOutput(host,port,proto,true);
			if ( mo.getLastConnectError() != null ) {
				sendInternalWarning( "nDepth connection failure. Reconnection attempts will be made when data appears.",
								 	"nDepth is disconnected. (" + NAME + ")",
								 	mo.getLastConnectError() );
			}
			o = mo;
			multiBBS.addOutput(o);
		}
		return o;
	}

	/**
	 * The probe is built with tryToConnect false, so it opens no socket; it exists only to use
	 * ManagerOutput.equals, which compares host, port and protocol. Null outputs in the iterator
	 * are skipped.
	 */
	private MultiBBS.Outputable getOutput( String host, int port, int proto )
	{
		MultiBBS.Outputable retval = null;
		ManagerOutput testo = new ManagerOutput(host,port,proto,false);
		Iterator<MultiBBS.MultiBBSOutput> i = multiBBS.outputIterator();
		while( i.hasNext() ) {
			MultiBBS.Outputable o = i.next().output;
			if ( o == null )
				continue;
			if ( o.equals(testo) ){
				retval = o;
				break;
			}
		}
		return(retval);
	}

	/**
	 * Returns false when the group has no output. Otherwise isConnected may also start a
	 * background reconnect as a side effect.
	 */
	public boolean outputConnected( int groupID )
	{
		MultiBBS.MultiBBSOutput mbo = multiBBS.getOutput(groupID);
		return ( mbo != null && mbo.output.isConnected());
	}

	/**
	 * One remote target. It holds up to two sockets, default and legacy, and the buffer framework
	 * calls its writeOut to push each buffer. Connect work runs under socketChannelAccess, and
	 * reads of the volatile channel fields outside the lock see the latest assignment.
	 */
	private class ManagerOutput implements MultiBBS.Outputable
	{
		private final String host;
		private final int port;
		private final int proto;

		/**
		 * The Socket objects behind the channels, kept so close() can close them separately from
		 * their channels.
		 */
		private Socket sock;
		private Socket sockLegacy;

        // ManagerOutput, for each connection
        // holds both the default and the legacy connection
		public ManagerOutput(String host, int port, int proto, boolean tryToConnect)
		{
			this.host = host;
			this.port = port;
			this.proto = proto;
			if ( tryToConnect) {
				threadedTryConnect();
			}
			lastWrite = System.currentTimeMillis();
		}

		private volatile SocketChannel sockchannel = null;
		private OutputStream sockOutputStream = null;
		private InputStream sockInputStream = null;
		private volatile SocketChannel sockchannelLegacy = null;

		/**
		 * Set after the first successful connect; until then, isConnected refreshes
		 * lastConnectedQueryTime so tryConnect can measure how long nobody has asked.
		 */
		private volatile boolean everConnected = false;
		private volatile long lastConnectedQueryTime = System.currentTimeMillis();
		/**
		 * 10 * 60 * 1000 = 600000 ms. The give-up in tryConnect applies only while everConnected
		 * is false, so it never stops reconnects after a first success.
		 */
		private static final long NO_CONNECT_GIVEUP_TIME = (10l * 60l * 1000l); //if we don't ever connect, and there aren't any waiting buffers for an
		                                                                // extended period of time, default reader won't try to connect anymore.
                                                                               // will not give up on a reconnect this way.
		private volatile long lastConnectedQueryTryConnectTime = System.currentTimeMillis();

		/**
		 * Held during connect attempts and close(). tryConnect uses tryLock, so a second caller
		 * returns false at once instead of waiting for a slow connect.
		 */
		private final ReentrantLock socketChannelAccess = new ReentrantLock();	// Needed for close() as well as connect threads
		/**
		 * Stops two threads from submitting connect tasks at the same moment; a caller that fails
		 * to get the permit simply does not submit.
		 */
		private final Semaphore socketChannelThreadedAccess = new Semaphore(1); // only allow one thread to be
																												// queued to check connect state

        //keep track of connected default search indexer host
        private String connectedSolrHost;
        //keep track of connected legacy search indexer host
        private String connectedSplunkHost;

		/**
		 * Number of reader buffers attached to this output, kept by addedBuffer and removedBuffer;
		 * zero lets tryConnect give up on a target that has never connected.
		 */
		public final AtomicInteger readerBuffersCount = new AtomicInteger();

		/**
		 * Time of the last successful write, in milliseconds. It starts at construction, so the
		 * idle-close timer begins then.
		 */
		private long lastWrite;

		/**
		 * Reports whether each enabled channel it checks is open. The volatile fields are read
		 * into locals once, so the result is based on one consistent snapshot unless a reconnect
		 * is started.
		 */
		public boolean isConnected()
		{
			if ( !everConnected ) {
				lastConnectedQueryTime = System.currentTimeMillis();
			}

			SocketChannel sc = sockchannel;
			SocketChannel scleg = sockchannelLegacy;

			// a missing enabled channel triggers a background connect, at most once per RECONNECT_INTERVAL
			if ( (( indepthEnabled && sc == null ) || ( indepthEnabledLegacy && scleg == null )) &&
				( System.currentTimeMillis() > (lastConnectedQueryTryConnectTime + RECONNECT_INTERVAL * 1000) ) ) {
				lastConnectedQueryTryConnectTime = System.currentTimeMillis();
				threadedTryConnect();
				sc = sockchannel;
				scleg = sockchannelLegacy;
			}

			// Because && binds tighter than ||, this is true when either an enabled default
			// channel or an enabled legacy channel is open, not only when both are.
			return indepthEnabled && sc != null || indepthEnabledLegacy  && scleg != null;
		}

		public String getHost()
		{
			return(this.host);
		}

		public int getPort()
		{
			return(this.port);
		}

		@Override
		public boolean equals(Object o)
		{
			ManagerOutput mo = (ManagerOutput)o;
			// Two outputs are equal when host (case-sensitive), port and protocol match; getOutput
			// relies on this to find a shared output.
			return( mo.host.equals(this.host) && mo.port == this.port && mo.proto == this.proto );
		}

		//There is no support in RawData server, for disabling or enabling outputs
		public boolean outputReady() { return( true ); }
		public void disableOutput() { throw new UnsupportedOperationException("nDepth: Manager server side does not currently support disabling or enabling outputs"); }
		public void enableOutput() { throw new UnsupportedOperationException("nDepth: Manager server side does not currently support disabling or enabling outputs"); }


		/**
		 * Always true: there is no per-buffer readiness to wait for on this side.
		 */
		public boolean bufferReady(BuffBytesOneReaderOneWriter bbs)
		{
			/**
			 * We return true, because we don't need to wait on some sort of activity on processor,
			 * this is always ready.*/
			return(true);
		}

		private String lastConnectError;

		public String getLastConnectError()
		{
			return(lastConnectError);
		}

		/**
		 * Builds the message as the text, then this output's toString, then the throwable's
		 * message when one is given. It keeps the message in lastConnectError for later alerts and
		 * logs it, with the stack trace when a throwable exists.
		 */
		private void recordConnectError( String errorString, Throwable t)
		{
			String errStr = errorString + ' ' + this.toString();
			if ( t != null ) {
				errStr += ' ' + t.getMessage();
			}

    		lastConnectError = errStr;
    		if ( t!= null ) {
    			Log.err( RawDataServer.this, errStr + ' ', t);
    		}
    		else {
    			Log.err( RawDataServer.this, errStr);
    		}
		}

		private ExecutorService connectExecutor = null;

		/**
		 * Hands the connect attempt to a single-thread executor that is created lazily and reused,
		 * so attempts for one output run one after another off the caller's thread. The semaphore
		 * is released right after submit, so it guards only the submission.
		 */
		private void threadedTryConnect()  /* Send reconnection attempts to another thread*/
		{
			if ( socketChannelThreadedAccess.tryAcquire() ) {
				try {
					if ( connectExecutor == null ) {
						connectExecutor = Executors.newSingleThreadExecutor();
					}
					connectExecutor.submit( new Runnable() {
						public void run() {
							ManagerOutput.this.tryConnect();
						}
					} );
				} finally {
					socketChannelThreadedAccess.release();
				}
			}
		}


		/**
		 * Returns false without trying when another thread holds the connect lock. It also returns
		 * false when the target has never connected, has no reader buffers and has not been
		 * queried for 10 minutes. Any exception, including the one for both flags off, is logged
		 * and yields false.
		 */
		private boolean tryConnect()
		{
			boolean success = false;
			if ( socketChannelAccess.tryLock() ) {
				try {
					// All three conditions must hold to give up; for example, a target that never
					// connected but still has one reader buffer keeps being retried.
					if ( !everConnected && readerBuffersCount.get() == 0 && (System.currentTimeMillis() > (lastConnectedQueryTime + NO_CONNECT_GIVEUP_TIME))) {
						return(false);
					}

					if ( !indepthEnabled && !indepthEnabledLegacy  ) {
						throw new RuntimeException("RawDataServer should not be operating with disabled nDepth");
					}
					else if (  indepthEnabled && !indepthEnabledLegacy  ) {
                    	// Latest
                    	success = tryConnectDefault(host, true);
                    }
					else if ( !indepthEnabled &&  indepthEnabledLegacy  ) {
                    	// Legacy
                    	success = tryConnectLegacy(host, true);
					}
					else {
						// Default && Legacy
                    	success = tryConnectDefaultAndLegacy(host);
					}
				} catch (Exception e) {
					Log.err(VERSION, MODULE, RawDataServer.class, "Socket connection error ", e);
				} finally {
					socketChannelAccess.unlock();
				}
			}
			return success;
		}

        /**
         * Opens the default channel to hostName unless one is already open. With
         * explicitConnection, the peer must first send a positive byte, proving it is a default
         * receiver; otherwise the socket is closed. On success it keeps the socket's streams and
         * records the host.
         */
        private boolean tryConnectDefault(String hostName, boolean explicitConnection) {
        	if (sockchannel != null) {
				return true;
			}

			SocketChannel sc = tryConnectSocket(hostName);
			if ( sc == null ) {
				return false;
			}

            // The check is skipped when called from connectTheMissingSocket (explicitConnection
            // false), where the host was already classified or chosen as a fork.
            if (explicitConnection && !solrConnnection(sc)) {
                // Socket to be closed, if it is a Splunk indepth connection.
                Socket s = sc.socket();
    	    	try {
                    sc.close();
                } catch (IOException ioe) {
                    Log.err(RawDataServer.this, "nDepth " + hostName + " : socket channel close error ", ioe);
                }
                try {
                    s.close();
                } catch (IOException ioe) {
                    Log.err(RawDataServer.this, "nDepth " + hostName + " : socket close error ", ioe);
                }
                return false;
            }

            // Needs the output stream for the length prefix and the input stream for the one-byte
            // acknowledgement; if they cannot be obtained, the channel is not kept.
            if (!assignDefaultConnectionFields(sc, hostName)) {
			    return false;
            }

            if (!everConnected) {
				everConnected = true;
            }

			if (Log.test(RawDataServer.this, 7)) {
				Log._7_debug(RawDataServer.this, "nDepth connected successfully: " + this.toString());
			}
            connectedSolrHost = hostName;
            // Add to disk cache & status alert
            if (explicitConnection) {
                addInDepthConn(this.port, hostName);
            }
            return true;
        }

        /**
         * Mirror of tryConnectDefault for the legacy channel. An explicit connection is rejected
         * when the peer identifies itself as a default receiver.
         */
        private boolean tryConnectLegacy(String hostName, boolean explicitConnection) {
            if (sockchannelLegacy != null) {
				return true;
			}

			SocketChannel sc = tryConnectSocket(hostName);
			if ( sc == null ) {
				return false;
			}

            if (explicitConnection && solrConnnection(sc)) {
                // Socket to be closed, if it is a Solr indepth connection.
                Socket s = sc.socket();
    	    	try {
                    sc.close();
                } catch (IOException ioe) {
                    Log.err(RawDataServer.this, "nDepth " + hostName + " : socket channel close error ", ioe);
                }
                try {
                    s.close();
                } catch (IOException ioe) {
                    Log.err(RawDataServer.this, "nDepth " + hostName + " : socket close error ", ioe);
                }
                return false;
            }

            // The probed channel had its first byte consumed, or may have been closed by the
            // cancelled probe, so it is closed and a fresh socket is opened for the legacy stream.
            try {
                sc.close();
            } catch (IOException ioe) {
                Log.err(RawDataServer.this, "nDepth " + hostName + " : socket channel close error ", ioe);
            }
            // A second socket is opened to the same host; if that fails the method returns false
            // and the legacy field stays null.
            sc = tryConnectSocket(hostName);
            if ( sc == null ) {
                return false;
            }
            sockchannelLegacy = sc;
            sockLegacy = sc.socket();

            if (!everConnected) {
                everConnected = true;
            }

			if (Log.test(RawDataServer.this, 7)) {
				Log._7_debug(RawDataServer.this, "nDepth connected successfully: " + this.toString() );
			}

            connectedSplunkHost = hostName;
            // Add to disk cache & status alert
            if (explicitConnection) {
                addInDepthConn(this.port, hostName);
            }
            return true;
        }

        /**
         * Used when both channels are enabled. It opens whichever is missing: with neither open,
         * the first socket is classified by its first byte and assigned to that role.
         * connectTheMissingSocket then opens the other one, and only when both succeed is the host
         * cached.
         */
        private boolean tryConnectDefaultAndLegacy(String hostName) {
            if (sockchannelLegacy != null && sockchannel != null) {
                //fine
                return true;
            }
            else {
                if (sockchannelLegacy == null && sockchannel == null) {
                    SocketChannel sc = tryConnectSocket(hostName);
                    if ( sc == null ) {
                        return false;
                    }

                    // A positive first byte means the socket becomes the default channel. Any
                    // other result, including a timeout, treats the peer as legacy.
                    if (solrConnnection(sc)) {
                        if (!assignDefaultConnectionFields(sc, hostName)) {
        			        return false;
                        }
                        connectedSolrHost = hostName;
                    }
                    else {
                        // Legacy Splunk Connection
                        sc = tryConnectSocket(hostName);
            			if ( sc == null ) {
            				return false;
            			}

                        sockchannelLegacy = sc;
                        sockLegacy = sc.socket();
                        connectedSplunkHost = hostName;
                    }

                    // Make the opposite connection
                    boolean retval = connectTheMissingSocket(hostName);
                    // Add to disk cache
                    if (retval) {
                        addInDepthConn(this.port, hostName);
                    }
                    return retval;
                }
                else {
                    //connect the other one(not the one open)
                    return connectTheMissingSocket(hostName);
                }
            }
        }

        /**
         * Opens whichever channel is still null. If hostName differs from the host of the open
         * channel, it connects there. Otherwise it uses the configured fork host, because one host
         * is not used for both roles. Example: legacy open on "a", called with "a", so default
         * goes to search2LegacyHostFork, which defaults to "localhost".
         */
        private boolean connectTheMissingSocket(String hostName) {
            // handle a condition where one is connected, but not both
             if (this.sockchannelLegacy != null) {
                 // connect the latest
                 String connectSolrWithHost;
                 if (!connectedSplunkHost.equals(hostName)) {
                     connectSolrWithHost = hostName;
                 }
                 else {
                     connectSolrWithHost = search2LegacyHostFork;
                 }
                 return tryConnectDefault(connectSolrWithHost, false);
             }
             else if (this.sockchannel != null) {
                 // connect the indepth data stream splunk
                 String connectSplunkWithHost;
                 if (!connectedSolrHost.equals(hostName)) {
                     connectSplunkWithHost = hostName;
                 }
                 else {
                     // The default channel's fork host has a default, but the legacy fork host has
                     // none, so this case raises an exception, which tryConnect logs and turns
                     // into false.
                     if (search1LegacyHostFork == null) {
                         throw new RuntimeException("Search2 is connected to " + hostName + ", but " +
                                                    "Search1LegacyHostFork" + " is not defined for connecting legacy search1");
                     }
                     connectSplunkWithHost = search1LegacyHostFork;
                 }
                 return tryConnectLegacy(connectSplunkWithHost, false);
             }
             else {
                 // neither is connected
                 return false;
             }
        }

        /**
         * Returns a connected channel or null; each failing step records an error and skips the
         * later steps. For example, an unresolvable address leaves addr null, so no channel is
         * opened.
         */
        private SocketChannel tryConnectSocket(String hostName) {

            if ( Log.test(RawDataServer.this, 7) ) {
    			Log._7_debug(RawDataServer.this, "nDepth connect attempt: " + this.toString() );
    		}

			// Cleared first so that lastConnectError reflects only this attempt and stays null
			// when it succeeds.
			lastConnectError = null;

			InetSocketAddress addr = null;
			Socket skt = null;

			SocketChannel sc = null;
            try {
                // getSocketAddress throws for any protocol other than 1, and that is recorded here
                // as an address failure.
                addr = getSocketAddress(hostName, this.port, this.proto);
            } catch (Exception e) {
                recordConnectError( "nDepth ManagerOutput InetSocketAddress failure to " + hostName +  " " + e.getMessage(), null );
            }

            if (addr != null) {
                try {
                    sc = SocketChannel.open();
                    skt = sc.socket();
                } catch (Exception e) {
                    recordConnectError( "nDepth ManagerOutput remote socket open failure to " + hostName +  " " + e.getMessage(), null );
                }
            }

            if (skt != null) {
                try {
                    skt.connect(addr, socketTimeout);
                } catch (Exception e) {
                    // On connect failure the opened channel is dropped and not returned.
                    sc = null;
                    recordConnectError( "nDepth ManagerOutput remote socket connect failure to " + hostName  + " " + e.getMessage(), null );
                }
            }
            return sc;
        }

        /**
         * Stores the channel, socket and streams together only after the output stream has been
         * obtained, so doWrite never sees a default channel without its streams.
         */
        private boolean assignDefaultConnectionFields(SocketChannel sc, String hostName) {
            InputStream inStream = null;
            OutputStream outStream = null;
            try {
                inStream = sc.socket().getInputStream();
                outStream = sc.socket().getOutputStream();
            } catch (IOException ioe) {
                Log.err(RawDataServer.this, "nDepth " + hostName + " : socket stream retrieval error ", ioe);
            }

            if (outStream == null) {
			    return false;
            }

            // assign class variables
        	sockchannel = sc;
        	sock = sc.socket();
            sockInputStream = inStream;
            sockOutputStream = outStream;

            return true;
        }



        /**
         * Closes and nulls both channels and both sockets. Each close sits in its own try, so one
         * failure does not stop the others, and the finally blocks null the field even when close
         * throws. It takes the connect lock so that close does not run alongside a connect
         * attempt.
         */
        public synchronized void close() {
            connectedSolrHost = null;
            connectedSplunkHost = null;
			socketChannelAccess.lock();
	        try {
	        	try {
	        		if ( sockchannel != null )
	        			sockchannel.close();
	        	} catch( IOException ioe ) {
					Log.err( RawDataServer.this, "nDepth: socket channel close error ", ioe );
				} finally {
					sockchannel = null;
				}
	        	try {
	        		if ( sock != null )
	        			sock.close();
	        	} catch( IOException ioe ) {
					Log.err( RawDataServer.this, "nDepth: socket close error ", ioe );
				} finally {
					sock = null;
				}

                // Also close the legacy socket
	        	try {
	        		if ( sockchannelLegacy != null )
	        			sockchannelLegacy.close();
	        	} catch( IOException ioe ) {
					Log.err( RawDataServer.this, "nDepth: socket channel close error ", ioe );
				} finally {
					sockchannelLegacy = null;
				}
	        	try {
	        		if ( sockLegacy != null )
	        			sockLegacy.close();
	        	} catch( IOException ioe ) {
					Log.err( RawDataServer.this, "nDepth: socket close error ", ioe );
				} finally {
					sockLegacy = null;
				}


	        } finally {
				socketChannelAccess.unlock();
			}
        }


        /**
         * Blocks until the buffer is written: it retries doWrite every 30 s, so it returns only
         * true or leaves by InterruptedException. A warning alert is sent on the first failure.
         * After that, another warning goes out once 300 s have passed since the last one, and an
         * info alert is sent when the write finally succeeds.
         */
        public boolean writeOut(ByteBuffer bb, BuffBytesOneReaderOneWriter bbs) throws InterruptedException
		{
			boolean disconnected = false;
			boolean written = false;
			long disconnectTime = 0;
			while( !written ) {
				if ( Log.test(RawDataServer.this, 11) ) {
					Log.event_debug(RawDataServer.this, "Buffer writeOut() attempt");
				}
				// The disconnected flag tells doWrite this is a retry, which turns off its
				// immediate stale-reconnect retry.
				int errorCode = doWrite( bb, disconnected );

				if ( !disconnected ) {
					if ( errorCode == SOCKET_WRITE_SUCCESS ) {
						if ( Log.test(RawDataServer.this, 11) ) {
							Log.event_debug(RawDataServer.this, "Not previously disconnected. SUCCESS");
						}
						written=true;
						continue;
					}
					else {
						if ( Log.test(RawDataServer.this, 11) ) {
							Log.event_debug(RawDataServer.this, "Not previously disconnected. FAILURE");
						}
						//disconnected
						disconnected = true;

						// Send alert on disconnected
						sendInternalWarning( "nDepth connection failure. ZenraTor will periodically attempt to reconnect.",
								 "nDepth is disconnected. (" + NAME + ")",
								 getLastConnectError() );

						Log.err(RawDataServer.this, "nDepth: " + NAME + " is currently unavailable, attempting reconnect in " + RECONNECT_INTERVAL + " seconds");
						// Starts the 300-second warning timer at the first failure.
						disconnectTime = System.nanoTime();
						Thread.sleep(RECONNECT_INTERVAL*1000);
						continue;
					}
				}
				else {
					if ( errorCode == SOCKET_WRITE_SUCCESS ) {
						// Send alert on reconnected
						if ( Log.test(RawDataServer.this, 11) ) {
							Log.event_debug(RawDataServer.this, "Previously disconnected. SUCCESS");
						}
						sendInternalInfo( "The nDepth connection (" + NAME + ") has been reestablished.  Raw data successfully sent." );
						written = true;
						continue;
					}
					else {
						if ( Log.test(RawDataServer.this, 11) ) {
							Log.event_debug(RawDataServer.this, "Previously disconnected. FAILURE");
						}
						//if we have been disconnected for {RECONNECT_MESSAGE_INTERVAL} seconds
						if ( disconnectTime == 0 ) {
							disconnectTime = System.nanoTime();
						}
						else if ( (((System.nanoTime() - disconnectTime)/1000/1000/1000) >= RECONNECT_MESSAGE_INTERVAL) ) {
							// Send alert on disconnected
							sendInternalWarning( "nDepth connection failure. ZenraTor will periodically attempt to reconnect.",
									 "nDepth is disconnected. (" + NAME + ")",
									 getLastConnectError() );

							Log.err(RawDataServer.this, "nDepth: " + NAME + " is currently unavailable, attempting reconnect in " + RECONNECT_INTERVAL + " seconds");
							// Restarting the timer after each repeat warning spaces warnings about
							// 300 s apart; with 30 s sleeps that is one warning per ten failed
							// tries.
							disconnectTime = System.nanoTime();
						}
						Thread.sleep(RECONNECT_INTERVAL*1000);
						continue;
					}
				}
			}
			return(true);
		}

        /**
         * Makes one write attempt, connecting first if an enabled channel is missing, and returns
         * a SOCKET_ code. The buffer position is rewound to its starting value after any failure,
         * so writeOut can resend the same bytes. An interrupt found before or during the write is
         * rethrown.
         */
        public int doWrite(ByteBuffer bb, boolean wasDisconnected) throws InterruptedException
		{
			if ( Thread.currentThread().isInterrupted() ) {
				throw new InterruptedException( "nDepth: Interrupt detected during write to output" );
			}

			int retval = SOCKET_WRITE_SUCCESS;
			int originalPosition = bb.position();
			boolean retryConnect = true;
			boolean triedOnce = false;

			// After 600000 ms without a successful write both sockets are closed, so the loop
			// below reconnects before writing.
			if ( System.currentTimeMillis() - lastWrite >= RECONNECT_INTERVAL_WHEN_NO_DATA) {
				// Close the socket when there is no data
				close();
			}

			while(retryConnect) {
				retrieveVisibility();
				//if we haven't connected yet, or disconnected due to error
                if ((indepthEnabled && sockchannel == null) || (indepthEnabledLegacy && sockchannelLegacy == null)) {
					if ( !tryConnect() ) {
						if ( Log.test(RawDataServer.this, 11) ) {
							Log.event_debug(RawDataServer.this, "Socketchannel was null. CONNECT FAILURE");
						}
						retval = SOCKET_NOT_CONNECTED;
						retryConnect = false;
						continue;
					}
				}

				try {
					if (indepthEnabled && !indepthEnabledLegacy) // only default
                    {
						// Default framing: an int length of the remaining bytes, then the bytes,
						// then a blocking one-byte read that serves as the receiver's
						// acknowledgement. A read that blocks is bounded only by settings outside
						// this method.
						ZenraTorBuffers.writeIntToStream(bb.remaining(), sockOutputStream);
                        sockchannel.write(bb);
                        sockInputStream.read();
					}
                    else if (indepthEnabledLegacy && !indepthEnabled) // only legacy
                    {
                        sockchannelLegacy.write(bb);
                    }
                    else // both
                    {
                        // In both-channel mode, the legacy write moves the position, so it is put
                        // back to let the default channel send the same bytes, with its length
                        // computed from the restored position.
                        int oldpos = bb.position();
						sockchannelLegacy.write(bb);
						bb.position(oldpos);
                        ZenraTorBuffers.writeIntToStream(bb.remaining(), sockOutputStream);
                        sockchannel.write(bb);
                        sockInputStream.read();
                    }
                    // Only a fully completed write refreshes lastWrite and so postpones the idle
                    // close.
                    lastWrite = System.currentTimeMillis();
					retval = SOCKET_WRITE_SUCCESS;
					retryConnect = false;
				} catch(NotYetConnectedException nyce) {
					// The channel exists but is not connected yet; this is not retried within the
					// call.
					bb.position(originalPosition);
					recordConnectError( "nDepth: The connection is being established" + nyce.getMessage(), null);
					retval = SOCKET_NOT_CONNECTED;
					retryConnect = false;
				} catch(Exception e) {
					retval = SOCKET_WRITE_FAILURE;
					bb.position(originalPosition);
					if ( Thread.currentThread().isInterrupted() ) {
						throw new InterruptedException( "nDepth: Interrupt detected during write to output" );
					}
					// On the first call after a connection loss, one failure ends the attempt. On
					// a fresh call, the first failure closes the sockets and loops once more to
					// reconnect, and only a second failure gives up.
					if ( wasDisconnected ) {
						recordConnectError( "nDepth: Connection write failure, reconnection failed: " + e.getMessage(), null );
						retryConnect = false;
					}
					else if ( !triedOnce ) {
						Log.notice( RawDataServer.this, "Connection write failure, will attempt stale reconnect : " + e.getMessage());
						triedOnce = true;
						retryConnect = true;
					}
					else {
						recordConnectError( "nDepth: Connection write failure, stale reconnection failed: " + e.getMessage(), null );
						retryConnect = false;
					}
				}
				if ( retval != SOCKET_WRITE_SUCCESS ) {
					// Any failure closes both sockets so the next attempt starts from a clean
					// connect.
					close();
				}
			}
			return(retval);
		}

        /**
         * Reads one byte from the new channel on a separate thread and waits up to
         * search2SocketConfirmationWaitms for it. A positive byte means a default receiver. A read
         * error, end of stream, timeout or non-positive byte gives false.
         */
        private boolean solrConnnection(SocketChannel sc) {
            int connectResult = -1;
            final SocketChannel scNetwork = sc;
            ExecutorService executor = Executors.newSingleThreadExecutor();
			Future<Integer> future = executor.submit(new Callable<Integer>() {
				@Override
				public Integer call() {
					byte[] ba = new byte[1];
					ByteBuffer dst = ByteBuffer.wrap(ba);

                    int solrConnectValue;
                    try {
                        scNetwork.read(dst);
                        // the first byte sent by the peer identifies the connection type
                        solrConnectValue = ba[0];
                    }
                    catch (Exception e) {
                        solrConnectValue = 0;
                        Log.debug(VERSION, MODULE, RawDataServer.class, e);
                    }
                    return solrConnectValue;
                }
            });
			try {
				connectResult = future.get(search2SocketConfirmationWaitms, TimeUnit.MILLISECONDS);
			}
			catch (TimeoutException te) {
				Log.debug(VERSION, MODULE, RawDataServer.class, te);
			}
			catch (ExecutionException ee) {
				Log.debug(VERSION, MODULE, RawDataServer.class, ee);
			}
			catch (InterruptedException ie) {
				Log.debug(VERSION, MODULE, RawDataServer.class, ie);
			}
			catch (CancellationException ce) {
				Log.debug(VERSION, MODULE, RawDataServer.class, ce);
			}
			// Cancelling with interrupt stops a read still blocked after the timeout; interrupting
			// a blocked channel read closes that channel, which is why callers reopen the socket
			// before using it as legacy.
			future.cancel(true);
			executor.shutdown();
            // end of executor service and futures logic

            // a positive first byte marks a default (search2) connection
            return( connectResult > 0 ); // when there is no read data, connectResult = 0
        }

		public void addedBuffer(BuffBytesOneReaderOneWriter bbs)
		{
			// Counts only buffers tagged as readers, matching the tag set in addReaderRawStorage.
			if ( bbs.booleanTag1.get() ) {
				this.readerBuffersCount.incrementAndGet();
			}
		}

		public void removedBuffer(BuffBytesOneReaderOneWriter bbs)
		{
			if ( bbs.booleanTag1.get() ) {
				this.readerBuffersCount.decrementAndGet();
			}
		}

		@Override
		public String toString()
		{
			// Used in connect errors and debug logs, for example "host=h port=9000 proto="
			// followed by the base class's name for the protocol.
			return( String.format("host=%s port=%d proto=%s", this.host, this.port,  protoNumberToString(this.proto)) );
		}
	}




	/**
	 * Accepts only protocol 1, the value initCom uses for entries tagged "TCP"; any other value
	 * throws. The address is resolved when it is created.
	 */
	public static InetSocketAddress getSocketAddress(String host, int port, int proto)
	{
		// only TCP (proto 1) is supported
		if ( proto == 1 ) {
			InetSocketAddress addr = new InetSocketAddress(host,port);
			return(addr);
		}
		throw new IllegalArgumentException( "nDepth: Unknown protocol: " + proto);
	}



	/**
	 * Loads the saved connections and creates an output for each TCP entry, which starts a connect
	 * attempt. It then empties the in-memory cache, so only connections that succeed again,
	 * through addInDepthConn, are written back. If the feature is disabled, inDepthConnInfo stays
	 * null.
	 */
	public void initCom()
	{
		if (InDepthConfigProps.inDepthEnabled()) {
			inDepthConnInfo = new InDepthConnInfo();
			synchronized(inDepthConnInfo) {
				Iterator<InDepthConnInfo.InDepthPersistentConnections> i = inDepthConnInfo.connnectionIterator();
				InDepthConnInfo.InDepthPersistentConnections conns;
				while (i.hasNext()) {
					conns = i.next();
					// The iterator yields null for entries that fail to parse; they are skipped
					// and dropped from the rewritten cache.
					if (conns == null) {
						continue;
					}
					if (conns.proto.equalsIgnoreCase("TCP")) {
						addOutput(conns.address, conns.port, 1);
					}
					else {
						Log.err(this, "nDepth: Currently only protocol accepted is TCP");
					}
				}
				inDepthConnInfo.clearCache();
			}
		}
	}

	private InDepthConnInfo inDepthConnInfo;

	/**
	 * Saves a successful explicit connection; logs only when the entry was new. It depends on
	 * initCom having created inDepthConnInfo.
	 */
	public void addInDepthConn(int port, String address) {
		if (inDepthConnInfo.addToCache("TCP", port, address)) {
			Log.notice(this, "nDepth connection cached : port=" + port + " address=" + address);
		}
	}

	/**
	 * In-memory copy of the persistent connection file. Keys are "1", "2" and so on, and each
	 * value is "proto:port:address". The file is read once at construction and rewritten in full
	 * by each addToCache that adds an entry.
	 */
	private class InDepthConnInfo {
	    private static final String FILE_INDEPTH_PERSISTENT_CONNECTIONS = "indepthpersistent.cons";

		public final Properties indepthConnProps = new Properties();
		/**
		 * A relative path, so the file sits in the process's working directory.
		 */
		private final File f = new File( FILE_INDEPTH_PERSISTENT_CONNECTIONS );

		/**
		 * Creates an empty file when none exists. Any failure while creating or loading is logged,
		 * leaving the properties empty.
		 */
		private InDepthConnInfo()
		{
			try {
	            if (!f.exists()) {
		            f.createNewFile();
	            }

	            if ( Log.test(RawDataServer.class, 7) ) {
	            	Log.debug( VERSION, MODULE, RawDataServer.class, "Using nDepth connection info at: " + f.getAbsolutePath() );
	            }

				indepthConnProps.load(new FileInputStream(f));
			} catch( Throwable t ) {
				Log.err(RawDataServer.this, "nDepth: Error loading indepthpersistent.cons ", t );
			}
		}

		public Iterator<InDepthPersistentConnections> connnectionIterator()
		{
			return new ConnnectionIterator();
		}

		/**
		 * Walks the property keys in Properties' hash order, not by sequence number, turning each
		 * value into a connection record.
		 */
		public class ConnnectionIterator implements Iterator<InDepthPersistentConnections> {

			private final Iterator i = indepthConnProps.keySet().iterator();

			public boolean hasNext() {
				return i.hasNext();
			}

			/**
			 * Returns null instead of throwing when a value is missing, has other than three
			 * colon-separated parts, or has a non-numeric port. For example, "TCP:9000:h" gives
			 * proto "TCP", port 9000, address "h", while an address containing a colon gives more
			 * parts and is rejected.
			 */
			public InDepthPersistentConnections next() {
				String s = "unassigned";
				try {
					/**
					 * key is a sequence number starting from one,
					 * value looks like proto:port:address
					 */
					String key = (String) i.next();
					s = indepthConnProps.getProperty(key);
					if (s == null) {
						throw new Exception( "nDepth: Expected key=" + key + " not found");
					}
					String[] splitup = s.split(":");
					if (splitup.length != 3) {
						throw new Exception( "nDepth: Contents count error" );
					}
					InDepthPersistentConnections c;
					c = InDepthConnInfo.this.inDepthPersistentConnectionsFactory( splitup[0],
																				  Integer.parseInt(splitup[1]),
																				  splitup[2] );
					return c;
				} catch( Exception e ) {
					Log.err(RawDataServer.this, "nDepth: Parse error (" +
								 e.getMessage() +  ") on " +
								 FILE_INDEPTH_PERSISTENT_CONNECTIONS +
								" file string: " + s
							);
				}
				return( null );
			}

			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * This adds connection info to the configuration properties.
		 * @param proto
		 * @param port
		 * @param address
		 * @return true if the add was successful, otherwise false if it already exists
		 */
		public boolean addToCache(String proto, int port, String address)
		{
			// Builds the stored value; for example, port 9000 and address "h" give "TCP:9000:h".
			String s = proto + ':' + port + ':' + address;
			boolean retval = false;
			synchronized( this ) {
				// Duplicates are detected on the parsed entries, case-insensitively, so
				// "tcp:9000:H" matches an existing "TCP:9000:h".
				if ( !containsValue(s) ) {
					// Picks the lowest unused key starting at 1; with keys 1, 2 and 4 present, the
					// new entry gets key 3.
					int x = 1;
					while( indepthConnProps.containsKey(String.valueOf(x)) ) {
						x++;
					}
					indepthConnProps.put(String.valueOf(x), s);
					try {
			            if (!f.exists()) {
				            f.createNewFile();
			            }
						// Writes the whole property set, replacing the file; write errors are
						// logged, and the method still returns true because the in-memory add took
						// place.
						indepthConnProps.store(new FileOutputStream(f), null);
					} catch(IOException ioe) {
						Log.err(RawDataServer.this, "nDepth: I/O failure writing to indepthpersistent.cons", ioe );
					} catch(Exception e) {
						Log.err(RawDataServer.this, "nDepth: Failure writing to indepthpersistent.cons", e );
					}
					retval = true;
				}
			}
			return(retval);
		}

		private boolean containsValue(String addr)
		{
			// Reads the outer field, not this instance, so it relies on initCom having stored the
			// same object there.
			Iterator<InDepthPersistentConnections> i = inDepthConnInfo.connnectionIterator();
			InDepthPersistentConnections conns;
			while( i.hasNext() ) {
				conns = i.next();
				if (conns == null) {
					continue;
				}
				String s = conns.proto + ':' + conns.port + ':' + conns.address;
				if ( s.equalsIgnoreCase(addr) ) {
					return( true );
				}
			}
			return( false );
		}

		/**
		 * Clears only memory; the file keeps its old contents until the next addToCache rewrites
		 * it.
		 */
		public void clearCache()
		{
			indepthConnProps.clear();
		}

		/**
		 * Immutable record of one parsed entry; its constructor is private, so records are made
		 * only through the factory below.
		 */
		public class InDepthPersistentConnections {
				public final String proto;
				public final int port;
				public final String address;

				private InDepthPersistentConnections( String proto, int port, String address )
				{
					this.proto = proto;
					this.port = port;
					this.address = address;
				}
		}

		public InDepthPersistentConnections inDepthPersistentConnectionsFactory( String proto, int port, String address )
		{
			InDepthPersistentConnections c = new InDepthPersistentConnections(proto,port,address);
			return(c);
		}

	}

}

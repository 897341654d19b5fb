package com.zenrator.core.communications.common.lmi;

import com.zenrator.core.Contego;
import com.zenrator.core.FastCenter;
import com.zenrator.core.database.sql2.BuffBytesDefinition;
import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.core.database.sql2.MultiBBS;
import com.zenrator.puma.alerts.InternalInfo;
import com.zenrator.puma.alerts.InternalToolOffline;
import com.zenrator.puma.alerts.InternalToolOnline;
import com.zenrator.puma.alerts.InternalWarning;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.SimplePropertyMap;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.util.Iterator;

/**
 * RawDataAbstract offers an Abstract class for Raw data mechanisms.
 * Raw data readers keep their storages (buffers) in a MultiBBS and
 * post alerts about their state.
 */
public abstract class RawDataAbstract implements CvsVersionInterface {
	/**
	 * CVS identification string returned by version().
	 */
	public static final CvsInfo VERSION = new CvsInfo("$Id: RawDataAbstract.java 23873 2011-03-14 18:40:48Z devuser $");

	public static final String MODULE = "RawDataAbstract";
	
	/**
	 * Static, so one value is shared by every subclass. It names the source of the info, warning
	 * and error alerts below, and is null until a subclass assigns it.
	 */
	protected static String NAME;
	
	public final static int TCP_CONNECT = 1;

	public final static String TCP_CONNECT_STR = "TCP";
	
	
	@Override
	public CvsInfo version() {
		return (VERSION);
	}

	@Override
	public String module() {
		return (MODULE);
	}

	
    /** Conversion from protocol string to protocol numeric value.
     *	@param protoStr	Protocol in string format.
     *	@return		Protocol in integer (1st digit) format, or zero if unkown.
     */
    public static int protoStringToNumber(String protoStr) {
    	// Matching ignores case, so "tcp" also maps to TCP_CONNECT. Any other string gives 0, and
    	// a null protoStr throws NullPointerException.
    	if( protoStr.equalsIgnoreCase( RawDataAbstract.TCP_CONNECT_STR ) )
    	    return( RawDataAbstract.TCP_CONNECT );
    	return( 0 );	// Unknown.
        }

 
    /** Conversion from protocol integer to string.
     *  @param protoNumber	One-digit protocol method.
     *  @return		Protocol string, or null if wrong.
     */
    public static String protoNumberToString(int protoNumber) {
    	// Only TCP_CONNECT has a string form; this is the reverse of protoStringToNumber.
    	if( protoNumber == RawDataAbstract.TCP_CONNECT )
    	    return( RawDataAbstract.TCP_CONNECT_STR );
    	return( null );
        }

	protected final AlertListener rulesListener;
	protected final FastCenter fc;
	
	protected final MultiBBS multiBBS;
	private final SimplePropertyMap properties;

	
	protected RawDataAbstract(AlertListener rulesListener) {
		
		this.properties = InDepthConfigProps.getInDepthProperties();
		
		// The MultiBBS flag is true whenever this process is not the manager.
		multiBBS = new MultiBBS( !Contego.isManager() );
		fc = FastCenter.getInstance();
		this.rulesListener = rulesListener;
	}

	/**
	 * Log the settings of the subscribed device to the interface.
	 */
	protected void logDefaultActiveStatusInterfaceSettings(){
		InDepthConfigProps.logInDepthConfAccessInfo();
	}
	
	/**
	 * Remove a finished (or aborted) storage, used in indepth reader connections.
	
	 * @param bbrw	The Buffer to be removed.
	 * @return	true, if successful, false otherwise.
	 */
	public boolean removeReaderRawStorage(BuffBytesOneReaderOneWriter bbrw) {
		return( removeReaderRawStorage(bbrw,null));
	}

	/** Remove a finished (or aborted) storage, used in indepth reader connections.
	 * @param bbrw	The Buffer to be removed.
	 * @param owner	The owner Object of the to be removed Connection instance
	 * @return	true, if successful, false otherwise.
	 */
	public synchronized boolean removeReaderRawStorage(BuffBytesOneReaderOneWriter bbrw,Object owner) {
		// When owner is null the ownership test is skipped, so the one-argument overload removes
		// any buffer. Ownership is compared by identity, not equals().
		try {
			if (owner != null)
				if (owner != bbrw.getOwnerObject() )
					return( false);	// if object is not owner.
			return( multiBBS.removeBuffer( bbrw));
			}
		catch (InterruptedException ie) {
			Log._7_debug( this, new Object[]{"removeReaderRawStorage(): Thread interrupted", ie});
			return( false);
			}
		}

	
	/**
	 * Add a new Storage, used in indepth reader on saved connections. 
	 * 
	 * @param alias Alias of the connecting reader, caller ID and owner
	 * @param host Host representation
	 * @param port Port number to connect
	 * @param proto Protocols supported in int format (TCP)...
	 * @param bbd	Required storage (queue) type and size
	 * @param manConn	Behavior when IPConnection breaks: true if connection will be
	 * 				managed from the other side (e.g. client).
	 * @param owner	Object owner instance that is made responsible for removing the storage.
	 * @return	The Buffer, if successful, null otherwise.
	 * @throws IllegalArgumentException Upon invalid protocol usage.
	 */
	public abstract BuffBytesOneReaderOneWriter addReaderRawStorage(String alias, String host, int port, int proto, 
			BuffBytesDefinition bbd, boolean manConn, Object owner) throws IllegalArgumentException;

	/**
	 * Get a (read) buffer that was assigned to a writer.
	 * This is going to return an existing Buffer if it is already there with the same key
	 * 
	 * @param bbKey Buffer Key.
	 * 
	 * @return	The read buffer, or null, if not defined.
	 */
	protected synchronized BuffBytesOneReaderOneWriter getBBSRawStorage(String bbKey) {
		// Linear scan under this object's lock; the first buffer whose tag equals the key wins. A
		// null bbKey never matches, so null is returned.
		Iterator<BuffBytesOneReaderOneWriter> i = multiBBS.bufferIterator();
		while( i.hasNext() ) {	// for all buffers to be checked
			BuffBytesOneReaderOneWriter bbrw = i.next();
			if( bbrw == null )	// paranoia check
			    continue;
			// Every stored buffer must have a non-null stringTag1, or this throws
			// NullPointerException.
			if( bbrw.stringTag1.get().equals(bbKey) )
			    return( bbrw );	// Got this one, return it.
			}
		return( null );	// Didn't find a matching one.
		}

	
	/** Get an existing (read) buffer that was assigned to a writer.
	 * This is going to return an existing Buffer if it is already there with the same key
	 * params
	 * 
	 * @param alias Alias of the reader (caller)
	 * @param host Host representation
	 * @param port Port number
	 * @param proto Protocol, in numeric format
	 * @return	The read buffer, or null, if not defined.
	 */
	public BuffBytesOneReaderOneWriter getBBSRawStorage(String alias, String host, int port, int proto) {
		// The key is built by getbbKey, so a lookup matches only storages registered with that
		// same key format.
		return( getBBSRawStorage( getbbKey(alias,host,port,proto) ) );
		}
	
	
    /** Get the buffer key string.
     *  @param	alias Source (Alias)
     *	@param	host	Host name
     *  @param	port	Port number
     * 	@param	proto Protocol, in numeric format
     * @return the formatted string "<alias>|<host>|<port>|<proto>"
     */
    protected String getbbKey(String alias, String host, int port, int proto) {
	// Example: alias "fw1", host "host1", port 514, proto 1 gives "fw1|host1|514|1". A '|' inside
	// alias or host lets two different tuples produce the same key.
	return( alias + '|' + host + '|' + port + '|' + proto );
    	}

	/**
	 * First you have to stop all reader threads that are active and 
	 * then you can call this method to shut down the multiBBS
	 */
	public void shutDown() {
		// Any exception from the shutdown is dropped, so the caller gets no failure signal.
		try {
			multiBBS.shutDown();
		} catch (Exception e) {}
	}

	/**
	 * First you have to stop all reader threads that are active and 
	 * then you can call this method to cause to die the multiBBS
	 */
	public void die() {
		Runnable r = new Runnable(){
			 public void run() {
				try {
					multiBBS.die();
				} catch (Exception e) {}
			}			
		};
		// run() is called directly, so die() runs on the calling thread and returns only after
		// multiBBS.die() finishes.
		r.run();
	}
	
/**
 * Posts an alert saying that the nDepth output of a reader has started.
 * 
 * @param alias	Alias of the ToolAlias or the device alias
 * @param toolid	A String value that specifies the tool ID of the device, or null
 * @param out		The output, described in the alert's extraneous info
 */
	protected void InDepthReaderOnlineAlert(String alias, String toolid, Object out ) {
	// A null toolid falls back to the tool ID "nDepth". The alias serves as both the tool alias
	// and the event text.
	InternalToolOnline cto = new InternalToolOnline(alias);
	if (toolid == null) {
		cto.setEventInfo("Started nDepth output for reader: " + alias);
		cto.setToolID("nDepth"); // Default when no tool id is given
	}
	else{
		cto.setEventInfo("Started nDepth output for reader: " + alias + " for tool id: "+toolid);
		cto.setToolID(toolid);
	}
	cto.setToolAlias(alias);
	// Both reader online and offline alerts are posted with severity 2.
	cto.setSeverity(new Integer(2));
	cto.setProviderSID("nDepth reader online");
	cto.setDetectionTime(new Timestamp(System.currentTimeMillis()));

	// Add extraneous info
	cto.setExtraneousInfo(" output="+out.toString());
	// Posted through FastCenter, not rulesListener. out must be non-null, because toString() is
	// called on it above.
	fc.postAlert(cto);
	}
	
	/**
	 * Posts an alert saying that the nDepth output of a reader has stopped.
	 * 
	 * @param alias	Alias of the ToolAlias or the device alias
	 * @param toolid	A String value that specifies the tool ID of the device, or null
	 * @param out		The output, described in the alert's extraneous info
	 */
	protected void InDepthReaderOfflineAlert(String alias, String toolid, Object out ) {
	// Mirrors InDepthReaderOnlineAlert, with the same defaults and the same requirement that out
	// is non-null.
	InternalToolOffline cto = new InternalToolOffline(alias);
	if (toolid == null) {
		cto.setEventInfo("Stopped nDepth output for reader: " + alias);
		cto.setToolID("nDepth"); // Default when no tool id is given
		}
	else{
		cto.setEventInfo("Stopped nDepth output for reader: " + alias + " for tool id: "+toolid);
		cto.setToolID(toolid);
		}
	cto.setToolAlias(alias);
	cto.setSeverity(new Integer(2));
	cto.setProviderSID("nDepth reader offline");
	cto.setDetectionTime(new Timestamp(System.currentTimeMillis()));
	//Add extraneous info
	cto.setExtraneousInfo(" output="+out.toString());
	fc.postAlert(cto);
	}


	private static String localHost;
	
	static {
		// Resolved once when the class loads; getLocalHost() returns that same value for the life
		// of the process.
		localHost = assignLocalHost();
		}
	
    public static String getLocalHost() {
    	return( localHost );
    	}

    
    private static String assignLocalHost() {
    	try {
    		return( InetAddress.getLocalHost().getHostName() );
    		}
    	catch (UnknownHostException e) {
    		Log.crit(VERSION, MODULE, RawDataAbstract.class, new Object[]{"LocalHost retrieval error ", e} );
    		// On failure this returns an empty string rather than null, so callers can concatenate
    		// it without a null check.
    		return( new String() );
    		}
    	}

    
    	//========================================================
		//	Methods for sending back infos and warnings
		//========================================================
		
	    /**
	     * Posts an informational message to the rules listener,
	     * which decides what to do with it.
	     *
	     * @param msgInfo the info message
	     * @see InternalInfo
	     */
	protected void sendInternalInfo(String msgInfo) {
	    	// The alert's source is the shared static NAME. A null msgInfo leaves the event info
	    	// unset.
	    	InternalInfo cw = new InternalInfo(NAME);
	    	if( msgInfo != null )
	    	    cw.setEventInfo( msgInfo );
	    	rulesListener.postAlert(cw);
			}


	    /**
	     * Posts a warning message to the rules listener,
	     * which decides what to do with it.
	     *
	     * @param msgDescription the description of the alert 
	     * @param msgInfo the Event info of the alert
	     * @param msgDetail the detail of the alert (if necessary)
	     * @see InternalWarning
	     */
	protected void sendInternalWarning(String msgDescription, String msgInfo, String msgDetail) {
	    	// Each null argument leaves its field unset on the alert.
	    	InternalWarning cw = new InternalWarning(NAME);
	    	if( msgDescription != null )			
	    	    cw.setDescription( msgDescription );
	    	if( msgInfo != null )
	    	    cw.setEventInfo( msgInfo );
	    	if( msgDetail != null )
	    	    cw.setDetail( msgDetail );
	    	rulesListener.postAlert(cw);
			}

	    /**
	     * Posts an Error message to the rules listener,
	     * which decides what to do with it.
	     *
	     * @param msgDescription the description of the alert 
	     * @param msgInfo the Event info of the alert
	     * @param msgDetail the detail of the alert (if necessary)
	     * @see InternalError
	     */

	protected void sendInternalError(String msgDescription, String msgInfo, String msgDetail) {
	    	// Fully qualified to avoid confusion with java.lang.InternalError.
	    	com.zenrator.puma.alerts.InternalError ce = new com.zenrator.puma.alerts.InternalError(NAME);
	    	if( msgDescription != null )			
	    	    ce.setDescription( msgDescription );
	    	if( msgInfo != null )
	    	    ce.setEventInfo( msgInfo );
	    	if( msgDetail != null )
	    	    ce.setDetail( msgDetail );
	    	rulesListener.postAlert(ce);
			}

    
    /**
     * Reads consume the buffer, advancing its position; the stream shares the caller's buffer.
     */
    public static InputStream newInputStream(final ByteBuffer buf) {
	return new InputStream() {
	    @Override
	    public int read() throws IOException {
		if(!buf.hasRemaining()) return -1;
		// The mask returns 0..255, so the byte 0xFF is not mistaken for the -1 end-of-stream
		// value.
		return buf.get() & 0xFF;
		}
	    @Override
	    public int read(byte[] bytes, int off, int len) throws IOException {
		// A len of 0 returns 0 even when the buffer is exhausted, as the InputStream contract
		// requires.
		if(len > 0 && !buf.hasRemaining()) return -1;
		final int lena = Math.min(len,buf.remaining());
		buf.get(bytes, off, lena);
		return lena;
		}
	    };
	}

    
    /**
     * Writes go at the buffer's position. The buffer never grows; overflow throws
     * BufferOverflowException.
     */
    public static OutputStream newOutputStream(final ByteBuffer buf) {
	return new OutputStream() {
	    @Override
	    public void write(int b) throws IOException,BufferOverflowException {
		buf.put((byte)b);
		}
	    @Override
	    public void write(byte[] bytes, int off, int len) throws IOException,BufferOverflowException,IndexOutOfBoundsException {
		buf.put(bytes,off,len);
		}
	    };
	}
    

    @Override
	public String toString() {
    	return(multiBBS.toString() );
	}

    public String toStringDetail() {
    	return(multiBBS.toStringDetail() );
 	}


	// Volatile field written and read to make thread state visible across threads.
	protected volatile int threadStateVariableVisibility = 0;

	/**
	 * A volatile write; field values set before it become visible to a thread that later reads the
	 * same field.
	 */
	protected void sendVisibility() {
		threadStateVariableVisibility = 1;
	}

	/**
	 * A volatile read that pairs with sendVisibility().
	 */
	protected void retrieveVisibility() {
		int visibility;
		visibility = threadStateVariableVisibility;
	}
    
}

/*
 * Connects an agent or manager process to the "manager" route for log-output registration and
 * tracks that link's state. initCom must run first: it stores the com adapter and request
 * managers. On agents it also points RawDataClient output at the manager route. It then registers
 * a LogManagementInfoClient so info requests get answered. registerOutput sends a three-string
 * request as MSG_CONNECT and expects an Integer in MSG_CONNECT_ACK. The request is encoded as two
 * zero-terminated strings and a 4-byte int. When the manager link drops, agent outputs are
 * stopped, and they are restarted when it returns.
 */
package com.zenrator.core.communications.common.lmi;

import com.zenrator.core.Contego;
import com.zenrator.core.communications.common.comminfo.ConnectionListener;
import com.zenrator.core.communications.common.query.ComAdapter;
import com.zenrator.core.communications.common.query.DataQueryHandler;
import com.zenrator.core.communications.common.query.DataRequestManager;
import com.zenrator.core.communications.common.query.DataRequestType;
import com.zenrator.core.communications.common.query.DataResponseListener;
import com.zenrator.core.communications.common.query.DataResponseManager;
import com.zenrator.core.communications.spop.lmi.RawDataClient;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorCollections;
import com.zenrator.util.io.MoreBytesRequiredException;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogManagementRegistryClient implements 
    DataRequestType<List<String>, Integer>,
    DataResponseListener<List<String>, Integer>, CvsVersionInterface, ConnectionListener
{
    public static final CvsInfo VERSION = new CvsInfo("$Id: LogManagementRegistryClient.java 23873 2011-03-14 18:40:48Z asmith $");
    
    @Override
    public CvsInfo version() { return VERSION; }

    @Override
    public String module() { return null; }
    
    // message types, same as RawDataClient
    public final static int MSG_CONNECT                   = 504;
    public final static int MSG_CONNECT_ACK               = 505;
    public final static int MSG_DATA                      = 506;
    public final static int MSG_GZDATA                    = 507;
    public final static int MSG_CHANNEL_HB                = 508;
    public final static int MSG_DISCONNECT                = 509;
    public final static int MSG_DISCONNECT_ACK            = 510;
    public final static int MSG_IND_INFO_REQUEST          = 511;
    public final static int MSG_IND_INFO_REPLY            = 512;
    public final static int MSG_GZDATA2                   = 513;
    
    /**
     * Stays null until initCom runs; registerOutput and the getters depend on that call.
     */
    protected ComAdapter _com = null;
    protected DataRequestManager _dataRequestMgr = null;
    protected DataResponseManager _dataResponseMgr = null;

	protected LogManagementInfoClient _infoClient = null;
    
    /**
     * Encoding used when writing the two request strings.
     */
    public static final String CHAR_ENCODING = "UTF-8";
    protected static final String REQUEST_USAGE = "LogManagementRegistry request is of the form String,String,int";

    /**
     * Synchronized so concurrent re-initialisations cannot interleave. On a repeat call, the
     * listener is first removed from the previous adapter, so only the current adapter reports
     * connection changes.
     */
    public synchronized void initCom(
            ComAdapter com, DataRequestManager reqMgr, DataResponseManager respMgr, ScheduledExecutorService exec) 
            throws IllegalStateException
    {
        if(_com != null)
            _com.removeConnectionListener(this);
        
        _com = com;
                
        if (Contego.isAgent()) {
        	// connect up raw data client to com
            RawDataClient.setOutput( _com.getNewMessageSource(), _com.getMessageRouteTarget("manager") );
        }
                
        // listen for connection changes towards the manager
        com.addConnectionListener(this, "manager");
        
        _dataRequestMgr = reqMgr;
        _dataResponseMgr = respMgr;
        
        _infoClient = new LogManagementInfoClient();
        // Registering here lets this process answer MSG_IND_INFO_REQUEST queries.
        respMgr.registerRequestType(_infoClient);
    }
    
    public DataRequestManager getDataRequestMgr()
    {
        return _dataRequestMgr;
    }
    
    public ComAdapter getComAdapter()
    {
        return _com;
    }

    /**
     * args holds protocol, address and port as strings. The encoders below reject any count other
     * than three with IllegalArgumentException.
     */
    public Future<Integer> registerOutput( String[] args, int timeoutSeconds )
    {
        return _dataRequestMgr.request("manager", this, timeoutSeconds, TimeUnit.SECONDS, Arrays.asList(args));
    }
    
    /**
     * Only agents own raw data outputs; a missing RawDataClient instance is simply skipped.
     */
    public synchronized void unhookAllOutputs() throws InterruptedException
    {
    	if (Contego.isAgent()) {
	        RawDataClient rdc = RawDataClient.getInstance();
	        if(rdc != null)
	            rdc.stopOutputs();
    	}
    }


    @Override
    public int getRequestMessageType() { return MSG_CONNECT; }

    @Override
    public int getResponseMessageType() { return MSG_CONNECT_ACK; }

    @Override
    public DataResponseListener<List<String>, Integer> getResponseListener(String target) { return this; }

    // The manager answers registrations; the agent only sends them.
    @Override
    public DataQueryHandler<Integer, List<String>> getRequestHandler() { return null; }

    @Override
    public boolean asynch() { return false; }

    @Override
    public Executor exec() { return null; }

    
    /**
     * The 6 bytes are the two zero terminators plus the 4-byte port. Example: ("tcp", "loghost",
     * "514") gives 6 + 3 + 7 = 16. The port is parsed only so that a non-numeric value fails here.
     */
    public int getRequestSize(List<String> arg) throws IllegalArgumentException
    {
        if(arg.size() != 3)
            throw new IllegalArgumentException(REQUEST_USAGE);
        
        try
        {
            int port = arg.get(2) == null ? 0 : Integer.parseInt(arg.get(2));
            
            return 6 + ( 
                    (arg.get(0) == null ? 0 : arg.get(0).length()) +
                    (arg.get(1) == null ? 0 : arg.get(1).length()));
        }
        catch(NumberFormatException nfe)
        {
            throw new IllegalArgumentException(REQUEST_USAGE, nfe);
        }
    }

    @Override
    public int createRequest(ByteBuffer writeBuffer, List<String> arg) 
    throws IllegalArgumentException, IOException, MoreBytesRequiredException
    {
        if(arg.size() != 3)
            throw new IllegalArgumentException(REQUEST_USAGE);
        
        try
        {
            // A null port is sent as 0.
            int port = arg.get(2) == null ? 0 : Integer.parseInt(arg.get(2));
            
            int start = writeBuffer.position();
            
            // A null or empty string writes no bytes, so its field on the wire is just the
            // terminator.
            if(arg.get(0) == null || arg.get(0).length() == 0) 
                ;
            else
                writeBuffer.put(arg.get(0).getBytes(CHAR_ENCODING));
            
            writeBuffer.put((byte)0);
            
            if(arg.get(1) == null || arg.get(1).length() == 0) 
                ;
            else
                writeBuffer.put(arg.get(1).getBytes(CHAR_ENCODING));
            
            writeBuffer.put((byte)0);
            
            // The port follows the second terminator and is written in the buffer's current byte
            // order.
            writeBuffer.putInt(port);
            
            return writeBuffer.position() - start;
        }
        catch(NumberFormatException nfe)
        {
            throw new IllegalArgumentException(REQUEST_USAGE, nfe);
        }
    }

    /**
     * Absolute get(i) finds each terminator without moving the position; relative reads then
     * consume the string and skip the zero. A missing terminator makes the scan run past the limit
     * and throw IndexOutOfBoundsException.
     */
    public List<String> parseRequest(ByteBuffer readBuffer) throws IOException
    {
        int i = readBuffer.position();
        
        while(readBuffer.get(i) != 0) i++;
        
        byte[] b = new byte[i - readBuffer.position()];
        readBuffer.get(b);
        readBuffer.get(); // skip the zero terminator
        String proto = new String(b);
        
        for(i = readBuffer.position(); readBuffer.get(i) != 0; i++) ;
        
        b = new byte[i - readBuffer.position()];
        readBuffer.get(b);
        readBuffer.get();
        
        String address = new String(b);
        
        
        int port = readBuffer.getInt();
        // The port comes back as a decimal string, so the list has the same shape the request was
        // built from.
        return ZenraTorCollections.constList(new String[] {
                proto, 
                address, 
                Integer.toString(port)
        });
    }

    /**
     * The reply is a single int, always 4 bytes.
     */
    public int getResponseSize(Integer result) throws IllegalArgumentException
    {
        return 4;
    }

    public int createResponse(ByteBuffer writeBuffer, Integer result)
    throws IOException, MoreBytesRequiredException
    {
        int start = writeBuffer.position();
        
        writeBuffer.putInt(result);
        
        return writeBuffer.position() - start;
    }

    public Integer parseResponse(ByteBuffer readBuffer) throws Exception, IOException
    {
        return readBuffer.getInt();
    }
    
    /**
     * The acknowledgment value is not acted on here.
     */
    public synchronized void responseRecieved(String source, Integer result, List<String> args)
    {
    }

    @Override
    public void exceptionThrown(Exception e)
    {
        Log.err(this, e);
    }

    @Override public void childConnected(int uid) { }
    @Override public void childDisconnected(int uid) { }
    /**
     * On agents, outputs stopped by a disconnect are restarted once the manager link returns.
     */
    @Override public void parentConnected() { 
    	if (Log.test(this, 5)) Log.notice(this,  "parentConnected");
        if (Contego.isAgent()) {
        	try {
        		RawDataClient rdc = RawDataClient.getInstance();
        		if(rdc != null) {
        			rdc.restartOutputs();
        		}
        	} catch (InterruptedException e) {
        		Log.warning(this,  "parentConnected() execution interrupted");
        	}
        }
    }
    /**
     * unhookAllOutputs checks for the agent role itself, so no check is needed here.
     */
    @Override public void parentDisconnected() {
    	if (Log.test(this, 5)) Log.notice(this,  "parentDisconnected");
    	try{
    		unhookAllOutputs();
    	} catch (InterruptedException e) {
    		Log.warning(this,  "parentDisconnected() execution interrupted");
    	}
    }
    
    /**
     * No prebuilt buffer is offered for either direction; both methods return null.
     */
    @Override
    public ByteBuffer createDirectRequest(List<String> arg)
            throws IllegalArgumentException
    { return null; }

    @Override
    public ByteBuffer createDirectResponse(Integer result)
    { return null;}
}

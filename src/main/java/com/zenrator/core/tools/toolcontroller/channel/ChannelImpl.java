/*
 * Routes text I/O to named tools. Each registered ToolWrapController is wrapped in a
 * ChannelImplEntry kept in a name-keyed map, and the first one registered becomes the main tool
 * used by the overloads without a name. Every public method finds its entry, either the main one
 * or one by name, and hands it to a private overload, which calls the tool, logs any exception and
 * records a last-error message. send empties the entry's buffer, read drains available bytes into
 * it and into the caller's ReadData, and readUntilMatch repeats reads every DEFAULT_READ_WAIT
 * milliseconds until a pattern appears or time runs out. A typical call order is registerTool,
 * open, send, readMatch, close.
 */
package com.zenrator.core.tools.toolcontroller.channel;

import com.zenrator.core.tools.toolcontroller.toolwrap.ToolArgumentException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolIOException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolMissingException;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapController;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*******************************************************************************
 * Implementation for the channel interface.  Use this implementation if you
 * think that you want an easy way to access the channel functionality.  A simple <br>
 * channel implementation utilizes a StringBuffer, while working with an inline <br>
 * tool. </p>
 *******************************************************************************
 */

public class ChannelImpl implements Channel, CvsVersionInterface 
{
    
    public static final CvsInfo VERSION =
        new CvsInfo( "$Id: ChannelImpl.java 23873 2011-03-14 18:40:48Z devuser $" );

    public CvsInfo version() 
    {
        return VERSION;
    }

    public String module() 
    {
        return "ToolController: ChannelImpl";
    }

    /** default timeout for this object */
    private static int DEFAULT_TIME_OUT = 3000;  // 3 seconds
    
    /** default wait for a message (500 millis) */
    private static int DEFAULT_READ_WAIT = 500;
    
    /**
     * Sentinel returned by match when no pattern is found; being negative, it can never equal an
     * index into the pattern array.
     */
    private static int NO_MATCH = -10;
    
    // the main tool (the first one which is registered with this object)
    private ChannelImplEntry _mainTool = null;
    /**
     * Maps each registration name to its ChannelImplEntry; it is assigned only in the constructor,
     * so the null checks on it in the lookups always pass.
     */
    private Map _toolList = null;
    /**
     * Only failures write this, and successes never reset it, so it can describe an operation
     * earlier than the last one.
     */
    private String _lastError = "";
    /**
     * Timeout in milliseconds for the readMatch overloads that take none; it starts at
     * DEFAULT_TIME_OUT and is replaced by open(String, int).
     */
    private int _matchTimeout = DEFAULT_TIME_OUT;
    /**
     * When true, readUntilMatch ignores every timeout and keeps polling until a pattern matches or
     * a read fails.
     */
    private boolean _interBlock = false;

    public ChannelImpl() 
    {
        _toolList = new HashMap();
    }

    /**
     * _mainTool is a ChannelImplEntry, so this binds to the private open(ChannelImplEntry)
     * overload, not open(String); the other no-name methods resolve the same way to their entry
     * overloads.
     */
    public boolean open() 
    {
        return open( _mainTool );
    }

    
     
    public boolean open( String tool, int timeout ) 
    {
    	// Stored before the lookup, so the new timeout applies to later readMatch calls on every
    	// tool, even when the name is unknown or opening fails.
    	_matchTimeout = timeout;
    	return open( tool );
    }

    /* (non-Javadoc)
     * @see Channel#open(java.lang.String)
     */
    public boolean open( String tool ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = 
              (ChannelImplEntry) _toolList.get( tool );
            // An unknown name gives false here without setting the last error, as in the other
            // name-based lookups.
            if( null != channelEntry ) 
            {
                retVal = open( channelEntry );
            }
        }
        return retVal;
    }

    public boolean read( ReadData readData ) 
    {
        return read( _mainTool, readData );
    }

    public boolean read( String tool, ReadData readData ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = read( channelEntry, readData );
            }
        }
        return retVal;
    }


    public boolean readMatch( String match, ReadData readData ) 
    {
        boolean retval = false;
        // Only this overload rejects a null pattern up front; the others pass it on and simply
        // never match it.
        if( null != match ) 
        {
            // The single pattern is wrapped in a one-element array so that every variant shares
            // readUntilMatch.
            retval = readUntilMatch( _mainTool, 
						            new String[] { match }, 
						            readData, null,
						            _matchTimeout );
        }
        return retval;
    }
    
    public boolean readMatch( String tool, String match, ReadData readData )
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = readUntilMatch( channelEntry, new String[] { match }, 
                                        readData, null, _matchTimeout );
            }
        }
        return retVal;
    }
    
    public boolean readMatch( String match, ReadData readData, int timeout ) 
    {
        return readUntilMatch( _mainTool, new String[] { match }, 
	        				   readData, null, timeout );
    }
  
    public boolean readMatch( String tool, String match, ReadData readData, 
                              int timeout ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = readUntilMatch( channelEntry, new String[] { match }, 
                                         readData, null, timeout );
            }
        }
        return retVal;
    }

    public boolean readMatch( String[] match, ReadData readData, ReadData matchData )
    {
        return readUntilMatch( _mainTool, match, readData, matchData,
        					   _matchTimeout );
    }
    
    
    public boolean readMatch( String tool, String[] match, ReadData readData, 
                              ReadData matchData ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = readUntilMatch( channelEntry, match, readData,
                                         matchData, _matchTimeout );
            }
        }
        return retVal;
    }

     public boolean readMatch( String[] match, ReadData readData, 
                              ReadData matchData, int timeout ) 
    {
        return readUntilMatch( _mainTool, match, readData, matchData,
        					   timeout );
    }
    
    public boolean readMatch( String tool, String[] match, ReadData readData, 
                              ReadData matchData, int timeout ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = readUntilMatch( channelEntry, match, readData,
                                         matchData, timeout );
            }
        }
        return retVal;
    }

    /* (non-Javadoc)
     * @see Channel#send(java.lang.String)
     */
    public boolean send( String data ) 
    {
        return send( _mainTool, data );
    }

    public boolean send( String tool, String data ) 
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = send( channelEntry, data );
            }
        }
        return retVal;
    }
    
    public boolean close()
    {
        return close( _mainTool );
    }
    public boolean close( String tool )
    {
        boolean retVal = false;
        if( null != _toolList ) 
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry ) 
            {
                retVal = close( channelEntry );
            }
        }
        return retVal;
    }
    
    public String getLastError()
    {
        return _lastError;
    }
    
    private void setLastToolError( String tool, String errorMsg )
    {
        // The tool name is bracketed ahead of the message, e.g. tool "modem" with message "x"
        // gives " [modem], x".
        setLastError( " [" + tool + "], " + errorMsg );
    }
    
    private void setLastChannelError( String errorMsg )
    {
        // Messages about the channel itself start with CHANNEL_ERROR_PREFIX_MSG and a space, e.g.
        // "[Channel] x".
        setLastError( Channel.CHANNEL_ERROR_PREFIX_MSG + " " + errorMsg );
    }
    
    private void setLastError( String errorMsg )
    {
        _lastError = errorMsg;
    }

    /**
     * A null tool is accepted; its entry is stored and later operations on it skip the tool calls.
     * Reusing a name replaces the map entry, while _mainTool keeps pointing at the entry it
     * already holds.
     */
    public boolean registerTool( String name, ToolWrapController tool )
    {
        boolean retVal = false;
        if( null != name && null != _toolList )
        {
            ChannelImplEntry channelEntry = 
                new ChannelImplEntry( name, tool );
            _toolList.put( name, channelEntry );
            // Only the first registration, or the first after the main tool was unregistered,
            // becomes the main tool.
            if( null == _mainTool )
            {
                _mainTool = channelEntry;
            }
            retVal = true;
        }
        else
        {
            setLastChannelError( 
                "Attempt to register a tool with no name" );
        }
        return retVal;
    }

    /**
     * Returns true for an empty map; otherwise true only if every entry was released.
     */
    public boolean unRegisterTools()
    {
        boolean retVal = false;
        if( null != _toolList )
        {
            retVal = true;
            Iterator itor = _toolList.keySet().iterator();    
            while( itor.hasNext() )
            {
                String toolname = (String) itor.next();
                ChannelImplEntry ciEntry = (ChannelImplEntry) 
                                   _toolList.get( toolname );
                boolean result = unRegisterTool( ciEntry );
                ciEntry = null;
                // Removing through the iterator keeps the keySet loop from throwing
                // ConcurrentModificationException; unRegisterTool(ChannelImplEntry) itself does
                // not touch the map.
                itor.remove();
                // Once any result is false, retVal stays false; e.g. results true, false, true
                // leave it false.
                retVal = retVal ? result : retVal;
            }
        }
        return retVal;
    }

    // clears the main tool reference if the entry is the main tool; the caller removes it from the list
    private boolean unRegisterTool( ChannelImplEntry channel )
    {
        boolean retVal = false;
        retVal = channel != null;
        
        if( ! retVal )
        {
            setLastChannelError( 
                "Attempt to remove a tool which does not exist" );
        }
        
        if( null != _mainTool && retVal )
        {
        	String name =  channel.getName();

        	// Compared by name, so any entry registered under the main tool's name clears the main
        	// reference.
        	if ((null != name) && (name.equals(_mainTool.getName())))
        	{
        		_mainTool = null;
        	}
        }
        return retVal;
    }

    public boolean unRegisterTool( String name )
    {
        boolean retVal = false;
        if( null != name && null != _toolList )
        {
            Object obj = _toolList.remove( name );
            retVal = obj != null;    
            if( ! retVal )
            {
                setLastChannelError( 
                    "Attempt to remove a tool which does not exist" );
            }
        }
        // The main tool is cleared by name even when the removal failed, so the no-name methods
        // act on null until another tool is registered.
        if( null != _mainTool && null!=name && name.equals(_mainTool.getName()))
        {
        	_mainTool = null;
        }
        return retVal;
    }

    /**
     * With a null readData nothing is read and true is returned. Otherwise readData is emptied
     * first, so it holds only this call's text, while the entry buffer keeps growing until the
     * next send.
     */
    private boolean read( ChannelImplEntry channelEntry, ReadData readData )
    {
        boolean retVal = true;
        if( null != readData ) 
        {
            readData.clear();
            if( null != channelEntry )
            {
                try
                {
                    ToolWrapController tool = channelEntry.getTool();
                    if( null != tool )
                    {
                        StringBuffer sbuf = new StringBuffer("");
                        // Drains every chunk the tool reports as available; when nothing is
                        // available, empty strings are appended and the call still succeeds.
                        while( tool.available() > 0 )
                        {
                            byte[] data = tool.read();
                            // Bytes are decoded with the platform default charset.
                            sbuf.append( new String( data ) );
                        }
                        readData.append( sbuf.toString() );
                        // This is the buffer that match and getLastData inspect, so it must
                        // receive every read.
                        channelEntry.appendData( sbuf.toString () );
                    }
                }
                catch( ToolIOException tioe )
                {
                	Log.debug(this, tioe);
                    setLastToolError( channelEntry.getName(), 
                    "Tool interaction failure on read operation: " + tioe.toString() );
                    retVal = false;
                }
                catch( ToolMissingException tem )
                {
                	Log.debug(this, tem);
                    setLastToolError( channelEntry.getName(), 
                    "Tool missing on read operation: " + tem.toString() );
                    retVal = false;
                }
            }
            else
            {
                String tool = null != channelEntry ? channelEntry.getName():"No tool";
                setLastToolError( tool, "Return data field is set to null in read match" );
                retVal = false;
            }
        }
        return retVal;
    }
    
    private boolean send( ChannelImplEntry channelEntry, String data )
    {
        boolean retVal = true;
        if( null != channelEntry ) 
        {
            try
            {
                ToolWrapController tool = channelEntry.getTool();
                // Emptied before the write, even when data or the tool is null or the send throws,
                // so matching and getLastData afterwards see only data read after this send.
                channelEntry.clearData();
                if( null != tool && null != data ) 
                {
                    tool.send( data.getBytes() );    
                }
            }
            catch( ToolIOException tioe )
            {
            	Log.debug(this, tioe);
                setLastToolError( channelEntry.getName(), 
                "Tool interaction failure on send operation: " + tioe.toString() );
                retVal = false;
            }
            catch( ToolMissingException tem )
            {
            	Log.debug(this, tem);
                setLastToolError( channelEntry.getName(), 
                "Tool missing on send operation: " + tem.toString() );
                retVal = false;
            }            
        }
        return retVal;
    }
    
    /**
     * Case-insensitive substring test of the whole buffer against each pattern in array order; the
     * first hit wins. E.g. buffer "User Login:" with {"password", "login"} returns 1. Null
     * patterns are skipped, and a null buffer or array gives NO_MATCH.
     */
    private int match( StringBuffer sBuf, String[] matchData )
    {
        int retval = NO_MATCH;
        String s1 = null != sBuf ? sBuf.toString() : null;
        s1 = null != s1 ? s1.toLowerCase() : null;
        
        for( int i = 0; null != matchData && i < matchData.length; i++ ) 
        {
            String s2 = matchData[i];
            s2 = null != s2 ? s2.toLowerCase() : null;
            if( null != s1 && null != s2 && s1.indexOf(s2) != -1 ) 
            {
                retval = i;
                break;
            }
        }
        return retval;
    }

    private boolean open( ChannelImplEntry channelEntry ) 
    {
        // Starts true, so a null entry or tool counts as opened; only a thrown exception makes the
        // result false.
        boolean retVal = true;
        if( null != channelEntry )
        {
            try
            {
                ToolWrapController tool = channelEntry.getTool();
                if( null != tool  )
                {
                    tool.open();        
                }
            }   
            catch( ToolArgumentException tae ) 
            {
            	Log.debug(this, tae);
                retVal = false;
                setLastToolError( channelEntry.getName(),
                "Malformed tool argument on open operation: " + tae.toString() );
            }
            catch( ToolIOException tioe ) 
            {
            	Log.debug(this, tioe);
                retVal = false;
                setLastToolError( channelEntry.getName(), 
                "Tool interaction failure on open operation: " + tioe.toString() );
            }
            catch( ToolMissingException tem )
            {
            	Log.debug(this, tem);
                setLastToolError( channelEntry.getName(), 
                "Tool missing on open operation: " + tem.toString() );
                retVal = false;
            }            
        }
        return retVal;
    }    
     
    private boolean close( ChannelImplEntry channelEntry ) 
    {
        // As in open, only an exception from the tool makes this false.
        boolean retVal = true;
        if( null != channelEntry ) 
        {
            try
            {
                ToolWrapController tool = channelEntry.getTool();
                if( null != tool )
                {
                    tool.close();
                }
            }
            catch( ToolArgumentException tae ) 
            {
                retVal = false;
            	Log.debug(this, tae);
                setLastToolError( channelEntry.getName(), 
                "Malformed tool argument on close operation: " + tae.toString() );
            }
            catch( ToolIOException tioe ) 
            {
            	Log.debug(this, tioe);
                retVal = false;
                setLastToolError( channelEntry.getName(), 
                "Tool interaction failure on close operation: " + tioe.toString() );
            }
            catch( ToolMissingException tem )
            {
            	Log.debug(this, tem);
                setLastToolError( channelEntry.getName(), 
                "Tool missing on close operation: " + tem.toString() );
                retVal = false;
            }            
        }
        return retVal;
    }
    
    private long getCurrentTime() 
    {
        return System.currentTimeMillis();
    }
    
    public String getLastData( String tool ) 
    {
    	// An unknown name gives a null entry and therefore a null result.
    	ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
        return getLastData( channelEntry );
    }
    
    public String getLastData() 
    {
        return getLastData( _mainTool );    
    }
    
    /**
     * Returns the text accumulated since the last send, or null when there is no entry.
     */
    private String getLastData( ChannelImplEntry cEntry ) 
    {
        String retval = null;
        StringBuffer sbuf = null != cEntry ? cEntry.getReadBuffer() : null;
        if( null != sbuf ) 
        {
            retval = sbuf.toString();    
        }
        return retval;
    }
    
    private boolean matchTimeout( long endTime ) 
    {
        // A non-positive endTime means no deadline, so this never reports a timeout.
        return endTime > 0 ? getCurrentTime() > endTime : false;
    }

    /**
     * Returns true only if a pattern is found before the deadline. readData collects everything
     * read during this call, and matchData, when given, receives the matched pattern as the caller
     * wrote it.
     */
    private boolean readUntilMatch( ChannelImplEntry cEntry, String[] match, 
    								ReadData readData, ReadData matchData,
    								int timeout )
    {
        
        boolean noError = true;
        long currentTime = getCurrentTime();
        // interactive blocking or a negative timeout waits without a time limit
        long endTime = ((timeout >= 0) && !_interBlock) ? currentTime + timeout : -1;
        // sbuf is fetched once; each read appends to this same StringBuffer object, so the loop
        // sees new data without fetching it again. Because it holds everything since the last
        // send, a match can come from text read before this call.
        StringBuffer sbuf = null != cEntry ? cEntry.getReadBuffer() : null;
        // The first read clears readData; later rounds read into rData, which is cleared each
        // time, and append it, so readData keeps all of this call's text.
        noError = read( cEntry, readData );

        int result = match( sbuf, match );
        ReadData rData = new ReadData();
        // With timeout 3000 and no interactive block, endTime is start plus 3000, so about six 500
        // ms polls run before giving up. Timeout 0 sets endTime to the start time, and the first
        // strict check normally falls in the same millisecond, so one more poll still runs.
        while( noError && ((result == NO_MATCH) && (!matchTimeout( endTime ))))
        {
            try 
            {
                Thread.sleep( DEFAULT_READ_WAIT );
            }
            catch( InterruptedException ie ) 
            {
            }
            // A failed read ends the loop on the next check.
            noError = read( cEntry, rData );
            if( null != readData ) 
            {
                readData.append( rData.getData() );
            }
            result = match( sbuf, match );
        }
        
        // The return value reflects only whether a pattern matched; after a failed read with no
        // match, the no-match message below replaces the tool error.
        noError = result != NO_MATCH;
        if( noError ) 
        {
            if( null != matchData && null != match && result >= 0 && 
                result < match.length )
            {
                matchData.setData( match[result] );
            }
        }
        else 
        {
            setLastChannelError( "Data did not match the pattern " + getMatchPattern( match ) );    
        }
        return noError;
    }
    
    private String getMatchPattern( String[] match )
    {
        // Joins the patterns with commas for the error text, e.g. {"ok", "error"} gives
        // "ok,error"; a null element appears as "null" and a null array gives an empty string.
        StringBuffer retval = new StringBuffer();
        for( int i = 0; null != match && i < match.length; i++ )
        {
            retval.append( match[i] );
            if( i < match.length - 1 ) 
            {
                retval.append( "," );    
            }
        }
        return retval.toString();
    }
    
    
    public void setInteractiveBlock( boolean block )
    {
        // Read only by readUntilMatch, where it removes the deadline for every tool.
        _interBlock = block;
    }
    
    public Object getToolStatus()
    {
        return getToolStatus( _mainTool );
    }
    
    public Object getToolStatus( String tool )
    {
        Object retVal = null;
        if( null != _toolList )
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry )
            {
                retVal = getToolStatus( channelEntry );
            }
        }
        return retVal;
    }

    public Object getToolStatus( ChannelImplEntry channelEntry )
    {
        // Gives Boolean.FALSE plus an error for a null entry, Boolean.TRUE when the entry has no
        // tool, and otherwise the tool's own status object.
        Object retVal = true;
        if( null != channelEntry )
        {
            ToolWrapController tool = channelEntry.getTool();
            if( null != tool )
            {
                retVal = tool.getToolStatus();
            }
        }
        else
        {
            String tool = null != channelEntry ? channelEntry.getName() : "No tool";
            setLastToolError( tool, "Channel Entry set to null in getToolStatus" );
            retVal = false;
        }
        return retVal;
    }

    
    public boolean awaitToolStatus( int timeoutMillis )
    {
        return awaitToolStatus( _mainTool, timeoutMillis );
    }
    
    public boolean awaitToolStatus( String tool, int timeoutMillis )
    {
        Object retVal = null;
        if( null != _toolList )
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry )
            {
                // An unknown name falls through to false without setting the last error.
                return awaitToolStatus( channelEntry, timeoutMillis );
            }
        }
        return false;
    }

    public boolean awaitToolStatus( ChannelImplEntry channelEntry, int timeoutMillis )
    {
        if( null != channelEntry )
        {
            ToolWrapController tool = channelEntry.getTool();
            if( null != tool )
            {
                try
                {
                	return tool.awaitToolStatus( timeoutMillis );
                }
                catch (InterruptedException e)
                {
                    // An interrupt while waiting yields false, the same value as a timeout.
                    return false;
                }
            }
        }
        else
        {
            String tool = null != channelEntry ? channelEntry.getName() : "No tool";
            setLastToolError( tool, "Channel Entry set to null in awaitToolStatus" );
        }
        return false;
    }
    
    public Object getDataResultAsObject() 
    {
        return getDataResultAsObject( _mainTool );
    }
    
    
    public Object getDataResultAsObject( String tool ) 
    {
        if( null != _toolList )
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry )
            {
                return getDataResultAsObject( channelEntry );
            }
        }
        return null;
    }

    /**
     * Exceptions are logged and recorded and null is returned, just as for a missing entry or
     * tool.
     */
    private Object getDataResultAsObject( ChannelImplEntry channelEntry )
    {
        if( null != channelEntry )
        {
            try
            {
                ToolWrapController tool = channelEntry.getTool();
                if( null != tool  )
                {
                    return tool.getDataResultAsObject();
                }
            }
            catch( ToolIOException tioe )
            {
            	Log.debug(this, tioe);
                setLastToolError( channelEntry.getName(), 
                "Tool interaction failure on read operation: " + tioe.toString() );
            } 
            catch( ToolMissingException tem )
            {
            	Log.debug(this, tem);
                setLastToolError( channelEntry.getName(), 
                "Tool missing on read operation: " + tem.toString() );
            }            
            
        }
        else
        {
            String tool = null != channelEntry ? channelEntry.getName() : "No tool";
            setLastToolError( tool, "Channel Entry is null" );
        }
        return null;
    }
    
    
    public void onDeath() 
    {
        onDeath( _mainTool );
    }
    
    public void onDeath( String tool ) 
    {
        if( null != _toolList )
        {
            ChannelImplEntry channelEntry = (ChannelImplEntry) _toolList.get( tool );
            if( null != channelEntry )
            {
                onDeath( channelEntry );
            }
        }
    }
    
    
    /**
     * The tool's own onDeath does the cleanup; the entry stays registered and unknown names are
     * ignored by the caller.
     */
    private void onDeath( ChannelImplEntry channelEntry ) 
    {
        if( null != channelEntry )
        {
            ToolWrapController tool = channelEntry.getTool();
            if( null != tool  )
            {
                tool.onDeath();    
            }
        }
    }

}

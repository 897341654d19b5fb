/*
 * Holds one registered tool: its name, its ToolWrapController and a StringBuffer of text read
 * since the last send, which ChannelImpl appends to on every read and scans for matches.
 */
package com.zenrator.core.tools.toolcontroller.channel;

import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrapController;

public class ChannelImplEntry
{
    private ToolWrapController _tool = null;
    private StringBuffer _readData = null;
    private String _name = null;
    
    public ChannelImplEntry( String name, ToolWrapController tool )
    {
        _tool = tool;
        _name = name;
        _readData = new StringBuffer();
    }

    public void appendData( String data )
    {
        _readData.append( data );    
    }

    public void clearData()
    {
        // Swaps in a new buffer, so a reference taken earlier keeps the old text.
        _readData = new StringBuffer();
    }
    
    public ToolWrapController getTool()
    {
        return _tool;
    }

    public String getName()
    {
        return _name;
    }

    public StringBuffer getReadBuffer()
    {
        return _readData;    
    }
    
}

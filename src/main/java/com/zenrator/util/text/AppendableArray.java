package com.zenrator.util.text;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AppendableArray implements Appendable
    {
    private List<CharSequence> _list ;
    private StringBuilder _sb ;

    public AppendableArray ()
        {
        this ( new LinkedList<CharSequence>() ) ;
        }

    public AppendableArray ( List<CharSequence> listImpl )
        {
        _list = listImpl;
        _sb = null;
        }

    public void reset ()
        {
        _list.clear();
        _sb = null;
        }

    public void reset ( List<CharSequence> listImpl )
        {
        _list = listImpl;
        _sb = null;
        }

    @Override
    public Appendable append ( CharSequence csq )
    throws IOException
        {

        // Pending characters are flushed first so the list keeps the order in which text was
        // appended.
        if( _sb != null )
            {
            _list.add ( _sb.toString() );
            _sb = null ;
            }

        _list.add ( csq );

        return this;
        }

    @Override
    public Appendable append ( CharSequence csq, int start, int end )
    throws IOException
        {
        return append ( csq.subSequence( start, end ) );
        }

    @Override
    public Appendable append ( char c )
    throws IOException
        {
        if( _sb == null )
            _sb = new StringBuilder( 64 );

        // Single characters collect in a shared buffer that stays out of the list until the next
        // CharSequence append; this object is returned, so chained calls keep the order in which
        // text was appended.
        _sb.append( c );
        return this;
        }

    /**
     * Characters appended after the last CharSequence are still in the buffer and are not included
     * here.
     */
    public CharSequence[] toArray ()
        {
        return _list.toArray( new CharSequence[ _list.size() ] );
        }
    }

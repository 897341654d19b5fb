/*
 * Keeps socket options as parallel, growable arrays of java.net.SocketOptions codes and values,
 * one pair of arrays for int options and one for booleans. storeOptions copies them onto a Socket,
 * and loadOptions reads the socket's current values back. Only linger, send and receive buffer,
 * timeout, no-delay and keep-alive are acted on; other codes are stored but ignored. Setting an
 * option appends a pair and never replaces one, so a repeated code is stored twice.
 */
package com.zenrator.core.communications.rmi;

import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketOptions;

public class SocketOptionSet implements Serializable, Cloneable
{

    // booleans
    private int _bool_sz     = 0;
    /**
     * Entries 0 to _bool_sz-1 are in use, and _bool_opts[i] holds the value for the code in
     * _bool_names[i]; the two arrays always have the same length, and the int arrays follow the
     * same rule.
     */
    private int[] _bool_names =  null;
    private boolean  [] _bool_opts =  null;
    
    // ints
    private int _int_sz    = 0;
    private int [] _int_names =  null;
    private int [] _int_opts  =  null;
    
    public SocketOptionSet() { this(2,2); }
    
    /**
     * Capacities below 2 are raised to 2 because the growth step len + len/2 adds nothing at 1, so
     * the next append would write past the end.
     */
    public SocketOptionSet(int boolsize, int intsize)
    {
        if (boolsize < 2) { boolsize = 2; }
        if (intsize < 2) { intsize  = 2; }
        
        _bool_names =  new int [boolsize];
        _bool_opts  =  new boolean[boolsize];
        _int_names  =  new int [intsize];
        _int_opts   =  new int [intsize];
    }
    
    public void setOption(int option, int value)
    {
        final int len = _int_names.length;
        if (_int_sz >= len)
        {
            // Capacity grows by half, rounded down: 2 becomes 3, then 4, 6 and 9.
            int [] tmp = new int[ len + (len >> 1) ];
            System.arraycopy(_int_names, 0, tmp, 0, len);
            _int_names = tmp;
            tmp = new int[ len + (len >> 1) ];
            System.arraycopy(_int_opts,  0, tmp, 0, len);
            _int_opts = tmp;
        }
        int x =  _int_sz++;
        _int_names[x]  = option;
        _int_opts[x]   = value;
    }
    
    public void setOption(int option, boolean value)
    {
        final int len = _bool_names.length;
        if (_bool_sz >= len)
        {
            int  [] tmpi = new int[ len + (len >> 1) ];
            System.arraycopy(_bool_names, 0, tmpi, 0, len);
            _bool_names = tmpi;
            boolean[] tmpb = new boolean[ len + (len >> 1) ];
            System.arraycopy(_bool_opts, 0, tmpb, 0, len);
            _bool_opts = tmpb;
        }
        int yy =  _bool_sz++;
        _bool_names[yy]  = option;
        _bool_opts[yy]   = value;
    }
    
    public int getIntOption(int option)
    {
        // Returns the first matching entry, so after a code is set twice this reports the older
        // value, while storeOptions applies both in order and the socket ends with the newer one.
        for (int i=0; i < _int_sz; ++i) 
        { if (_int_names[i]==option) { return _int_opts[i]; } }
        // -1 is returned both for a code that was never set and for a stored -1, such as disabled
        // linger.
        return -1;
    }
    
    public boolean getBoolOption(int option)
    {
        for (int i=0; i < _bool_sz; ++i) 
        { if (_bool_names[i]==option) { return _bool_opts[i]; } }
        return false;
    }
    
    /**
     * Int options are applied before boolean ones, each in insertion order. The first
     * SocketException stops the pass, and options set before it stay on the socket.
     */
    public void storeOptions(Socket s) throws SocketException {
        for (int i=0; i < _int_sz;  ++i) {
            setOption(s, _int_names[i], _int_opts[i]);
        }
        for (int i=0; i < _bool_sz ; ++i) {
            setOption(s, _bool_names[i], _bool_opts[i]);
        }
    }
    
    
    /**
     * Each stored value is overwritten with the socket's current value and the codes are kept;
     * codes the readers don't handle read back as -1 or false.
     */
    public void loadOptions(Socket s) throws SocketException
    {
        for (int i=0; i < _int_sz;  ++i) {
            _int_opts[i] = getIntOption(s, _int_names[i]); 
        }
        for (int i=0; i < _bool_sz ; ++i) {
            _bool_opts[i] = getBoolOption(s, _bool_names[i]); 
        }
    }
    
    private static void setOption(Socket s, int option,     int value)
        throws SocketException
    {   // see SocketOptions for option codes
        switch ( option )
        {
        case SocketOptions.SO_LINGER:
            // A negative value turns lingering off. Zero or more turns it on with that many
            // seconds.
            if (value < 0) { s.setSoLinger(false, 0); }
            else           { s.setSoLinger(true, value); } break;
        case SocketOptions.SO_SNDBUF:
            s.setSendBufferSize(value); break;
        case SocketOptions.SO_RCVBUF:
            s.setReceiveBufferSize(value); break;
        case SocketOptions.SO_TIMEOUT:
            s.setSoTimeout(value); break;
        default: break;
        }
    } // setOption(Socket, int, int)
    
    private static void setOption(Socket s, int option,     boolean value)            throws SocketException
    {   // see SocketOptions for option codes
        switch (option)
        {
        case SocketOptions.TCP_NODELAY:
            s.setTcpNoDelay( value ); break;
        case SocketOptions.SO_KEEPALIVE:
            s.setKeepAlive( value ); break;
        default: break;
        }
    } // setOption(Socket, int, boolean)
    
    private static int getIntOption(Socket s, int option)
            throws SocketException
    {   // see SocketOptions for option codes
        switch ( option )
        {
        case SocketOptions.SO_LINGER:
            return s.getSoLinger();
        case SocketOptions.SO_SNDBUF:
            return s.getSendBufferSize();
        case SocketOptions.SO_RCVBUF:
            return s.getReceiveBufferSize();
        case SocketOptions.SO_TIMEOUT:
            return s.getSoTimeout();
        default:
            return -1;
        }
    } // getIntOption(Socket, int)
    
    private static boolean getBoolOption(Socket s, int option)
            throws SocketException
            {   // see SocketOptions for option codes
                switch (option)
                {
                case SocketOptions.TCP_NODELAY:
                     return s.getTcpNoDelay();
                case SocketOptions.SO_KEEPALIVE:
                     return s.getKeepAlive();
                default:
                     return false;
                }
            } // getBoolOption(Socket, int)
    
    @Override
    public Object clone() 
    {
        // The copy's capacity equals the current counts, raised to at least 2, so copying that
        // many slots never reads past the source arrays, which are at least that long.
        SocketOptionSet so =  new SocketOptionSet(_bool_sz, _int_sz);
        System.arraycopy(_bool_opts,  0, so._bool_opts, 0, so._bool_opts.length);
        System.arraycopy(_int_opts,  0, so._int_opts, 0, so._int_opts.length);
        System.arraycopy(_int_names,  0, so._int_names, 0, so._int_names.length);
        System.arraycopy(_bool_names,  0, so._bool_names, 0, so._bool_names.length);
        so._bool_sz = _bool_sz;
        so._int_sz  = _int_sz;
        return so;
    }
   
} // class SocketOptionSet

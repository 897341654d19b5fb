/*
 * Creates RMI client sockets through a parent factory, or the RMI default factory when none is
 * given, and applies a SocketOptionSet to each new socket before returning it. The set is shared
 * and mutable, so changes made through getOptions affect every socket created afterwards.
 */
package com.zenrator.core.communications.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;

public class OptionsRMIClientSocketFactory implements Serializable,
        RMIClientSocketFactory {
    // no need to keep repeating calls
    private static final RMIClientSocketFactory DEFAULT_SF 
                                 = RMISocketFactory.getDefaultSocketFactory();
    
    private RMIClientSocketFactory _parent = null;
    
    private SocketOptionSet _options = null;
    
    public OptionsRMIClientSocketFactory() { this(null); }
    
    public OptionsRMIClientSocketFactory(RMIClientSocketFactory parent)
    { _parent = parent; _options = new SocketOptionSet(); }
    
    public SocketOptionSet getOptions() { return _options; }
    
    public void setOptions(SocketOptionSet options) { _options = options; }
    
    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        RMIClientSocketFactory parent = _parent;
        // A null parent, as set by the no-argument constructor, falls back to the default factory.
        if (parent == null) { parent = DEFAULT_SF; }
        Socket s = parent.createSocket(host, port);
        // A null option set, possible through setOptions, leaves the socket unchanged.
        if (_options != null) { _options.storeOptions(s); }
        return s;
    }
}

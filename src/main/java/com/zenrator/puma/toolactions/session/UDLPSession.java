/*
 * A tool-controller session whose six lifecycle hooks all return 1 without doing any work, whose
 * module() returns null, whose three registration hooks are empty, and which reports a fixed
 * version record.
 */
package com.zenrator.puma.toolactions.session;

import com.zenrator.core.tools.toolcontroller.session.SessionException;
import com.zenrator.core.tools.toolcontroller.session.SessionImpl;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

public class UDLPSession extends SessionImpl implements CvsVersionInterface {
    
    /**
     * Built once when the class loads; version() hands back this same instance on every call.
     */
    public final static CvsInfo VERSION = new CvsInfo ("$Id: UDLPSession.java 23873 2011-03-14 18:40:48Z jdoe $");

    /* (non-Javadoc)
     * @see com.zenrator.util.CvsVersionInterface#version()
     */
    public CvsInfo version() {
        return VERSION;
    }

    @Override
    public String module() {
        // Callers get null here, so any code using the module name must handle null.
        return null;
    }
    
    @Override
    public int onLoad() throws SessionException {
        // Each lifecycle hook returns the constant 1, and none actually throws the declared
        // SessionException.
        return 1;
    }
    
    @Override
    public int onStart() {
        return 1;
    }
    
    @Override
    public int onRun() throws SessionException {
        return 1;
    }
    
    @Override
    public int onDone() throws SessionException {
        return 1;
    }
    
    @Override
    public int onEnd() throws SessionException {
        return 1;
    }
    
    @Override
    public int onUnload() throws SessionException {
        return 1;
    }
    
    @Override
    public void registerTools() {
    }
    
    /**
     * Like the neighbouring registration hooks, the body is empty, so no tools, actions or session
     * are registered.
     */
    @Override
    public void registerActions() {
    }
    
    @Override
    public void registerSession() {
    }
    
}

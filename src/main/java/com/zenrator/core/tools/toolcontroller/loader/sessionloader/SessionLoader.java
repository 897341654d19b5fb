package com.zenrator.core.tools.toolcontroller.loader.sessionloader;

import com.zenrator.core.tools.toolcontroller.session.Session;

/**
 *  The <code>SessionLoader</code> interface provides a contract
 *  for implementing class(es) that manage the loading and unloading
 *  of session components.
 *
 */
public interface SessionLoader {
    /**
     * Returns null on failure; getLastError then describes it.
     */
    public Session loadSesion(String sName, String sJar, String sPackage);

    /**
     * Releases the currently loaded session, if any.
     */
    public void unLoadSession();

    public String getLastError();
}

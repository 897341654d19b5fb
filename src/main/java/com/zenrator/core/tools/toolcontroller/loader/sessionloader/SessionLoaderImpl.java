/*
 * Keeps at most one loaded session component, loading it from jars in a fixed session directory
 * through the inherited component loading. Asking again for the session already held returns the
 * same instance without reloading, while asking for a different name first discards the current
 * one. Any load that does not produce a Session object is reported through the last error and
 * leaves nothing held.
 */
package com.zenrator.core.tools.toolcontroller.loader.sessionloader;

import com.zenrator.core.tools.toolcontroller.loader.ComponentLoader;
import com.zenrator.core.tools.toolcontroller.loader.LoadedComponent;
import com.zenrator.core.tools.toolcontroller.session.Session;

import java.io.File;

public class SessionLoaderImpl extends ComponentLoader implements SessionLoader {
    private String _sessionDir = "";
    private LoadedComponent _session = null;

    public SessionLoaderImpl(String sessionDir) {
        if (null != sessionDir)
            _sessionDir = sessionDir;
    }

    public Session loadSesion(String sName, String sJar, String sPackage) {
        Session retVal = null;

        if (null != sName) {
            // A match is by name only, so a different jar or package for the same name still
            // returns the held instance.
            if (null != _session && sName.equals(_session.getName())) {
                Object component = _session.getComponent();
                if (component instanceof Session) {
                    retVal = (Session)component;
                }
            } else {
                // The previous session is cleared before loading, so a failed load leaves no
                // session held at all.
                unLoadSession();
                _session = loadComponent(_sessionDir, sJar, sName, sPackage);
                if (null != _session) {
                    Object component = _session.getComponent();
                    if (component instanceof com.zenrator.core.tools.toolcontroller.session.Session) {
                        retVal = (Session)component;
                    } else if (component == null) {
                        setLastError(" Loaded component is not a Session component");
                    } else {
                        setLastError(" Loaded component is not a Session component");
                    }

                    if (null == retVal) {
                        File sessDir = new File(_sessionDir);
                        // Prefixes the session details to the error already recorded, such as a
                        // missing class, so both reasons appear in one message.
                        setLastError("Could not sucessfully load session " +
                                     sName + " from file location " +
                                     sessDir.getAbsoluteFile() + ", Jar " +
                                     sJar + " and package " + sPackage + ". " +
                                     getLastError());
                        unLoadSession();
                    }
                }
            }
        }
        return retVal;
    }

    public void unLoadSession() {
        if (null != _session)
            _session.clearComponent();
        _session = null;

    }
}

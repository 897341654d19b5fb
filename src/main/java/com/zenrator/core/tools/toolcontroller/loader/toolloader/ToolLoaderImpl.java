/*
 * Caches loaded tool components by name in a map, loading each from jars in a fixed tool directory
 * through the inherited component loading. A tool is stored only if its instance is a ToolWrap,
 * and later requests for the same name return the cached instance. Unloading clears the stored
 * component and drops it from the map, either for one name or for all of them.
 */
package com.zenrator.core.tools.toolcontroller.loader.toolloader;

import com.zenrator.core.tools.toolcontroller.loader.ComponentLoader;
import com.zenrator.core.tools.toolcontroller.loader.LoadedComponent;
import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrap;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  The <code>ToolLoaderImpl</code> class allows for loading
 *  and unloading of tool components.
 *
 */
public class ToolLoaderImpl extends ComponentLoader implements ToolLoader {
    private String _toolDir = "";
    private Map<String,LoadedComponent> _tools = null;

    public ToolLoaderImpl(String toolDir) {
        _tools = new HashMap<String,LoadedComponent>();
        if (null != toolDir)
            _toolDir = toolDir;
    }

    public ToolWrap loadTool(String tName, String tJar, String tPackage) {
        ToolWrap retVal = null;

        if (null != tName) {
            // Names already cached are not reloaded, whatever jar or package is passed now.
            if (!_tools.containsKey(tName)) {
                LoadedComponent lTool = loadComponent(_toolDir, tJar, tName, tPackage);
                if (null != lTool && lTool.getComponent() instanceof ToolWrap) {
                    _tools.put(tName, lTool);
                    retVal = (ToolWrap)lTool.getComponent();
                } else {
                    File toolDir = new File(_toolDir);
                    // Failed loads are not cached, so a later call with the same name tries again;
                    // the tool details are prefixed to the error already recorded.
                    setLastError("Could not sucessfully load tool " + tName +
                                 " from file location " +
                                 toolDir.getAbsoluteFile() + ", Jar " + tJar +
                                 " and package " + tPackage + ". " +
                                 getLastError());
                }
            } else {
                LoadedComponent lTool = _tools.get(tName);
                if (null != lTool) {
                    Object component = lTool.getComponent();
                    if (component instanceof ToolWrap)
                        retVal = (ToolWrap)component;
                }
            }
        }

        return retVal;
    }

    public void unLoadTool(String name) {
        // Removing an unknown or null name does nothing, since the map returns null then.
        LoadedComponent lTool = _tools.remove(name);
        if (null != lTool) {
            lTool.clearComponent();
        }
    }

    public void unLoadTools() {
        Iterator<String> it = _tools.keySet().iterator();
        for (String s : _tools.keySet()) {
            LoadedComponent lTool = _tools.get(s);
            if (null != lTool) {
                lTool.clearComponent();
            }
        }
        // Entries are cleared only after the loop, because removing them while iterating the key
        // set would throw a ConcurrentModificationException.
        _tools.clear();
    }
}

package com.zenrator.core.tools.toolcontroller.loader.toolloader;

import com.zenrator.core.tools.toolcontroller.toolwrap.ToolWrap;

/**
 *  The <code>ToolLoader</code> interface provides a contract
 *  for implementing class(es) that manage the loading and unloading
 *  of tool components.
 *
 */
public interface ToolLoader {
    /**
     * Returns null when the name is null or the tool cannot be loaded as a ToolWrap.
     */
    public ToolWrap loadTool(String tName, String tJar, String tPackage);
    /**
     * Unloading an unknown name does nothing.
     */
    public void unLoadTool(String name);
    public void unLoadTools();
    public String getLastError();

}

/*
 * Makes java.util.logging.Level's protected constructor public so custom levels can be created.
 */
package com.zenrator.util.logging.impl;

public class JLevelImpl
        extends java.util.logging.Level
{

    public JLevelImpl(String name, int levelNo, String resourceBundleName)
    {
        super(name, levelNo, resourceBundleName);
    }

}

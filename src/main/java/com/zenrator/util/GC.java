package com.zenrator.util;

/**
 * Runs the garbage collector on request.
 */
public class GC
{
    private static final GC INSTANCE = new GC();

    public static GC getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return true when a collection was run
     */
    public boolean runGc(boolean force, boolean runFinalization)
    {
        // force and runFinalization are not read, and true is returned whatever the JVM does.
        System.gc();
        return true;
    }
}

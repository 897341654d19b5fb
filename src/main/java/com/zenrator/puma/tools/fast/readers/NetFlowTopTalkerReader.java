package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.NetTopTalkerLogFile;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

/**
 * Reads data directly off a cisco router that has been set up to pull off the NetFlow top talker data in csv format
 * 
 */
public class NetFlowTopTalkerReader extends KissReader implements CvsVersionInterface
{

    private static final String MODULE = "NetFlowTopTalkerReader";

    /**
     * The version string is kept in the file as a fixed literal and returned unchanged by
     * version().
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: NetFlowTopTalkerReader.java 23872 2011-03-14 18:39:19Z devuser $");

    /**
     * Used for determining what version of the tool is currently running.
     * 
     * @return CvsInfo is ths classes varaible VERSION
     */
    public CvsInfo version()
    {
        return VERSION;
    }

    /**
     * Used for determining what tool is currently running. needed for CvsVersionInterface
     * 
     * @return the module name
     */
    public String module()
    {
        return MODULE;
    }
    /**
     * This static factory creates top talker log files and is ready before any instance calls
     * super(_factory).
     */
    private static final LogFileFactory _factory = new NetTopTalkerLogFile().getFactory();
    /**
     * main constructor
     */
    public NetFlowTopTalkerReader()
    {
        // All reading behaviour comes from KissReader; this class only supplies the top talker log
        // file factory.
        super(_factory);
    }
}

package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.NetFlowLogFile;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

/**
 * Reads in CSV data from the Cisco NetFlow data.
 * 
 */
public class NetFlowReader extends KissReader implements CvsVersionInterface
{
    private static final String MODULE = "NetFlowReader";

    /**
     * The version string is kept in the file as a fixed literal and returned unchanged by
     * version().
     */
    public static final CvsInfo VERSION = new CvsInfo("$Id: NetFlowReader.java 23872 2011-03-14 18:39:19Z devuser $");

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
     * This field is initialised before the constructor runs, so super(_factory) receives a built
     * factory.
     */
    private static final LogFileFactory _factory = new NetFlowLogFile().getFactory();
    /**
     * main constructor
     */
    public NetFlowReader()
    {
        // The KissReader base class does all the reading, using NetFlow log files from this
        // factory.
        super(_factory);
    }
}

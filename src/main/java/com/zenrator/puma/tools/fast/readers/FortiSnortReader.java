/*
 * Tails log files built by the FortiSnortLogFile factory; all state, configuration and reading
 * logic comes from FastFileReader.
 */
package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.FortiSnortLogFile;
import com.zenrator.puma.util.LogFileFactory;

public class FortiSnortReader extends FastFileReader
{
    private final static LogFileFactory _factory = new FortiSnortLogFile().getFactory();
    private final static String MODULE = "FortiSnortReader";

    public FortiSnortReader()
    {
        super(FortiSnortReader._factory);
    }
}

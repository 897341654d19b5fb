package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.TippingPoint14LogFile;

/**
 * The TippingPoint Reader - reads in TippingPoint logs using the TippingPoint14LogFile factory.
 */
public class TippingPoint14Reader extends FastFileReader {
    private static final LogFileFactory _factory = new TippingPoint14LogFile().getFactory();
    private static final String MODULE = "TippingPoint14Reader";

    /**
     * Default constructor
     */
    public TippingPoint14Reader() {
        // All reading goes through the TippingPoint14LogFile factory.
        super(_factory);
    }
}

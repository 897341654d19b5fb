package com.zenrator.puma.tools.fast.readers;

import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.puma.util.TippingPoint21LogFile;

/**
 * The TippingPoint Reader - reads in TippingPoint logs using the TippingPoint21LogFile factory.
 */
public class TippingPoint21Reader extends FastFileReader {
    private static final LogFileFactory _factory = new TippingPoint21LogFile().getFactory();
    private static final String MODULE = "TippingPoint21Reader";

    /**
     * Default constructor
     */
    public TippingPoint21Reader() {
        // All reading goes through the TippingPoint21LogFile factory.
        super(_factory);
    }
}

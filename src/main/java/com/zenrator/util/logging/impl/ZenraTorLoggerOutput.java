/*
 * Declares how a logging output hands back, reports or swaps the logger it writes to; swapping may
 * throw UnsupportedOperationException.
 */
package com.zenrator.util.logging.impl;

import com.zenrator.util.logging.ZenraTorLogger;

public interface ZenraTorLoggerOutput 
{
    ZenraTorLogger setZenraTorLogger(ZenraTorLogger log) throws UnsupportedOperationException;

    ZenraTorLogger getOutputZenraTorLogger();

    boolean isZenraTorLogger();
}

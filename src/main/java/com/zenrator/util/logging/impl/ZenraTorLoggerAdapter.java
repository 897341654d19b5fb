package com.zenrator.util.logging.impl;

import com.zenrator.util.logging.ZenraTorLogger;

/**
 * Allows a backing implementation of the logging capabilities to be extracted as a {@link ZenraTorLogger}.
 *
 */
public interface ZenraTorLoggerAdapter
{

    /**
     * @return An implementation of an actual logger with a real backend.
     */
    public ZenraTorLogger asZenraTorLogger();

}

package com.zenrator.util;

/**
 * The older name of the logging facade: every method is that of {@link com.zenrator.util.logging.Log}.
 */
public final class Log extends com.zenrator.util.logging.Log
{
    /**
     * Private and final: there are no instances, only the inherited static methods.
     */
    private Log()
    {
    }
}

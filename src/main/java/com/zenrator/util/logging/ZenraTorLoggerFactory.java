/*
 * Declares a source of ZenraTorLogger instances, looked up by class with version info or a subtype
 * name, plus the dispose, shutdown and restart lifecycle calls.
 */
package com.zenrator.util.logging;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

public interface ZenraTorLoggerFactory {
    
    ZenraTorLogger getLogger(Class clazz, CvsInfo classVer, Object tag, String contextId);
    ZenraTorLogger getLogger(Class clazz, String nameSubType, Object tag, String contextId);
    ZenraTorLogger getLogger(CvsVersionInterface verInfo);

    void dispose();
    void shutdown();
    void restart();
}

/*
 * Declares a named logger with an output level and enabled-checks, and error, status, info, debug
 * and exception calls; debug takes a specificity.
 */
package com.zenrator.util.logging;

public interface ClassicLogger extends LoggerCasts {

    public Object getTarget();

    String getName();
    
    int getOutputLevel();

    boolean isInfoEnabled();

    boolean isDebugEnabled(int specificity);
    
    void error(String tag);

    void status(String tag);

    void info(String tag);

    void debug(String message, int specificity);
    
    void debug(Throwable t, int specificity);

    void exception(Throwable t);
    
}

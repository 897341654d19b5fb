/*
 * Declares a leveled logger whose message argument is a String pattern followed by varargs values.
 * It offers the controlled target and a name, a current level and a test against it, one log call
 * that takes the Level explicitly, five coarse enabled checks and fifteen named shortcuts.
 * SimpleLogger declares the same members with Object in place of String.
 */
package com.zenrator.util.logging;

/**
 *
 *  MessageFormatLogger - interface for MessageFormat-oriented logging
 *      using identifiers as log levels.
 *
 * @see java.text.MessageFormat
 *
 */
public interface MessageFormatLogger extends LoggerCasts {

    /**
     * 
     * @return target for which logging controlled
     */
    public Object getTarget();
    public String getName();

    /**
     * 
     * @return level of this logger
     */
    public Level level();
    /**
     * Lets a caller skip building costly arguments; the interface leaves how level() and the
     * argument are compared to each implementation.
     */
    public boolean test(Level level);

    public void log(
            Level level,
            String msg, Object ... args);


    public boolean isErrorEnabled();
    public boolean isWarningEnabled();
    public boolean isInfoEnabled();
    public boolean isDebugEnabled();
    public boolean isTraceEnabled();

    /**
     * The shortcuts run in the same order as the LoggingPrefs.LEVEL constants, from EMERG0 through
     * BRANCH14.
     */
    public void emerg(
            String msg, Object ... args);
    public void alert(
            String msg, Object ... args);
    public void crit(
            String msg, Object ... args);
    public void err(
            String msg, Object ... args);
    public void warning(
            String msg, Object ... args);
    public void notice(
            String msg, Object ... args);
    public void info(
            String msg, Object ... args);
    public void debug(
            String msg, Object ... args);
    public void mode_debug(
            String msg, Object ... args);
    public void task_debug(
            String msg, Object ... args);
    public void message_debug(
            String msg, Object ... args);
    public void event_debug(
            String msg, Object ... args);
    public void method_debug(
            String msg, Object ... args);
    public void return_debug(
            String msg, Object ... args);
    public void branch_debug(
            String msg, Object ... args);

}

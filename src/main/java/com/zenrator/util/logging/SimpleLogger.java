/*
 * Declares a leveled logger whose message argument may be any Object, followed by varargs values.
 * Its members match MessageFormatLogger one for one, except that msg is typed Object, so an
 * implementation can take messages that are not text. It offers the target and name, the current
 * level and a test, an explicit-Level log call, five coarse enabled checks and fifteen named
 * shortcuts.
 */
package com.zenrator.util.logging;

/**
 *
 *  SimpleLogger - interface for logging of Object messages
 *      using identifiers as log levels.
 *
 */
public interface SimpleLogger extends LoggerCasts {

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
    public boolean test(Level level);

    public void log(
            Level level,
            Object msg, Object ... args);


    public boolean isErrorEnabled();
    public boolean isWarningEnabled();
    public boolean isInfoEnabled();
    public boolean isDebugEnabled();
    public boolean isTraceEnabled();

    /**
     * These shortcuts carry their severity in the method name, not as a Level argument as log
     * does.
     */
    public void emerg(
            Object msg, Object ... args);
    public void alert(
            Object msg, Object ... args);
    public void crit(
            Object msg, Object ... args);
    public void err(
            Object msg, Object ... args);
    public void warning(
            Object msg, Object ... args);
    public void notice(
            Object msg, Object ... args);
    public void info(
            Object msg, Object ... args);
    public void debug(
            Object msg, Object ... args);
    public void mode_debug(
            Object msg, Object ... args);
    public void task_debug(
            Object msg, Object ... args);
    public void message_debug(
            Object msg, Object ... args);
    public void event_debug(
            Object msg, Object ... args);
    public void method_debug(
            Object msg, Object ... args);
    public void return_debug(
            Object msg, Object ... args);
    public void branch_debug(
            Object msg, Object ... args);

}

package com.zenrator.util.logging;

/**
 * Joins ClassicLogger, MessageFormatLogger and SimpleLogger into one logger type, and adds
 * hasGuard and fifteen numbered methods. Each numbered method's prefix is the level number from
 * its doc comment, in hexadecimal from A for 10 to E for 14, so _B_event_debug is level 11.
 * MessageFormatLogger and SimpleLogger declare the same shortcuts with String and Object messages.
 * Between those two, a call whose message has static type String compiles to the String overload,
 * and any other message compiles to the Object overload.
 */
public interface ZenraTorLogger extends
	ClassicLogger,
	MessageFormatLogger,
	SimpleLogger {

    public boolean hasGuard();

    /** 0: EMERG */
    public void _0_emerg(
	    Object message, Object ... args);
    /** 1: ALERT */
    public void _1_alert(
	    Object message, Object ... args);
    /** 2: CRIT */
    public void _2_crit(
	    Object message, Object ... args);
    /** 3: ERR */
    public void _3_err(
            Object message, Object ... args);
    /** 4: WARNING */
    public void _4_warning(
	    Object message, Object ... args);
    /** 5: NOTICE */
    public void _5_notice(
	    Object message, Object ... args);

    /** 6: INFO */
    public void _6_info(
            Object message, Object ... args);
    /** 7: DEBUG */
    public void _7_debug(
            Object message, Object ... args);

    /* 8:
     *     MODE_DEBUG
     */
    public void _8_mode_debug(
	    Object message, Object ... args);

    /* 9:
     *     TASK_DEBUG
     */
    public void _9_task_debug(
	    Object message, Object ... args);

    /* 10:
     *     MESSAGE_DEBUG
     */
    public void _A_message_debug(
	    Object message, Object ... args);

    /* 11:
     *     EVENT_DEBUG
     */
    public void _B_event_debug(
	    Object message, Object ... args);

    /* 12:
     *     METHOD_DEBUG
     */
    public void _C_method_debug(
	    Object message, Object ... args);

    /* 13:
     *     RETURN_DEBUG
     */
    public void _D_return_debug(
	    Object message, Object ... args);

    /* 14:
     *     BRANCH_DEBUG
     */
    public void _E_branch_debug(
	    Object message, Object ... args);

}

package com.zenrator.util.logging;

import com.zenrator.util.logging.impl.JLevelImpl;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Logging levels, each backed by a Java Util Logging level with its own numeric value and
 * carrying a ZenraTor level number and output prefix.
 *
 */
public enum Level {

    /**
     * Each constant's second number is its JUL intValue. EMERG uses twice SEVERE, and ALERT and
     * CRIT add INFO and FINE to SEVERE, so they rank above every standard JUL level.
     */
    EMERG(Prefix.EE, "EMERG", 0, java.util.logging.Level.SEVERE.intValue()*2, "com.zenrator.utilities.logging"),
    ALERT(Prefix.EE, "ALERT", 1, java.util.logging.Level.SEVERE.intValue() + java.util.logging.Level.INFO.intValue(), "com.zenrator.utilities.logging"),
    CRIT(Prefix.EE,  "CRIT",  2, java.util.logging.Level.SEVERE.intValue() + java.util.logging.Level.FINE.intValue(), "com.zenrator.utilities.logging"),
    SEVERE(Prefix.EE, "SEVERE", 3, java.util.logging.Level.SEVERE.intValue(), "com.zenrator.utilities.logging"),
    /**
     * ERR and SEVERE share level number 3, so a lookup by number returns ERR, the entry that
     * zenratorTable holds.
     */
    ERR(Prefix.EE,    "ERR",    3, java.util.logging.Level.SEVERE.intValue(), "com.zenrator.utilities.logging"),

    WARNING(Prefix.WW, "WARNING", 4, java.util.logging.Level.WARNING.intValue(), "com.zenrator.utilities.logging"),

    NOTICE(Prefix.II, "NOTICE",  5, java.util.logging.Level.INFO.intValue(), "com.zenrator.utilities.logging"),
    STATUS(Prefix.II, "STATUS",  5, java.util.logging.Level.INFO.intValue(), "com.zenrator.utilities.logging"),
    INFO(Prefix.II,   "INFO",    6, java.util.logging.Level.INFO.intValue(), "com.zenrator.utilities.logging"),

    CONFIG(Prefix.DD, "CONFIG",   7, java.util.logging.Level.CONFIG.intValue(), "com.zenrator.utilities.logging"),
    DEBUG(Prefix.DD,  "DEBUG",    7, java.util.logging.Level.CONFIG.intValue(), "com.zenrator.utilities.logging"),

    MODE_DEBUG(Prefix.DD, "DEBUG MODE", 8, java.util.logging.Level.FINE.intValue(), "com.zenrator.utilities.logging"),
    TASK_DEBUG(Prefix.DD, "DEBUG TASK", 9, java.util.logging.Level.FINE.intValue(), "com.zenrator.utilities.logging"),
    FINE(Prefix.DD,       "FINE", 9, java.util.logging.Level.FINE.intValue(), "com.zenrator.utilities.logging"),

    MESSAGE_DEBUG(Prefix.DD, "DEBUG MESSAGE", 10, java.util.logging.Level.FINER.intValue(), "com.zenrator.utilities.logging"),
    EVENT_DEBUG(Prefix.DD,   "DEBUG EVENT", 11, java.util.logging.Level.FINER.intValue(), "com.zenrator.utilities.logging"),
    FINER(Prefix.DD,         "FINER", 11, java.util.logging.Level.FINER.intValue(), "com.zenrator.utilities.logging"),

    METHOD_DEBUG(Prefix.TT, "DEBUG METHOD", 12, java.util.logging.Level.FINEST.intValue(), "com.zenrator.utilities.logging"),
    RETURN_DEBUG(Prefix.TT, "DEBUG RETURN", 13, java.util.logging.Level.FINEST.intValue(), "com.zenrator.utilities.logging"),
    BRANCH_DEBUG(Prefix.TT, "DEBUG BRANCH", 14, java.util.logging.Level.FINEST.intValue(), "com.zenrator.utilities.logging"),
    FINEST(Prefix.DD,       "FINEST", 14, java.util.logging.Level.FINEST.intValue(), "com.zenrator.utilities.logging");

    public enum Prefix {
        EE, WW, II, DD, TT;
        public char charValue() {
            // Returns the prefix's first letter, for example 'E' for EE.
            return this.name().charAt(0);
        }
    };

    /**
     * Just the ZenraTor levels, in increasing order of severity/priority.
     */
    public static final Level TRACE_HIGH = Level.METHOD_DEBUG;
    /**
     * FINEST has level number 14, the same as BRANCH_DEBUG, so it is the lowest-priority end of
     * the range.
     */
    public static final Level TRACE_LOW = Level.FINEST;

    public static final Level DEBUG_HIGH = Level.DEBUG;
    public static final Level DEBUG_LOW = Level.EVENT_DEBUG;

    public static final Level INFO_HIGH = Level.NOTICE;
    public static final Level INFO_LOW = Level.INFO;
    
    public static final Level WARNING_HIGH = Level.WARNING;
    public static final Level WARNING_LOW = Level.WARNING;
    
    public static final Level ERROR_HIGH = Level.EMERG;
    public static final Level ERROR_LOW = Level.ERR;
    
    public static final Level DEFAULT = INFO_LOW;
    
    /**
     * A flattened array of the ZenraTor levels for fast lookup by level number.
     */
    private static final Level zenratorTable[] = new Level[] {
        EMERG,    // 0
        ALERT,    // 1
        CRIT,     // 2
        ERR,      // 3
        WARNING,  // 4
        NOTICE,   // 5
        INFO,     // 6
        DEBUG,    // 7
        MODE_DEBUG,  // 8
        TASK_DEBUG,  // 9
        MESSAGE_DEBUG, // 10
        EVENT_DEBUG,  // 11
        METHOD_DEBUG, // 12
        RETURN_DEBUG, // 13
        BRANCH_DEBUG, // 14
    };
    
    /**
     * Unmodifiable view upon the syslog-esque ZenraTor levels.
     */
    public static final Set<Level> zenrator = Collections.unmodifiableSet(
        EnumSet.of(EMERG, ALERT, CRIT, ERR, WARNING, NOTICE, INFO,
                   DEBUG, MODE_DEBUG, TASK_DEBUG, MESSAGE_DEBUG, EVENT_DEBUG,
                   METHOD_DEBUG, RETURN_DEBUG, BRANCH_DEBUG)
    );

    private final JLevelImpl _jlevel;
    private final Prefix _prefix;
    private final int _levelNum;

    private Level(Prefix prefix, String name, int level, int value, String resourceBundleName) {
        _prefix = prefix;
        _jlevel = new JLevelImpl(name, value, resourceBundleName);
        _levelNum = level;
    }

    public int value() { return _levelNum; }

    /**
     * Legacy numbers are offset by 3, so ERR maps to 0 and EMERG maps to -3.
     */
    public int legacyValue() { return _levelNum - 3; }
    
    public java.util.logging.Level asLevel() { return _jlevel; }
    
    public Prefix getPrefix() { return _prefix; }
    
    @Override
    public String toString() { return _jlevel.getName(); }

    public static Level legacyLevelValue(int value) {
        return Level.levelValue(value + 3);
    }

    /**
     * Lookup a {@link Level} by specificity; values out of range give {@link #FINEST}.
     * @param value ZenraTor level number
     * @return the matching ZenraTor {@link Level}
     */
    public static Level levelValue(int value) {
        // Numbers outside 0 to 14 fall back to FINEST instead of throwing.
        if (value < ERROR_HIGH.value() || value > TRACE_LOW.value()) {
            return Level.FINEST;
        }
        return Level.zenratorTable[value];
    }
    
    /**
     * Lookup first log-level above this value, of either JUL or ZenraTor.
     *
     * @param value log level value
     * @return Logging/ZenraTor {@link Level}
     */
    public static Level valueOf(int value) {
        // Values below 25 are treated as ZenraTor level numbers rather than JUL intValues, since the
        // smallest standard JUL value used here, FINEST, is 300.
        if (value < 25) {
            return levelValue(value);
        }
        Level prev = null;
        // EnumSet iterates in declaration order, which runs from the highest JUL value to the
        // lowest, so prev is always the next level above value.
        for (Level level : Level.zenrator) {
            int val = level.asLevel().intValue();
            if (val == value) {
                return level;
            }
            if (value > val) {
                if (prev != null) {
                    return prev;
                }
                // This is reached only when value exceeds the first level's JUL value, so the
                // highest level, EMERG, is returned.
                if (prev == null) {
		    return level;
		}
            }
            prev = level;
        }
        // A value below every level's JUL value returns the last level in the set, BRANCH_DEBUG.
        return prev;
    }

    public static Level valueOf(java.util.logging.Level level) {
        return Level.valueOf(level.intValue());
    }
    
}

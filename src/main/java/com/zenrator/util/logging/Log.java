package com.zenrator.util.logging;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ExceptionConverter;
import com.zenrator.util.LogWriter;
import com.zenrator.util.StreamLogWriter;
import com.zenrator.util.logging.LoggingPrefs.LEVEL;
import com.zenrator.util.logging.impl.ApacheCommonsLogRedirect;
import com.zenrator.util.logging.impl.JavaLoggingHandler;
import com.zenrator.util.logging.impl.LogOutputImpl;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * The static logging facade. A message at a ZenraTor level (0 EMERG .. 14 BRANCH_DEBUG) is written when
 * its level is at most the output level, or at most the level the {@link LoggingPrefs} give its class.
 * The output level is the prefs' "*" entry. Each call becomes a {@link ClassicLogRecord} that is run at
 * once and written by a {@link StreamLogWriter}: to the console, or to a file that {@link LogOutputImpl}
 * rotates at the size limit. The int of the classic debug methods, setOutputLevel and getOutputLevel
 * are legacy numbers (ZenraTor level less {@link LoggingPrefs#LEGACY}).
 */
public class Log
{
    private static final int MAX_FILES = 10;
    /**
     * Created during class initialisation, so the first use of Log already reroutes
     * java.util.logging and sets the Commons Logging property.
     */
    private static final Log INSTANCE = new Log();

    private final LoggingPrefs _prefs = new LoggingPrefs();
    /**
     * volatile so that blockingLog, which is not synchronized, sees the writer swapped in by open.
     */
    private volatile LogWriter _writer = new StreamLogWriter();
    private File _file = null;
    private long _limit = -1;
    private String _release = null;

    protected Log()
    {
        // getLevel unboxes this entry, so it must exist before any message is tested.
        _prefs.put("*", LEVEL.DEFAULT);
        // Java logging and Apache Commons Logging (used by the libraries) are written to this log.
        java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
        // Removing the root's handlers stops the default console handler from printing each record
        // again beside this log.
        for (java.util.logging.Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new JavaLoggingHandler());
        // Set only when unset, so a value given with -D at startup wins.
        if (System.getProperty("org.apache.commons.logging.Log") == null)
            System.setProperty("org.apache.commons.logging.Log", ApacheCommonsLogRedirect.class.getName());
    }

    public static Log getInstance()
    {
        return INSTANCE;
    }

    /** Reads "name=level" lines (a package, class name or "*", and a number or level name). */
    public void loadPrefs(Reader in) throws IOException
    {
        _prefs.load(in);
    }

    /** Writes the log to this file from now on, rotated at the file size limit. */
    public synchronized void setLoggingFile(File file) throws IOException
    {
        open(file);
        // open ran first, so this status line, if its level passes, goes to the new file.
        status(Log.class.getSimpleName(), "Logging to " + file + (_release == null ? "" : ", release " + _release));
    }

    private void open(File file) throws IOException
    {
        // Built before any field changes, so when it throws, the old file and writer stay in use.
        LogOutputImpl out = new LogOutputImpl(file, _limit, MAX_FILES);
        _file = file;
        // One rotating output serves as both streams of the writer.
        _writer = new StreamLogWriter(out, out);
    }

    /** Size in bytes at which the log file is rotated; -1 for none. Applies to an open file too. */
    public synchronized void setFileSizeLimit(long bytes)
    {
        _limit = bytes;
        // An open file is reopened so the new limit applies; if that fails, the old writer stays
        // and the error is logged through it.
        if (_file != null)
        {
            try
            {
                open(_file);
            }
            catch (IOException e)
            {
                exception(Log.class.getSimpleName(), e);
            }
        }
    }

    public void setOutputLevel(int legacyLevel)
    {
        // Stored as a ZenraTor level; getOutputLevel subtracts LEGACY again, so setOutputLevel(n)
        // then getOutputLevel() returns n.
        _prefs.put("*", legacyLevel + LoggingPrefs.LEGACY);
    }

    public void setRelease(String release)
    {
        _release = release;
    }

    /** @return the output level as a legacy number */
    public static int getOutputLevel()
    {
        return getLevel() - LoggingPrefs.LEGACY;
    }

    /** @return the output level as a ZenraTor number */
    public static int getLevel()
    {
        return INSTANCE._prefs.get("*");
    }

    /**
     * Whether a message at this ZenraTor level is written for this target: a module name (matched
     * exactly in the prefs), a class, or an object of that class.
     */
    public boolean testLog(Object target, int level)
    {
        if (target instanceof String)
        {
            Integer i = _prefs.get(target);
            // A module name matches its own entry exactly, with no package walk; the output level
            // or a higher module level lets the message through.
            return level <= getLevel() || (i != null && level <= i);
        }
        // The "*" entry always matches, so LoggingPrefs.testLog gives the output level or the class's own, if higher.
        return _prefs.testLog(target instanceof Class ? target : target.getClass(), level);
    }

    public static boolean test(Object target, int level)
    {
        return INSTANCE.testLog(target, level);
    }

    void blockingLog(long date, String prefix, String tag, String module, String revision, Object message,
                     String threadName, long threadId, int level)
    {
        // Written as "prefix:tag", then the module followed by the revision when there is one,
        // then "thread: text".
        _writer.postEvent(prefix + ':' + tag, revision == null ? module : module + ' ' + revision,
                          threadName + ": " + text(message), level);
    }

    private static String text(Object message)
    {
        // A single object is one piece; null prints as "null" through String.valueOf.
        if (!(message instanceof Object[])) return piece(message);
        StringBuilder sb = new StringBuilder();
        // Pieces are joined with no separator, so callers put in their own spaces.
        for (Object o : (Object[]) message) sb.append(piece(o));
        return sb.toString();
    }

    private static String piece(Object o)
    {
        return (o instanceof Throwable) ? ExceptionConverter.exceptionToStackTrace((Throwable) o) : String.valueOf(o);
    }

    private void post(int level, String module, CvsInfo version, Object message)
    {
        // The record runs on the calling thread, so the line is written before the call returns.
        new ClassicLogRecord(this, System.currentTimeMillis(), LoggingPrefs.levelToPrefix(level), LoggingPrefs.levelToString(level),
                             module, version == null ? null : version.revisionString(), message, level).run();
    }

    private static void log(int level, CvsVersionInterface target, Object[] message)
    {
        // Tested first, so module() and version() are not called for a suppressed message.
        if (test(target, level))
        {
            String module = target.module();
            // A null module falls back to the class's simple name.
            INSTANCE.post(level, module == null ? target.getClass().getSimpleName() : module, target.version(), message);
        }
    }

    private static void log(int level, CvsInfo version, String module, Class<?> clazz, Object[] message)
    {
        // The test uses the class, so a module name given here only changes the label, not which
        // prefs entry decides.
        if (test(clazz, level)) INSTANCE.post(level, module == null ? clazz.getSimpleName() : module, version, message);
    }

    private static void classic(int level, String module, Object... message)
    {
        // Module names go through the String branch of testLog and are matched exactly.
        if (test(module, level)) INSTANCE.post(level, module, null, message);
    }

    // Classic API: a module name and a message.
    public static void exception(String module, Throwable t) { classic(LEVEL.ERR3, module, "EXCEPTION ", t); }
    public static void error(String module, String message) { classic(LEVEL.ERR3, module, message); }
    public static void status(String module, String message) { classic(LEVEL.NOTICE5, module, message); }
    public static void info(String module, String message) { classic(LEVEL.INFO6, module, message); }
    /**
     * The legacy number is mapped to a ZenraTor level before the module test.
     */
    public static void debug(String module, String message, int legacyLevel) { classic(Level.legacyLevelValue(legacyLevel).value(), module, message); }
    public static void debug(String module, Throwable t, int legacyLevel) { classic(Level.legacyLevelValue(legacyLevel).value(), module, "EXCEPTION ", t); }

    // Per level: the message pieces are written back to back, a Throwable as its stack trace.
    public static void emerg(CvsVersionInterface target, Object... message) { log(LEVEL.EMERG0, target, message); }

    public static void alert(CvsVersionInterface target, Object... message) { log(LEVEL.ALERT1, target, message); }
    public static void alert(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.ALERT1, version, null, clazz, message); }

    public static void crit(CvsVersionInterface target, Object... message) { log(LEVEL.CRIT2, target, message); }
    public static void crit(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.CRIT2, version, null, clazz, message); }
    public static void crit(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.CRIT2, version, module, clazz, message); }
    /**
     * The _N_ methods forward to the named method of the same level; N is the level in hex, A to E
     * for 10 to 14.
     */
    public static void _2_crit(CvsVersionInterface target, Object... message) { crit(target, message); }

    public static void err(CvsVersionInterface target, Object... message) { log(LEVEL.ERR3, target, message); }
    public static void err(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.ERR3, version, null, clazz, message); }
    public static void err(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.ERR3, version, module, clazz, message); }
    public static void _3_err(CvsVersionInterface target, Object... message) { err(target, message); }

    public static void warning(CvsVersionInterface target, Object... message) { log(LEVEL.WARNING4, target, message); }
    public static void warning(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.WARNING4, version, null, clazz, message); }
    public static void warning(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.WARNING4, version, module, clazz, message); }
    public static void _4_warning(CvsVersionInterface target, Object... message) { warning(target, message); }

    public static void notice(CvsVersionInterface target, Object... message) { log(LEVEL.NOTICE5, target, message); }
    public static void notice(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.NOTICE5, version, null, clazz, message); }
    public static void notice(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.NOTICE5, version, module, clazz, message); }
    public static void _5_notice(CvsVersionInterface target, Object... message) { notice(target, message); }

    public static void info(CvsVersionInterface target, Object... message) { log(LEVEL.INFO6, target, message); }
    public static void info(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.INFO6, version, null, clazz, message); }
    public static void info(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.INFO6, version, module, clazz, message); }
    public static void _6_info(CvsVersionInterface target, Object... message) { info(target, message); }

    public static void debug(CvsVersionInterface target, Object... message) { log(LEVEL.DEBUG7, target, message); }
    public static void debug(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.DEBUG7, version, null, clazz, message); }
    public static void debug(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.DEBUG7, version, module, clazz, message); }
    public static void _7_debug(CvsVersionInterface target, Object... message) { debug(target, message); }

    public static void mode_debug(CvsVersionInterface target, Object... message) { log(LEVEL.MODE8, target, message); }
    public static void mode_debug(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.MODE8, version, null, clazz, message); }
    public static void _8_mode_debug(CvsVersionInterface target, Object... message) { mode_debug(target, message); }

    public static void task_debug(CvsVersionInterface target, Object... message) { log(LEVEL.TASK9, target, message); }
    public static void task_debug(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.TASK9, version, null, clazz, message); }
    public static void _9_task_debug(CvsVersionInterface target, Object... message) { task_debug(target, message); }

    public static void message_debug(CvsVersionInterface target, Object... message) { log(LEVEL.MESSAGE10, target, message); }
    public static void message_debug(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.MESSAGE10, version, module, clazz, message); }
    public static void _A_message_debug(CvsVersionInterface target, Object... message) { message_debug(target, message); }

    public static void event_debug(CvsVersionInterface target, Object... message) { log(LEVEL.EVENT11, target, message); }
    public static void event_debug(CvsInfo version, Class<?> clazz, Object... message) { log(LEVEL.EVENT11, version, null, clazz, message); }
    public static void _B_event_debug(CvsVersionInterface target, Object... message) { event_debug(target, message); }

    public static void method_debug(CvsVersionInterface target, Object... message) { log(LEVEL.METHOD12, target, message); }
    public static void method_debug(CvsInfo version, String module, Class<?> clazz, Object... message) { log(LEVEL.METHOD12, version, module, clazz, message); }
    public static void _C_method_debug(CvsVersionInterface target, Object... message) { method_debug(target, message); }

    public static void return_debug(CvsVersionInterface target, Object... message) { log(LEVEL.RETURN13, target, message); }
    public static void _D_return_debug(CvsVersionInterface target, Object... message) { return_debug(target, message); }

    public static void branch_debug(CvsVersionInterface target, Object... message) { log(LEVEL.BRANCH14, target, message); }
    public static void _E_branch_debug(CvsVersionInterface target, Object... message) { branch_debug(target, message); }
}

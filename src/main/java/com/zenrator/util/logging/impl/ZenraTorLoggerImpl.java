package com.zenrator.util.logging.impl;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.ClassicLogger;
import com.zenrator.util.logging.Level;
import com.zenrator.util.logging.MessageFormatLogger;
import com.zenrator.util.logging.SimpleLogger;
import com.zenrator.util.logging.ZenraTorLogger;

import java.util.Observable;
import java.util.Observer;

/**
 * Logger that filters by a level refreshed from preferences and writes through a
 * LogFormatFilterImpl; it observes the preferences so level changes apply without rebuilding the
 * logger.
 */
public class ZenraTorLoggerImpl implements ZenraTorLogger, ZenraTorLoggerAdapter, ZenraTorLoggerOutput, Observer
{
	
    private Level _level;
    private String _staticTag;
    private CvsVersionInterface _target;
    private Class<?> _targetClass;
    private LogFormatFilterImpl _log;
    
    /**
     * This class is currently not operational; constructing it always fails.
     */
    public ZenraTorLoggerImpl(Class<?> targetClass, CvsVersionInterface fullTarget, String cvsString, CvsInfo cvsInfo, String staticTag, LogFormatFilterImpl log)
    {
    	// Every field stays unset because this throws first, so no instance of this class can be
    	// created and the other instance methods cannot run.
    	throw new UnsupportedOperationException(ZenraTorLoggerImpl.class + " class is currently not operational");
    }
    
    public void dispose()
    {
        // Undoes the observer registration on the shared preferences so they stop holding this
        // logger and stop sending it updates.
        _log.getPrefs().removeObserver(this);
    }

    
    /**
     * Method chooses the target class to be associated with this logger.
     * If the cvs target is non-null then then it is used, otherwise the
     * explicit target class is used.
     * @param targetClass The target class contained in a singular parameter.
     * @param fullTarget The full target parameter.
     * @return The target class to be associated with this logger.
     */
    public static Class<?> chooseTargetClass(Class<?> targetClass, CvsVersionInterface fullTarget)
    {
        // A full target takes priority, so its runtime class wins over the class passed
        // explicitly.
        if (fullTarget != null)
        {
            return fullTarget.getClass();
        }
        return targetClass;
    }

    /**
     * This function guesses the static tag to use when the value
     * is not explicit.  It uses the strongest guesses first and falls
     * back to weaker guesses: the CvsInfo object, then the explicit
     * static tag, then the class name.
     * @param targetClass The target class contained in a singular parameter.
     * @param fullTarget The full target parameter.
     * @param staticTag Explicit use of the static tag supplied.
     * @return The chosen static tag.
     */
    private static String chooseStaticTag(Class<?> targetClass, CvsVersionInterface fullTarget, CvsInfo cvsInfo, String staticTag)
    {
        // Can we extract the tag from the CvsInfo object?
        String name = tagFromCvsInfo(cvsInfo);

        // Can we use the static tag?
        if(name == null)
        {
            // Reached only when the CvsInfo gives no filename; a null static tag falls through to
            // the class name.
            name = staticTag;
        }

        // Can we use the class to deduce the name?
        if(name == null)
        {
            // Last resort; this needs a non-null class, as tagFromClass dereferences it.
            name = tagFromClass(targetClass);
        }

        return name;
    }
    
    
    /**
     * This function chooses the CvsInfo to use when the value
     * is not explicit.  
     * @param cvsInfo Strongest guess
     * @param fullTarget
     * @param cvsString Weakest guess
     * @return Returns a non-cloned cvsInfo with the best guess.
     */
    private static CvsInfo chooseCvsInfo(CvsInfo cvsInfo, CvsVersionInterface fullTarget, String cvsString)
    {
        // Order is strongest guess first: explicit info, then the target's own version, then a
        // parsed string; null when all three are missing.
        if (cvsInfo != null)
        {
            return cvsInfo;
        }
        if (fullTarget!=null)
        {
            return fullTarget.version();
        }
        if (cvsString != null)
        {
            return new CvsInfo(cvsString);
        }
        return null;
    }

    /**
     * Method extracts the final tag from the package name.  For example
     * if the class is in <code>com.zenrator.test</code> and is
     * called ExampleClass, the tag will be <code>ExampleClass.</code>.
     * @param cls The class to extract from
     * @return The extracted tag
     */
    private static String tagFromClass(Class<?> cls)
    {
        // Needs a class with a package; the extra 1 skips the dot, so
        // "com.zenrator.test.ExampleClass" gives "ExampleClass", and a nested class keeps its
        // "Outer$Inner" form.
        String pkg = cls.getPackage().getName();
        String name = cls.getName();
        name = name.substring(pkg.length() + 1);
        return name;
    }


    /**
     * Method extracts the tag from the cvsInfo object handed in.
     * The tag contains the filename, a space and then revision
     * information.
     * @param cvs The source of the tag.
     * @return Cvs tag to use
     */
    private static String tagFromCvsInfo(CvsInfo cvs)
    {
        // The argument must be non-null; a null CvsInfo throws here rather than returning null.
        String fname = cvs.getFilename();
        if(fname == null) return null;
        int i = fname.lastIndexOf('.');
        // Index 0 is excluded so a name such as ".cvsignore" keeps its leading dot; "Foo.java"
        // becomes "Foo".
        if(i > 0)
        {
            fname = fname.substring(0, i);
        }
        // Result has the form "Foo 1.2", the file stem, a space, then the revision string.
        return fname + ' ' + cvs.revisionString();
    }


	public boolean hasGuard()
	{
		return false;
	}

	/**
	 * The numbered entry points forward to the Object overloads, so each one logs at the level
	 * named in its suffix.
	 */
	public void _0_emerg(Object _targetMsg, Object ... _targetArgs) {
		emerg(_targetMsg, _targetArgs);		
	}

	public void _1_alert(Object _targetMsg, Object ... _targetArgs) {
		alert(_targetMsg, _targetArgs);		
	}

	public void _2_crit(Object _targetMsg, Object ... _targetArgs) {
		crit(_targetMsg, _targetArgs);		
	}
	
	public void _3_err(Object _targetMsg, Object ... _targetArgs) {
		err(_targetMsg, _targetArgs);		
	}
	
	public void _4_warning(Object _targetMsg, Object ... _targetArgs) {
		warning(_targetMsg, _targetArgs);		
	}
	
	public void _5_notice(Object _targetMsg, Object ... _targetArgs) {
		notice(_targetMsg, _targetArgs);		
	}
	
	public void _6_info(Object _targetMsg, Object ... _targetArgs) {
		info(_targetMsg, _targetArgs);		
	}
	
	public void _7_debug(Object _targetMsg, Object ... _targetArgs) {
		debug(_targetMsg, _targetArgs);		
	}
	
public void _8_mode_debug(Object _targetMsg, Object ... _targetArgs) {
		mode_debug(_targetMsg, _targetArgs);		
	}
	
	public void _9_task_debug(Object _targetMsg, Object ... _targetArgs) {
		task_debug(_targetMsg, _targetArgs);		
	}
	
	public void _A_message_debug(Object _targetMsg, Object ... _targetArgs) {
		message_debug(_targetMsg, _targetArgs);		
	}
	
	public void _B_event_debug(Object _targetMsg, Object ... _targetArgs) {
		event_debug(_targetMsg, _targetArgs);		
	}
	
	public void _C_method_debug(Object _targetMsg, Object ... _targetArgs) {
		method_debug(_targetMsg, _targetArgs);		
	}
	
	public void _D_return_debug(Object _targetMsg, Object ... _targetArgs) {
		return_debug(_targetMsg, _targetArgs);		
	}

	public void _E_branch_debug(Object _targetMsg, Object ... _targetArgs) {
		branch_debug(_targetMsg, _targetArgs);		
	}
    
    public Object getTarget()
    {
        return _target;
    }

    public String getName()
    {
        // The target's module name wins when present; otherwise the static tag is used, which may
        // itself be null.
        final String name = (_target == null) ? null : _target.module();

        return (name == null) ? _staticTag : name;
    }

    public int getOutputLevel()
    {
        return _level.legacyValue();
    }

	public boolean isInfoEnabled() {
		return test(Level.INFO_HIGH);
	}

    /**
     * The level argument is ignored; this gives the same answer as isDebugEnabled().
     */
    public boolean isDebugEnabled(int level) {
        return test(Level.DEBUG_HIGH);
    }

    //Legacy
    public void exception(Throwable e)
    {
        // The label goes in as the message and the throwable as the only format argument.
        log(Level.ERR, (Object) "EXCEPTION ", e);
    }
    public void error(String s)
    {
        log(Level.ERR, (Object) s);
    }
    public void status(String s)
    {
        log(Level.STATUS, (Object) s);
    }
	public void info(String s) 
	{
        log(Level.INFO, (Object) s);
    }
	public void debug(String s, int level) {
		// Maps the old integer debug level onto the newer Level scale before filtering.
		log(Level.legacyLevelValue(level), (Object) s);
        
    }
	public void debug(Throwable e, int level)
	{
        log(Level.legacyLevelValue(level), (Object) "EXCEPTION ", e);
    }

    public SimpleLogger simple()
    {
        return this;
    }

    public MessageFormatLogger format() 
    {
        return this;
    }

    public ClassicLogger classic()
    {
        return this;
    }

    public Level level()
    {
        return _level;
    }

    public boolean test(Level level)
    {
        // Higher values are more verbose: a message passes when the current level is at least as
        // large as the message level.
        return _level.value() >= level.value();
    }

    public void log(Level level, String pattern, Object ... arguments)
    {
        if (test(level))
        {
            // The name is computed only after the level test passes, so filtered calls avoid that
            // lookup.
            _log.log(level, getName(), pattern, arguments);
        }
    }

    public boolean isErrorEnabled()
    {
        return test(Level.ERROR_HIGH);
    }

    public boolean isWarningEnabled() {
        return test(Level.WARNING_HIGH);
    }

    public boolean isDebugEnabled() {
        return test(Level.DEBUG_HIGH);
    }

    public boolean isTraceEnabled() {
        return test(Level.TRACE_HIGH);
    }

    public void emerg(String pattern, Object ... arguments) {
        log(Level.EMERG, pattern, arguments);
    }

    public void alert(String pattern, Object ... arguments) {
        log(Level.ALERT, pattern, arguments);
    }

    public void crit(String pattern, Object ... arguments) {
        log(Level.CRIT, pattern, arguments);
    }

    public void err(String pattern, Object ... arguments) {
        log(Level.ERR, pattern, arguments);
    }

    public void warning(String pattern, Object ... arguments) {
        log(Level.WARNING, pattern, arguments);
    }

    public void notice(String pattern, Object ... arguments) {
        log(Level.NOTICE, pattern, arguments);
    }

    public void info(String pattern, Object ... arguments) {
        log(Level.INFO, pattern, arguments);
    }

    public void debug(String pattern, Object ... arguments)
    {
        log(Level.DEBUG, pattern, arguments);
    }

    public void mode_debug(String pattern, Object ... arguments)
    {
        log(Level.MODE_DEBUG, pattern, arguments);
    }

    public void task_debug(String pattern, Object ... arguments)
    {
        log(Level.TASK_DEBUG, pattern, arguments);
    }

    public void message_debug(String pattern, Object ... arguments) 
    {
        log(Level.MESSAGE_DEBUG, pattern, arguments);
    }

    public void event_debug(String pattern, Object ... arguments)
    {
        log(Level.EVENT_DEBUG, pattern, arguments);
    }

    public void method_debug(String pattern, Object ... arguments)
    {
        log(Level.METHOD_DEBUG, pattern, arguments);
    }

    public void return_debug(String pattern, Object ... arguments)
    {
        log(Level.RETURN_DEBUG, pattern, arguments);
    }

    public void branch_debug(String pattern, Object ... arguments)
    {
        log(Level.BRANCH_DEBUG, pattern, arguments);
    }

    public void log(Level level, Object message, Object ... arguments)
    {
        if (test(level))
        {
            _log.log(level, getName(), message, arguments);
        }
    }

    public void emerg(Object message, Object ... arguments) {
        log(Level.EMERG, message, arguments);
    }
    public void alert(Object message, Object ... arguments) {
        log(Level.ALERT, message, arguments);
    }
    public void crit(Object message, Object ... arguments) {
        log(Level.CRIT, message, arguments);
    }
    public void err(Object message, Object ... arguments) {
        log(Level.ERR, message, arguments);
    }

    public void warning(Object message, Object ... arguments) {
        log(Level.WARNING, message, arguments);
    }

    public void notice(Object message, Object ... arguments) {
        log(Level.NOTICE, message, arguments);
    }

    public void info(Object message, Object ... arguments) {
        log(Level.INFO, message, arguments);
    }

    public void debug(Object message, Object ... arguments)
    {
        log(Level.DEBUG, message, arguments);
    }
    public void mode_debug(Object message, Object ... arguments)
    {
        log(Level.MODE_DEBUG, message, arguments);
    }
    public void task_debug(Object message, Object ... arguments)
    {
        log(Level.TASK_DEBUG, message, arguments);
    }
    public void message_debug(Object message, Object ... arguments) 
    {
        log(Level.MESSAGE_DEBUG, message, arguments);
    }
    public void event_debug(Object message, Object ... arguments)
    {
        log(Level.EVENT_DEBUG, message, arguments);
    }
    public void method_debug(Object message, Object ... arguments)
    {
        log(Level.METHOD_DEBUG, message, arguments);
    }
    public void return_debug(Object message, Object ... arguments)
    {
        log(Level.RETURN_DEBUG, message, arguments);
    }
    public void branch_debug(Object message, Object ... arguments)
    {
        log(Level.BRANCH_DEBUG, message, arguments);
    }

    public ZenraTorLogger asZenraTorLogger()
    {
        return this;
    }

    public ZenraTorLogger setZenraTorLogger(ZenraTorLogger log) throws UnsupportedOperationException
    {
        // The output of this logger is always itself and cannot be redirected.
        throw new UnsupportedOperationException(ZenraTorLoggerImpl.class + " is unmodifiable");
    }

    public ZenraTorLogger getOutputZenraTorLogger()
    {
        return this;
    }

    public boolean isZenraTorLogger()
    {
        return true;
    }

    public void update(Observable o, Object arg)
    {
        // Rereads this class's level on each preferences notification; the argument and the
        // Observable are not used.
        _level = Level.levelValue(_log.getPrefs().get(_targetClass));
    }
}

/*
 * Holds the arguments of one log call together with the identity of the thread that made it. A
 * later run, possibly on another thread, hands all of them unchanged to the logger's blockingLog.
 */
package com.zenrator.util.logging;

/**
 * Copy of a log call, including the calling thread's name and id, that performs the
 * blocking log when run later.
 */
public class ClassicLogRecord implements Runnable {

    private final Log _logger;
    private final long _date;
    private final String _prefix;
    private final String _tag;
    private final String _module;
    private final String _revision;
    private final Object _message;
    private final String _threadName;
    private final long _threadId;
    private final int _level;

    public ClassicLogRecord(Log logger, long date, String prefix, String tag, String module, String revision, Object message, int level) {
        _logger = logger;
        _date = date;
        _prefix = prefix;
        _tag = tag;
        _module = module;
        _revision = revision;
        _message = message;
        // The thread is read here rather than in run, so the record must be built on the calling
        // thread for the name and id to be that caller's.
        Thread t = Thread.currentThread();
        _threadName = t.getName();
        _threadId = t.getId();
        _level = level;
    }

    public String getPrefix() { return _prefix; }
    public String getTag() { return _tag; }
    public String getModule() { return _module; }
    public Object getMessage() { return _message; }
    public Object getThreadName() { return _threadName; }
    /**
     * The long id is returned boxed as a Long behind the Object type.
     */
    public Object getThreadId() { return _threadId; }
    
    @Override
    public void run() {
        _logger.blockingLog(_date, _prefix, _tag, _module, _revision, _message, _threadName, _threadId, _level);
    }
    
}

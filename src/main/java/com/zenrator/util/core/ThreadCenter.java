/*
 * Process-wide thread group that also serves as a thread factory and an executor. Its single
 * instance is built during class initialization and installed as the default uncaught-exception
 * handler, so uncaught failures of threads without their own handler are logged at critical level.
 * Tasks passed to execute run on a cached pool whose threads belong to this group and are named
 * ThreadCenterExec-1, ThreadCenterExec-2 and so on.
 */
package com.zenrator.util.core;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadCenter
    extends ThreadGroup
    implements ThreadFactory, Executor, CvsVersionInterface
    {

    /** The version */
    public static final CvsInfo VERSION = new CvsInfo("$Id: ThreadCenter.java 23860 2011-03-11 01:21:32Z jdoe $");

    /** Inherited from CvsVersionInterface */
    public CvsInfo version()
        {
        return VERSION;
        }

    /** Get the module name */
    public String module()
        {
        return null;
        }
    
    /**
     * Created when the class is initialized, so getInstance needs no locking.
     */
    private static ThreadCenter _instance = init();
    
    /**
     * Initialized after the ThreadGroup constructor has run, so the pool's factory can already
     * place its threads in this group.
     */
    private ExecutorService _exec = Executors.newCachedThreadPool(getThreadFactory("ThreadCenterExec"));

    private static ThreadCenter init()
        {
        ThreadCenter tc = new ThreadCenter();

        Thread.setDefaultUncaughtExceptionHandler(tc);

        return tc;
        }
    
    private ThreadCenter()
        {
        super("ThreadCenter");
        }
    
    public static ThreadCenter getInstance()
        {
        return _instance;
        }

    public void uncaughtException(Thread thread, Throwable throwable)
        {
        Log.crit(this, new Object[] { "Thread ", thread.getName(), " ", throwable });
        }
    
    public static ThreadFactory getThreadFactory()
    {
        return getInstance();
    } 

    public ThreadFactory getThreadFactory(final String name)
        {
        return new ThreadFactory()
            {
            // Each factory has its own counter starting at 1; newThread is synchronized so
            // concurrent callers get distinct numbers.
            private int i = 1;

            public synchronized Thread newThread(Runnable r)
                {
                return ThreadCenter.this.newThread(name + "-" + i++, r);
                }
            };
        }

    public Thread newThread(Runnable r)
        {
        // Threads made here join this group, so their uncaught exceptions reach uncaughtException
        // above unless they set their own handler.
        return new Thread(this, r);
        }

    public Thread newThread(String name, Runnable r)
        {
        return new Thread(this, r, name);
        }

    public void execute(Runnable command)
        {
        _exec.execute(command);
        }

    public ExecutorService executor()
        {
        return _exec;
        }
    }

/*
 * Static helpers that adapt between Runnable and Callable and supply ready-made placeholder tasks.
 * The two callable wrappers rename the running thread to a given name while the task runs. They
 * report any failure to that thread's uncaught-exception handler before rethrowing it, and restore
 * the original thread name in a finally block. The runnable wrapper goes the other way: it runs a
 * Callable and routes its exceptions to an optional ExceptionListener instead of throwing them.
 */
package com.zenrator.util.concurrent;

import java.beans.ExceptionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ZenraTorExecutors {

    /**
     * Private so the class is used only through its static members.
     */
    private ZenraTorExecutors()
        {}

    /**
     * Wraps r so a caller expecting a Callable gets the fixed result after r runs; name goes
     * through String.valueOf, so a null name makes the thread name "null".
     */
    public static final <V> Callable<V> callable(Runnable r, V result, Object name)
        {
        return new Callable<V>()
            {
            public V call()
                throws Exception
                {
                final Thread t = Thread.currentThread();
                String threadName = t.getName();

                try
                    {
                    // Anything that reads the thread's name while the task runs sees the task's
                    // name rather than the pool's.
                    t.setName(String.valueOf(name));
                    r.run();
                    return result;
                    }
                catch (Error e)
                    {
                    // The handler is told first and the error is then rethrown, so the failure is
                    // both reported and still seen by whoever called call().
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    throw e;
                    }
                catch (Exception e)
                    {
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    throw e;
                    }
                catch ( Throwable th)
                    {
                    // Catch-all just to be safe
                    t.getUncaughtExceptionHandler().uncaughtException(t, th);
                    // Reached only by a Throwable that is neither an Error nor an Exception;
                    // call() may throw only Exception, so it is wrapped in ExecutionException.
                    throw new ExecutionException(th);
                    }
                finally
                    {
                    // Runs on every exit path, so a pooled thread does not keep the task's name
                    // into its next task.
                    t.setName(threadName);
                    }
                }

            // Delegates so the wrapper prints as the task it wraps.
            public String toString()
                {
                return r.toString();
                }
            };
        }

    /**
     * Same naming and reporting as the Runnable form, but the result comes from c.call().
     */
    public static final <V> Callable<V> callable(Callable<V> c, Object name)
        {
        return new Callable<V>()
            {
            public V call()
                throws Exception
                {
                final Thread t = Thread.currentThread();
                String threadName = t.getName();

                try
                    {
                    t.setName(String.valueOf(name));
                    return c.call();
                    }
                catch (Error e)
                    {
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    throw e;
                    }
                catch (Exception e)
                    {
                    t.getUncaughtExceptionHandler().uncaughtException(t, e);
                    throw e;
                    }
                catch ( Throwable th)
                    {
                    // Catch-all just to be safe
                    t.getUncaughtExceptionHandler().uncaughtException(t, th);
                    throw new ExecutionException(th);
                    }
                finally
                    {
                    t.setName(threadName);
                    }
                }

            public String toString()
                {
                return c.toString();
                }
            };
        }

    /**
     * The call's return value is dropped; an Exception goes to x, or is discarded when x is null,
     * while an Error is not caught and propagates out of run().
     */
    public static final Runnable runnable(final Callable<?> c, final ExceptionListener x)
        {
        return new Runnable()
            {
            public void run()
                {
                try
                    {
                    c.call();
                    }
                catch (Exception e)
                    {
                    if (x != null)
                        x.exceptionThrown(e);
                    }
                }

            public String toString()
                {
                return c.toString();
                }
            };
        }

    /**
     * Placeholder future that reports itself periodic, done and cancelled; its run does nothing,
     * cancel returns true, and both get methods return null at once.
     */
    public static final RunnableScheduledFuture NOP_SCHEDULED_FUTURE = new RunnableScheduledFuture<Object>()
        {
        public boolean isPeriodic()
            {
            return true;
            }

        public void run()
            {
            }

        public boolean cancel(boolean mayInterruptIfRunning)
            {
            return true;
            }

        public Object get()
            throws InterruptedException, ExecutionException
            {
            return null;
            }

        public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException
            {
            return null;
            }

        public boolean isCancelled()
            {
            return true;
            }

        public boolean isDone()
            {
            return true;
            }

        public long getDelay(TimeUnit unit)
            {
            return 0L;
            }

        // Equal only to a Delayed whose delay is zero, and ordered before any other: a delay of 5
        // ns gives delta -5 and a result of -1.
        public int compareTo(Delayed o)
            {
            final long delta = -o.getDelay(TimeUnit.NANOSECONDS);

            if (delta == 0)
                return 0;
            else
                return -1;
            }

        public String toString()
            {
            return "NOP_SCHEDULED_FUTURE";
            }
        };

    /**
     * Task that returns null; TRUE_CALL below returns Boolean.TRUE instead.
     */
    public static final Callable NULL_CALL = new Callable()
        {
        public Object call()
            throws Exception
            {
            return null;
            }

        public String toString()
            {
            return "NULL_CALL";
            }
        };

    public static final Callable<Boolean> TRUE_CALL = new Callable<Boolean>()
        {
        public Boolean call()
            throws Exception
            {
            return Boolean.TRUE;
            }

        public String toString()
            {
            return "TRUE_CALL";
            }
        };
    }

/*
 * Runs a Callable once on an executor and shares its result among all callers. submit stores the
 * first Future it obtains, so later calls return the same one. On success, completed swaps in an
 * already-finished future holding the value. A failure goes to failed, which by default rethrows
 * it so the stored future fails; subclasses can override failed or call.
 */
package com.zenrator.util.core;

import com.zenrator.util.concurrent.CompletedFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class Initializer<V>
    implements Callable<V>
{
    private Future<V> _ref;

    private final Callable<V> _call;

    protected Initializer()
        {
        this((Future<V>) null, (Callable<V>) null);
        }

    public Initializer(Callable<V> call)
        {
        this((Future<V>) null, call);
        }

    protected Initializer(Future<V> future, Callable<V> call)
        {
        _ref = future;
        _call = call;
        }

    /**
     * Blocks until the value is ready; any failure, including interruption, surfaces as
     * IllegalStateException.
     */
    public V get(ExecutorService exec)
        {
        final Future<V> f = submit(exec);

        try
            {
            return f.get();
            }
        catch (Exception e)
            {
            throw new IllegalStateException(e);
            }
        }

    protected synchronized Future<V> getFuture()
        {
        return _ref;
        }

    public Future<V> submit(ExecutorService exec)
        {
        // The lock makes the check and the store of _ref one step, so two threads calling at once
        // submit only one task.
        synchronized (this)
            {
            final Future<V> f;

            if (_ref != null)
                f = _ref;
            else
                _ref = f = exec.submit(new Callable<V>()
                    {
                    public V call()
                        throws Exception
                        {
                        try
                            {
                            V module = Initializer.this.call();

                            completed(module);

                            return module;
                            }
                        catch (Exception e)
                            {
                            // The null return is reached only if an override of failed does not
                            // throw.
                            failed(e);

                            return null;
                            }
                        }
                    });

            return f;
            }
        }

    protected V completed(V module)
        {
        synchronized (this)
            {
            // From here on the held Future is already finished, so later calls to submit do no
            // executor work.
            _ref = new CompletedFuture<V>(module);
            }

        return module;
        }

    protected void failed(Exception e)
        throws Exception
        {
        throw e;
        }

    /**
     * Delegates to the callable given at construction; subclasses may override this instead.
     */
    public V call()
        throws Exception
        {
        return _call.call();
        }
}

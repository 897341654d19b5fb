/*
 * Initializer whose value is supplied from outside through set or setException rather than
 * computed. Because the starting Future is a SettableFuture, submit returns it without running a
 * task. get blocks until a value or an exception is set and wraps any failure in RuntimeException.
 */
package com.zenrator.util.core;

import com.zenrator.util.concurrent.SettableFuture;

public class SettableInitializer<V>
    extends Initializer<V>
{

    public SettableInitializer()
        {
        super(new SettableFuture<V>(), null);
        }

    public void set(V value)
        {
        SettableFuture<V> f = (SettableFuture<V>) getFuture();

        f.set(value);
        }

    public void setException(Throwable exception)
        {
        SettableFuture<V> f = (SettableFuture<V>) getFuture();

        f.setException(exception);
        }

    @Override
    public V call()
        throws Exception
        {
        // Not reached through submit, since a Future is already held from construction.
        throw new UnsupportedOperationException();
        }

    public V get()
        {
        SettableFuture<V> f = (SettableFuture<V>) getFuture();

        try
            {
            return f.get();
            }
        catch (Exception e)
            {
            throw new RuntimeException(e);
            }
        }
    }

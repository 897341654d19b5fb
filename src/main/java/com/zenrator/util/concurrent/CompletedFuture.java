package com.zenrator.util.concurrent;

/**
 * A Future that holds its value from the start.
 */
public class CompletedFuture<V> extends SettableFuture<V>
{
    /**
     * Set before the constructor returns, so no caller ever sees it unset.
     */
    public CompletedFuture(V value)
    {
        set(value);
    }
}

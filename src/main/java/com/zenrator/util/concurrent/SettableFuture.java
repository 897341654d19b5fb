package com.zenrator.util.concurrent;

import java.util.concurrent.FutureTask;

/**
 * This Future Task is meant to be filled asynchronously by calling set or setException.
 *
 * @param <V>
 */
public class SettableFuture<V> extends FutureTask<V> {
	
	public SettableFuture() {
		// NULL_CALL is passed only because FutureTask needs a callable; the value comes from set
		// or setException.
		super(ZenraTorExecutors.NULL_CALL);
	}

	@Override
	public void set(V value) {
		super.set(value);
	}
	
	@Override
	public void setException(Throwable exception) {
		super.setException(exception);
	}
	
}

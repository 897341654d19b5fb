package com.zenrator.util.concurrent;

import java.util.concurrent.Future;

/**
 * A Future whose value is supplied by offering it.
 */
public interface MessageFuture<V> extends Future<V> {

	/**
	 * Supplies a value; the return says whether it was accepted.
	 */
	public boolean offer(V value);

}

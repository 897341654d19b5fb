package com.zenrator.util.concurrent;

import java.util.concurrent.Future;

/**
 * This defines a class of Future that represent multiple results rather than
 * one result. The Future is finished once no more results can be offered.
 * 
 * Readers should "poll" the future (i.e., check for "done" then "get" with a
 * zero timeout).
 */
public interface CompositeFuture<V> extends Future<V> {

	/**
	 * True once no more results can be offered; isDone may already be true before that.
	 */
	public boolean isFinished();

}

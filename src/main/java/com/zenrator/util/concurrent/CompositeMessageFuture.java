package com.zenrator.util.concurrent;

/**
 * This defines a class of Future that represent multiple results rather than
 * one result. Values are offered until a final value or a failure is offered.
 * 
 * Readers should "poll" the future (i.e., check for "done" then "get" with a
 * zero timeout).
 */
public interface CompositeMessageFuture<V> extends MessageFuture<V>,
		CompositeFuture<V> {

	/**
	 * Offers the last value; after this offer, offer and offerFailed return false.
	 */
	public boolean offerFinished(V value);
	public boolean offerFailed(Object reason);
    /**
     * The identifier given at construction.
     */
    public long getID();
	
}

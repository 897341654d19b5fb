package com.zenrator.util.concurrent;

/**
 * Lets a future tell its owner that it has been canceled, so the owner can stop offering it
 * values.
 */
public interface CancelationHandler<V> {
	
	/**
	 * Called to notify the cancelation handler that a result is to be ignored.
	 */
	public abstract void cancel(V entry);
	
	/**
	 * Called to notify the cancelation handler that all outstanding items can be canceled. 
	 */
	public abstract void cancelAll();
	
	/**
	 * No Op singleton.
	 */
	public static final CancelationHandler NOP = new CancelationHandler<Object>() {

		@Override
		public void cancel(final Object entry) {
		}

		@Override
		public void cancelAll() {
		}
		
	};
}

/*
 * Holds a stream of values for one ID under its own monitor: each offer replaces or merges with
 * the unread value and wakes waiters, and a get returns that value and clears it. The stream ends
 * with a final value, a failure or a cancellation, which then stays readable on every later get.
 * Subclasses can react through hooks that run while the monitor is held.
 */
package com.zenrator.util.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This uses the low-level Java monitor pattern.
 */
public class MonitorCompositeMessageFuture<V> implements CompositeMessageFuture<V> {

	private static final long MILLIS_NANOS_FACTOR = TimeUnit.NANOSECONDS.convert(1,
			TimeUnit.MILLISECONDS);

	/**
	 * Sentinels stored in _data: CANCELED marks a cancellation and NULL an offered null, so a null
	 * _data can only mean that no value is waiting.
	 */
	private static final Object CANCELED = new Object();
	private static final Object NULL = new Object();
	public final long uid;

	public MonitorCompositeMessageFuture(long uid) {
        this.uid = uid;
    }
	 
    @Override
    public String toString() {
        return "UID=" + uid;
    }
    
	/**
	 * Holds nothing (null), a value, NULL, CANCELED or an ExceptionHolder; isDone and isCancelled
	 * read it without the lock, hence volatile.
	 */
	private volatile Object _data;

	private volatile boolean _finished;

	@Override
	public synchronized boolean offerFinished(V data) {
		if (_finished) {
			return false;
		}
		// A value not yet read is passed to onCombineData along with the new one; by default the
		// newer value wins.
		if (_data != null) {
			data = onCombineData((_data == NULL ) ? null : (V)_data, data);
		}
		_data = (data == null) ? NULL : data;
		_finished = true;
		onFinished(data);
		notifyAll();
		return true;
	}
	
	@Override
	public synchronized boolean offer(V data) {
		if (_finished) {
			return false;
		}
		if (_data != null) {
			data = onCombineData((_data == NULL ) ? null : (V)_data, data);
		}
		_data = (data == null) ? NULL : data;
		onOffer(data);
		notifyAll();
		return true;
	}

	@Override
	public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
		// Cancelling after the stream has ended has no effect; before that, it discards any unread
		// value.
		if (_finished) {
			return false;
		}
		_data = CANCELED;
		_finished = true;
		onCancel(mayInterruptIfRunning);
		notifyAll();
		return true;
	}

	@Override
	public synchronized boolean offerFailed(final Object reason) {
		if (_finished) {
			return false;
		}
		// A non-Throwable reason is wrapped in a RuntimeException whose message is its toString,
		// or null for a null reason, so get always raises an ExecutionException with some cause.
		if (reason instanceof Throwable) {
			_data = new ExceptionHolder((Throwable) reason);
		} else {
			_data = new ExceptionHolder(new RuntimeException(
					(reason == null) ? null : reason.toString()));
		}
		_finished = true;
		onFailed(reason);
		notifyAll();
		return true;
	}

	protected synchronized V innerGet() throws InterruptedException,
			ExecutionException {
		if (_data == CANCELED) {
			CancellationException ce  =  new CancellationException();
			ce  = onCancelAck(ce);
			throw ce;
		}
		if (_data instanceof ExceptionHolder) {
			ExecutionException ee = new ExecutionException(
					ExceptionHolder.get(_data));
			ee = onFailedAck(ee);
			throw ee;
		}

		V value;
		if (_data == NULL) {
			value = null;
		} else {
			value = (V) _data;
		}

		// reset the state
		if (!_finished) {
			_data = null;
		}

		return value;
	}

	@Override
	public synchronized V get() throws InterruptedException, ExecutionException {
		// Looped so that a spurious or unrelated notifyAll does not end the wait early.
		while (!isDone()) {
			wait();
		}
		return innerGet();
	}

	@Override
	public synchronized V get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {

		long waitNanos = TimeUnit.NANOSECONDS.convert(timeout, unit);
		long endNanos = System.nanoTime() + waitNanos;

		while (!isDone() && (waitNanos > 0)) {

			// recalculate
			waitNanos = endNanos - System.nanoTime();
			if (waitNanos <= 0) {
				break;
			}

			// convert to Object.wait units
			long waitMillis = waitNanos / MILLIS_NANOS_FACTOR;
			// With one millisecond being 1,000,000 ns, 2,500,000 ns left gives wait(2, 500000);
			// the loop recomputes the time left after each wake-up.
			long waitRemainder = waitNanos % MILLIS_NANOS_FACTOR;
			wait(waitMillis, (int) waitRemainder);
		}

		// Throws only when no value is available once the wait has ended.
		if (!isDone()) {
			throw new TimeoutException();
		}
		return innerGet();
	}

	@Override
	public boolean isCancelled() {
		return _data == CANCELED;
	}

	@Override
	public boolean isDone() {
		return _data != null;
	}

	protected synchronized void onFinished(V data) {
		// hook for subclasses
	}
	
	protected synchronized void onOffer(V data) {
		// hook for subclasses
	}

	protected synchronized void onCancel(boolean mayInterruptIfRunning) {
		// hook for subclasses
	}

	protected synchronized void onFailed(Object reason) {
		// hook for subclasses
	}

	protected ExecutionException onFailedAck(ExecutionException ee) {
		return ee;
	}
	
	protected CancellationException onCancelAck(CancellationException ce) {
		return ce;
	}
	
	protected static class ExceptionHolder {

		public final Throwable t;

		public ExceptionHolder(Throwable t) {
			this.t = t;
		}

		public static Throwable get(Object data) {
			return ((ExceptionHolder) data).t;
		}
	}

	@Override
	public boolean isFinished() {
		return _finished;
	}
	
	protected V onCombineData(V oldValue, V newValue) {
		return newValue;
	}

	@Override
	public long getID() {
		return uid;
	}

}

/*
 * A one-shot future fed through a blocking queue: offer puts a value into the queue, with null
 * turned into a sentinel. The first get takes that value and caches it in _result, and every later
 * get returns the cached value. cancel tells the handler, interrupts a getter blocked on the queue
 * and marks the future cancelled. A successful get also adds the future to an optional completion
 * queue.
 */
package com.zenrator.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QueueTakeFuture<V> implements MessageFuture<V> {

	private static final Object CANCELED = new Object();
	
	private static final Object NULL = new Object();
	
	private final CancelationHandler<? super QueueTakeFuture<V>> _canceler;
	
	private volatile V _result;
	
	private Thread _t;
	
	/**
	 * Serializes getters so that only one thread takes from the queue; the object's own monitor
	 * guards _result and _t.
	 */
	private final Object _getLock = new Object();
	
	private final BlockingQueue<V> _q;
	
	private final BlockingQueue<Future<V>> _completionQueue;
	
	public QueueTakeFuture() {
		// A queue of capacity 1 accepts one value; a further offer returns false until that value
		// has been taken.
		this(new LinkedBlockingQueue<V>(1), CancelationHandler.NOP, null);
	}
	
	public QueueTakeFuture(final CancelationHandler<? super QueueTakeFuture<V>> canceler, final BlockingQueue<Future<V>> completionQueue) {
		this(new LinkedBlockingQueue<V>(1), canceler, completionQueue);
	}
		
	public QueueTakeFuture(final BlockingQueue<V> q, final CancelationHandler<? super QueueTakeFuture<V>> canceler, final BlockingQueue<Future<V>> completionQueue) {
		super();
		_q = q;
		_result = null;
		_t = null;
		_canceler = canceler;
		_completionQueue = completionQueue;
	}
	
	@Override
	public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
		// The handler is called on every cancel, even when the future already holds a result.
		_canceler.cancel(this);
		Object o = _result;
		if (o != null) {
			// Already settled: returns true only if that was a cancellation, and false for a
			// received value.
			return o == CANCELED;
		}
		Thread t = _t;
		if (t != null) {
			t.interrupt();
		}
		_result = (V)CANCELED;
		return true;
	}

	public V getNull() {
		return (V)NULL;
	}
	
	@Override
	public boolean offer(V data) {
		if (data == null) {
			data = (V) NULL;
		} 
		return _q.offer(data);
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		synchronized (_getLock) {
			V o;
			synchronized (this) {
				o = _result;
				
				if (o == CANCELED) {
					throw new CancellationException();
				}
				if (o != null) {
					return (o == NULL) ? null : o;
				}
				// Recorded so that cancel can interrupt this thread while it blocks in take.
				_t = Thread.currentThread();
			}
			try {
				o = _q.take();
				if (o == null) { 
					o = (V)NULL;
				}
				synchronized (this) {
					// A cancel that arrived while taking wins over the value just taken.
					if (_result == CANCELED) {
						throw new CancellationException();
					}
					_result = o;
				}
				if (_completionQueue != null) {
					_completionQueue.add(this);
				}
				return (o == NULL) ? null : o;
			} finally {
				synchronized (this) {
					_t = null;
				}
			}
		}
	}

	@Override
	public V get(long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		synchronized (_getLock) {
			return timedGet(timeout, unit);
		}
	}

	private synchronized V timedGet(long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {

		V o = _result;
		if (o == CANCELED) {
			throw new CancellationException();
		}
		if (o != null) {
			return (o == NULL) ? null : o;
		}

		try {
			_t = Thread.currentThread();
		
			// poll the queue in time slices instead of blocking on it
			long millis = TimeUnit.MILLISECONDS.convert( timeout, unit );
			// Slices are a tenth of the timeout, clamped to 1 to 1000 ms: 5000 ms gives ten 500 ms
			// slices, and 20000 ms gives 1000 ms slices.
			long timeslice = Math.max( millis / 10, 1L );
			timeslice = Math.min( timeslice, 1000L );
			
			for ( long i=0; i<millis && (o==null); i+=timeslice ) {
				o = _q.poll();
				if (o == null) {
					// wait releases the monitor, so cancel can run and interrupt this thread in
					// the meantime.
					wait(timeslice);	// TODO: we could make use of the remainder
				}
			}

			if (o == null) {
				throw new TimeoutException();
			}
			_result = o;
			if (_completionQueue != null) {
				_completionQueue.add(this);
			}
			return (o == NULL) ? null : o;
		} finally {
			_t = null;
		}		
	}

	@Override
	public boolean isCancelled() {
		return _result == CANCELED;
	}

	@Override
	public boolean isDone() {
		// A value sitting in the queue but not yet taken by get does not count as done.
		return _result != null;
	}

}

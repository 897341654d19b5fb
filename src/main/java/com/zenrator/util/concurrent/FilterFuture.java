package com.zenrator.util.concurrent;

import com.zenrator.util.Factory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class takes one future as input and produces a future whose result is
 * the input future's result passed through a filter.
 * 
 * @param <IN> the result type of the wrapped future
 * @param <OUT> the result type after filtering
 */
public class FilterFuture<IN, OUT> implements Future<OUT> {

	private final Future<? extends IN> _in;
	private final Factory<OUT, IN> _resultFilter;

	public FilterFuture(final Future<? extends IN> in,
			final Factory<OUT, IN> resultFilter) {
		super();
		_in = in;
		_resultFilter = resultFilter;
	}

	/**
	 * Factory.PASS is used as the filter, so the result passes through unchanged.
	 */
	public static <T> FilterFuture<T,T> wrap(final Future<T> in) {
		return wrap(in, Factory.PASS);
	}
	
	public static <T,U> FilterFuture<T,U> wrap(final Future<? extends T> in, final Factory<U,T> filter) {
		return new FilterFuture<T, U>(in, filter);
	}
	
	/**
	 * Runs the action each time get returns a value, then passes the value through; it does not
	 * run on timeout or failure.
	 */
	public static <T> FilterFuture<T,T> wrap(final Future<T> in, final Runnable run) {
		return wrap(in, new Factory<T,T>() {

			@Override
			public T get(final T param)
					throws IllegalArgumentException {
				run.run();
				return param;
			}
			
		});
	}
	
	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return _in.cancel(mayInterruptIfRunning);
	}

	@Override
	public OUT get() throws InterruptedException, ExecutionException {
		// Blocks on the wrapped future, then filters; a filter exception propagates from get.
		return _resultFilter.get( _in.get() );
	}

	@Override
	public OUT get(final long timeout, final TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return _resultFilter.get(_in.get(timeout, unit));
	}

	/**
	 * Cancel and status are taken straight from the wrapped future; the filter has no effect on
	 * them.
	 */
	@Override
	public boolean isCancelled() {
		return _in.isCancelled();
	}

	@Override
	public boolean isDone() {
		return _in.isDone();
	}

	
}

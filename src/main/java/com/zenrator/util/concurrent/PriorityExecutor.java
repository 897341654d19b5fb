/*
 * Runs Callables in priority order and hands their futures back in completion order. submit wraps
 * each Callable in a PriorityTask and records it as pending. Until launchTasks is called, tasks
 * collect in a priority queue; launchTasks then releases them to the executor, whose own queue
 * also orders by priority when it is built here. Each finished or cancelled task puts itself on
 * the completion queue, where take and poll pick it up and drop it from pending, and reset cancels
 * everything and returns to the collecting state.
 */
package com.zenrator.util.concurrent;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is an Executor like ExecutorCompletionService, but with tasks executed
 * in priority order if multiple tasks are submitted.
 * 
 * @param <V>
 */
public class PriorityExecutor<V> implements Executor, CvsVersionInterface {
    public final static CvsInfo VERSION = new CvsInfo("$Id: PriorityExecutor.java 24382 2011-06-28 23:50:33Z devuser $");
    
    @Override
    public CvsInfo version() {
        return VERSION;
    }
    
    @Override
    public String module() {
        return "PriorityExecutor";
    }
	/**
	 * Switched on by launchTasks and off by reset; while it is off, submitted tasks wait in
	 * prelaunchTasks.
	 */
	private AtomicBoolean tasksLaunched = new AtomicBoolean();
	private final BlockingQueue<RunnableFuture<?>> prelaunchTasks = new PriorityBlockingQueue<RunnableFuture<?>>();
	/**
	 * Tasks submitted but not yet returned by take or poll; take relies on this set to know
	 * whether anything can still complete.
	 */
	private final Set<RunnableFuture<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<RunnableFuture<?>, Boolean>());
	private final BlockingQueue<Future<V>> completionQueue = new LinkedBlockingQueue<Future<V>>();
	private final Executor executor;

	private PrioritySortDirection prioritySortDirection = PrioritySortDirection.HIGH_TO_LOW;
	
	public PriorityExecutor(final int maximumPoolSize) {
		// Core and maximum size are equal, so the pool keeps a fixed number of threads, and the
		// PriorityBlockingQueue makes waiting tasks start in PriorityTask.compareTo order.
		executor = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize,
				0L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>() );
	}

	public PriorityExecutor(final int maximumPoolSize,
			final ThreadFactory threadFactory) {
		executor = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize,
				0L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), threadFactory);
	}

	public PriorityExecutor(final int maximumPoolSize,
			final RejectedExecutionHandler handler) {
		executor = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize,
				0L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), handler);
	}

	public PriorityExecutor(final int maximumPoolSize,
			final ThreadFactory threadFactory,
			final RejectedExecutionHandler handler) {
		executor = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize,
				0L, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), threadFactory, handler);
	}

	public PriorityExecutor(final Executor executor) {
		this.executor = executor;
	}

	public Future<V> submit(final Runnable task) {
		throw new UnsupportedOperationException();
	}

	public <T> Future<T> submit(Runnable task, T result) {
		throw new UnsupportedOperationException();
	}
	
	public <T> Future<T> submit(final Callable<T> task) {
		if (task == null) {
			throw new NullPointerException();
		}
		RunnableFuture<T> ftask = newTaskFor(task);
		// Added before the task can run, so a take issued right after submit already sees it as
		// pending.
		pending.add(ftask);
		if (tasksLaunched.get()) {
			execute(ftask);
		} else {
			prelaunchTasks.add(ftask);
			// launchTasks may have drained the queue meanwhile; whoever removes the task runs it.
			if (tasksLaunched.get() && prelaunchTasks.remove(ftask)) {
				execute(ftask);
			}
		}
		return ftask;
	}

	public void launchTasks() {
		tasksLaunched.set(true);
		
		while (true) {
			RunnableFuture<?> ftask = prelaunchTasks.poll();
			if (ftask == null) {
				return;
			}
			execute(ftask);
		}

	}
	
	public Future<V> take() throws InterruptedException {

		// Blocks until some task finishes; with nothing pending it returns null at once instead of
		// waiting.
		if (pending.size() > 0) {
			Future<V> future = completionQueue.take();
			// The completion queue holds the same PriorityTask object that was added to pending,
			// so this removal matches it.
			pending.remove(future);
			return future;
		}

		// nothing pending, so nothing will ever complete
		return null;
	}

	 public Future<V> poll() {
		 Future<V> future = completionQueue.poll(); 
		 if (future != null) {
			 pending.remove(future);
		 }
		 return future;
	 }
	 
	 public Future<V> poll(long timeout, TimeUnit unit) throws InterruptedException {
		 throw new UnsupportedOperationException();
	 }
	 
	 void cancelAll() {
		 for (RunnableFuture<?> future : pending ) {
			 // Cancelling a FutureTask runs its done hook, so each cancelled task is also put on
			 // the completion queue.
			 future.cancel(true);
		 }
		 pending.clear();
	 }

	 public enum PrioritySortDirection {
		 HIGH_TO_LOW,
		 LOW_TO_HIGH
	 }
	 
	 public void setPrioritySortDirection(PrioritySortDirection sortDirection) {
		 prioritySortDirection = sortDirection;
	 }
	 
	 /**
	 * Wraps the callable in a task ordered by its priority.
	 * 
	 * @param <T>
	 * @param callable
	 *            the underlying task
	 * @return a Future representing callable.
	 */
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {

		// Prioritized callables supply their own priority; all others get 0.
		if (callable instanceof PriorityExecutor.Prioritized) {
			return new PriorityTask(((Prioritized) callable).getPriority(),
					callable);
		}
		return new PriorityTask<T>(0L, callable);
	}

	private class PriorityTask<T> extends FutureTask implements Comparable<PriorityTask> {
		
		private final long priority;
		private final Prioritized prioritizedCallable;

		public PriorityTask(long priority, Callable tCallable) {
			super(tCallable);
			this.prioritizedCallable = (tCallable instanceof Prioritized) ? (Prioritized) tCallable : null;
			this.priority = priority;
		}
		
		public PriorityTask(int priority, Runnable runnable, T result) {
			super(runnable, result);
			this.priority = priority;
			this.prioritizedCallable = null;
		}

		public int compareTo(PriorityTask o) {
			if (prioritySortDirection == prioritySortDirection.HIGH_TO_LOW) {
				// HIGH_TO_LOW sorts larger priorities first: comparing priority 5 with 2 gives 2 -
				// 5 = -3, so 5 comes first. The direction field is read at each comparison.
				return (int)(o.priority - priority);
			}
			return (int)(priority - o.priority);
		}
		
		/**
		 * FutureTask calls this once the task completes normally, fails or is cancelled, which is
		 * what feeds take and poll.
		 */
		protected void done() {
			completionQueue.add(this);
		}
		
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean wasDone = isDone();
			boolean retval = super.cancel(mayInterruptIfRunning);
			// The callable is told to cancel only if the task had not already finished before this
			// call.
			if ((!wasDone) && (prioritizedCallable != null)) {
				prioritizedCallable.cancel(mayInterruptIfRunning);
			}
			return retval;
		}
	}

	public static interface Prioritized {
		/**
		 * Return a priority for the task.  The default is 0.
		 * @return priority
		 */
		public long getPriority();
		public void cancel(boolean mayInterruptIfRunning);
	}

	public void reset() {
		// cancelAll runs first because it pushes the cancelled tasks onto the completion queue;
		// the clear below then stops them turning up in a later take or poll.
		cancelAll();
		prelaunchTasks.clear();
		completionQueue.clear();
		
		tasksLaunched.set(false);
	}
	
	public void execute(Runnable command) {
		executor.execute(command);
	}
	
	public long getLowestPriority() {
	    // Reports the priority of the task at the head of the pool's queue, which is the one the
	    // pool would start next; returns 0 when that queue is empty or the executor is not a
	    // ThreadPoolExecutor.
	    if ( executor instanceof ThreadPoolExecutor) {
	        ThreadPoolExecutor e = (ThreadPoolExecutor) executor;
	        Runnable r = e.getQueue().peek();
	        if ( r != null ) {
	            return ((PriorityTask)r).priority;
	        }
	    }
	    return 0;
	}

}

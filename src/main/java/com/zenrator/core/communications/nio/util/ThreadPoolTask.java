package com.zenrator.core.communications.nio.util;

/**
 * ThreadPoolTask -- Provides a generic method for passing task information into a ThreadPool.
 *
 */
public interface ThreadPoolTask extends Runnable
{
	/**
	 * Label used to identify the task.
	 */
	public String getTaskName();
}

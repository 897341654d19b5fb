package com.zenrator.core.communications.nio.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Provides a generic scheduling method for objects which are TimerTask objects.
 *
 */
public class TimeScheduler
{
	/**
	 * One non-daemon background thread runs every task; a thread still waiting here can keep the
	 * JVM from exiting.
	 */
	private Timer _timer=new Timer();

	public void scheduleTask(TimerTask task, Date date)
	{
		// Null arguments are silently ignored rather than rejected.
		if(null == task || null == date)
		{
			return;
		}
		try
		{
			_timer.schedule(task, date);
		}
		catch(IllegalStateException state)
		{
			// possible issue if timer has been cancelled.
		}
		catch(IllegalArgumentException state)
		{
			// negative time or non-positive period
		}
	}

	public void scheduleTask(TimerTask task, Date date, long period)
	{
		// A period of 0 passes this check, but Timer rejects it with the exception caught below.
		if(null == task || null == date || period < 0)
		{
			return;
		}
		try
		{
			_timer.schedule(task, date, period);
		}
		catch(IllegalStateException state)
		{
			// possible issue if timer has been cancelled.
		}
		catch(IllegalArgumentException state)
		{
			// negative time or non-positive period
		}
	}

	public void scheduleTask(TimerTask task, long delay)
	{
		if(null == task || delay < 0)
		{
			return;
		}
		try
		{
			_timer.schedule(task, delay);
		}
		catch(IllegalStateException state)
		{
			// possible issue if timer has been cancelled.
		}
		catch(IllegalArgumentException state)
		{
			// negative time or non-positive period
		}
	}

	public void scheduleTask(TimerTask task, long delay, long period)
	{
		if(null == task || delay < 0 || period < 0)
		{
			return;
		}
		try
		{
			_timer.schedule(task, delay, period);
		}
		catch(IllegalStateException state)
		{
			// possible issue if timer has been cancelled.
		}
		catch(IllegalArgumentException state)
		{
			// negative time or non-positive period
		}
	}

	/**
	 * Permanent: every later scheduleTask call is silently dropped.
	 */
	public void cancel()
	{
		_timer.cancel();
	}
}

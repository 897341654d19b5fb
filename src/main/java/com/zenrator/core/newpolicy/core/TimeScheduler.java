/*
 * Thin wrapper over one java.util.Timer: all tasks share its single background thread, and the
 * periodic schedules run with fixed delay between runs.
 */
package com.zenrator.core.newpolicy.core;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeScheduler
{
    private Timer _timer = new Timer();

    public TimeScheduler()
    {
        
    }
    
    public void scheduleTask(TimerTask task,Date date)
    {
        _timer.schedule(task,date);
    }
    public void scheduleTask(TimerTask task,Date date,long period)
    {
        _timer.schedule(task,date,period);
    }
    public void scheduleTask(TimerTask task,long delay)
    {
        _timer.schedule(task,delay);
    }
    public void scheduleTask(TimerTask task,long delay,long period)
    {
        _timer.schedule(task,delay,period);
    }
    /**
     * Once cancelled, the Timer accepts no more tasks; a later scheduleTask call throws
     * IllegalStateException.
     */
    public void cancel()
    {
        _timer.cancel();
    }
}

package com.zenrator.core.newpolicy.core;

import java.util.TimerTask;

/**
 * Timer task that logs a summary of its queue each time it runs.
 */
class SummaryTask
extends TimerTask
{
    private PolicyQueue _queue=null;
    
    public SummaryTask(PolicyQueue queue)
    {
        _queue=queue;
    }
    
    /**
     * The action to be performed by this timer task.
     */
    public void run()
    {
        if (_queue!=null)
            _queue.printSummary();
    }
    
}

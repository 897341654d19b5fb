/*
 * Blocking FIFO queue shared between threads and guarded by the monitor of its LinkedList. enqueue
 * waits while the list is over its limit, dequeue waits while it is empty, and each calls
 * notifyAll after a change so waiting threads on the other side wake up. A queue built with a name
 * also gets a TimeScheduler that runs SummaryTask, which calls printSummary every five minutes.
 */
package com.zenrator.core.newpolicy.core;

import com.zenrator.util.Log;

import java.util.LinkedList;

public class PolicyQueue<E> 
{
	/**
	 * The limit is checked with ">", so enqueue still adds at 1000 elements; a queue can reach
	 * 1001 before producers block.
	 */
	private final int MAX_LIST_LENGTH = 1000;
	
	private int _printDebug=4;
	
	protected LinkedList<E> _queue=null;
	protected String _name="";
	private TimeScheduler _summaryScheduler=null;
    
    public PolicyQueue()
    {
        _queue = new LinkedList<E>();
    }
    
    public PolicyQueue(String name)
    {
        _queue = new LinkedList<E>();
        if (name!=null)
        {
            _name = name;
        }
        _summaryScheduler = new TimeScheduler();
        createSummaryTask();
    }
    
    public boolean enqueue(E queueElem) 
    {
        boolean returnvalue=false;
		// An interrupt ends this wait: the flag is restored and false is returned.
		synchronized (_queue)
		{
			while (isFull()==true)
			{
				try
				{
					_queue.wait();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return false;
				}
			}
			_queue.addLast(queueElem);
			returnvalue=true;
			_queue.notifyAll();
		}
		return returnvalue;
    }
    
    /**
     * Appends to the tail like enqueue but never waits, so it can push the size past the limit.
     */
    public boolean priorityEnqueue(E queueElem)
    {
    	boolean returnvalue=false;
    	synchronized (_queue)
		{
			_queue.addLast(queueElem);
			returnvalue=true;
			_queue.notifyAll();
		}
		return returnvalue;
    }

    private boolean isFull()
    {
        boolean returnval=false;
        if (_queue.size() > MAX_LIST_LENGTH)
            returnval = true;
        return returnval;
    }

    public int size()
    {
        return _queue.size();
    }
    
    public E dequeue()
    {
        E returnval=null;
        synchronized (_queue)
        {
            // An interrupt does not end this wait; the loop waits again. A null element taken off
            // the list also does not end the loop and is dropped.
            while (returnval==null)
			{
				if (_queue.isEmpty())
				{
					try
					{
						_queue.wait();
					}
					catch(InterruptedException ie) {}
				}
				else
					returnval = _queue.removeFirst();
			}
			// Wakes producers blocked in enqueue now that there is room.
			_queue.notifyAll();
        }
        return returnval;        
    }
    
    public boolean isEmpty()
    {
        boolean returnval=true;
        if (_queue.size() > 0)
            returnval = false;
        return returnval;
    }
    
    public void printSummary()
    {
        synchronized (_queue)
        {
            int size=0;
            long first=-1;
            long last=-1;
            
            E firstEntry;
            if (_queue!=null) size = _queue.size();
            if (size > 0)
            {
                firstEntry=_queue.getFirst();
                Log.debug(_name,"size: " + _queue.size() + "  first: " + firstEntry,_printDebug);
            }
            else
                Log.debug(_name,"Empty!!",_printDebug);
            
        }
    }
    
    protected void createSummaryTask()
    {
        if (_summaryScheduler!=null)
        {
            SummaryTask task = new SummaryTask(this);
            // Waits 300000 ms (5 × 60 × 1000) before the first summary, then repeats at that
            // interval.
            _summaryScheduler.scheduleTask(task, 5 * 60 *1000, 5 * 60 * 1000);  
        }
    }
}

package com.zenrator.core.communications.nio.util;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * FifoQueue -- A bounded queue which keeps items in the order in which they arrive.
 * <code>enqueue</code> and <code>dequeue</code> retry, sleeping between attempts, until they
 * succeed or the queue is stopped.  The current size and the total number of dequeued items
 * are published to the StatusMonitorAndController.
 */

public class FifoQueue<E> 
{
    private static final int DEFAULT_LIST_LENGTH = 1000;
    private final int _capacity;
    private final AtomicLong _dequeueCount = new AtomicLong(0L);

    private final SmacPublisher _smacRef;
    protected final String _name;

    protected LinkedBlockingQueue<E> _queue = null;
    private volatile boolean _isRunning = false;

    /**
     * Read once at class load; both blocking loops sleep this many milliseconds between retries.
     */
    private static final long _sleeptime = ContegoCorePropertyMap.getInstance().puma().
                                            getLongProperty("ComQueueSleepTime", 250);

    /**
     * Written by producers and read by consumers only to create a volatile write/read pair between
     * them.
     */
    private volatile int threadStateVariableVisibility;

    public FifoQueue()
    {
        this("", DEFAULT_LIST_LENGTH);
    }

    public FifoQueue(String name)
    {
        this(name, DEFAULT_LIST_LENGTH);
    }
    public FifoQueue(int defaultSize)
    {
        this("", defaultSize);
    }

    public FifoQueue(String name, int defaultSize)
    {
        // A non-positive size makes LinkedBlockingQueue throw here, before anything is registered.
        this._queue = new LinkedBlockingQueue<E>(defaultSize);
        this._capacity = defaultSize;
        this._name = name;
        this._isRunning = true;
        // Anonymous publisher reports the live size and the running dequeue total on each poll.
        _smacRef = new SmacPublisher() {
                        @Override public void getSmacInfo(SmacResponse smacres) {
                            smacres.setInt(0, _queue.size());
                            smacres.setLong(0, _dequeueCount.get());
                        }
                    };
        // column type codes for the size and total-dequeued values
        StatusMonitorAndController.getInstance().registerPublisher(
            _smacRef,
            new SmacSchema(new int[] { 1, 1, 0 },
                           "size:total-dequeued"),
            "<FifoQueue["+_name+"("+_capacity+")]>");
    }    


    /** Put object in the queue, waiting while the queue is full
     *
     * @param queueElem - The object to insert into the queue
     * @return true if the object was added, false if the queue was stopped or the wait interrupted
     */
    public boolean enqueue(E queueElem )
    {
        try
        {
            sendVisibility();
            // Polls with offer and sleep rather than put, so a stop is noticed within one sleep
            // interval.
            while(_isRunning)
            {
                if(_queue.offer(queueElem))
                    return true;
                ZenraTorThread.sleep(_sleeptime);
            }
            // Reached only after stop; the element was never added.
            return false;
    }
    catch(InterruptedException ie)
    {
        // The interrupt status is not restored, so callers only see a false return.
        return false;
    }
    }

    /** Put object in the queue a non blocking means (ie, if queue is full the object will not be added
     *
     * @param queueElem - The object to insert into the queue
     * @return true if the object was added, otherwise false
     */
    public boolean enqueueNonBlocking(E queueElem)
    {
        sendVisibility();
        // After stop this returns false without touching the queue.
        return(_isRunning?(_queue.offer(queueElem)):false);
    }



    /** Get object from the queue, waiting until one is available
     *
     * @return The object at the front of the queue or null if the queue was stopped or the wait interrupted
     */
    public E dequeue()
    {
        E returnval=null;
        try
        {
            while(null == returnval)
            {
                // Checked before every poll, so items still queued after stop are not returned by
                // this method.
                if(!_isRunning)
                    return(null);
                else
                    returnval = _queue.poll();
                if(null==returnval)
                ZenraTorThread.sleep(_sleeptime);
            }
            // Counted only when an element was actually taken, never on the stop or interrupt
            // paths.
            _dequeueCount.incrementAndGet();
        }
        catch(InterruptedException ie)
        {
            // don't care...
        }
        if(null!=returnval)
            retrieveVisibility();
        return(returnval);
    }

    /** Get object from the queue if one is available.  If not, this method will, unlike the normal <code>dequeue</code>,
     * not block but return null immediately
     *
     * @return The object at the front of the queue or null if none available
     */
    public E dequeuePoll()
    {
        // Unlike dequeue, this ignores the running flag and still drains after stop.
        E returnval=_queue.poll();
        if(null != returnval)
        {
            _dequeueCount.incrementAndGet();
        }
        if(null != returnval)
        {
            retrieveVisibility();
        }

        return(returnval);
    }

    public String toString()
    {
        E head = _queue.peek();
        // Shows the head's hash code rather than its text, e.g. "in: 3/1000-12345".
        return _name+": "+_queue.size()+"/"+_capacity+"-"+(null == head ? "null" : String.valueOf(head.hashCode()));
    }

    /**
     * Allow queue to die.
     */
    public void stop()
    {
        // Waiting enqueue and dequeue loops exit on their next check; queued items are kept.
        _isRunning = false;
        StatusMonitorAndController.getInstance().unRegisterPublisher(
            _smacRef);
    }

    public boolean isFull()
    {
        // A size snapshot; another thread may change it right after this returns.
        return(_queue.size() == _capacity);
    }

      /* start Variable visibility methods 

              The two methods below are designed to ensure visibility of variables set
              in one thread to subsequent threads.  These methods DO NOT ensure atomicity.        
              So long as a single thread adds to a queue and a single different thread
              retrieves from the queue then visibility of all class instance variables
              will occur.
       */
       
      private void sendVisibility() 
      {
         this.threadStateVariableVisibility = 1;
      }
      
      private void retrieveVisibility() 
      {
        // The read itself is the point: it pairs with the volatile write in sendVisibility.
        int x = this.threadStateVariableVisibility;
      }      
      /* end Variable visibility methods */      
}

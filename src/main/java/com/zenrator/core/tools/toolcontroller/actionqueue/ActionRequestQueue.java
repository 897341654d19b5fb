package com.zenrator.core.tools.toolcontroller.actionqueue;

import java.util.LinkedList;

/**
 * Bounded FIFO shared between threads; every access to the list that changes it holds the list's
 * own monitor, which is also the wait/notify object.
 */
public class ActionRequestQueue 
{
    // we need to make sure we can identify the maximum number
    // that want on the queue.
    private final int MAX_LIST_LENGTH = 2000; 

    protected LinkedList _queue = null;
 
    public ActionRequestQueue() 
    {
        _queue = new LinkedList();
    }
    
    public boolean enqueue( Object queueElem ) 
    {
        boolean retval = false;
        // A null element is refused and false returned, so a null from dequeue always means
        // "nothing available".
        if( null != queueElem ) 
        {
            synchronized( _queue ) 
            {
                // Loop, not if, because notifyAll wakes every waiter and another producer may
                // refill the queue first; an interrupt restores the flag and returns false.
                while( isFull() ) 
                {
                    try 
                    {
                        _queue.wait();
                    }
                    catch( InterruptedException ie ) 
                    {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }

                _queue.addLast( queueElem );
                // Wakes consumers blocked in dequeue on an empty queue.
                _queue.notifyAll();
                retval = true;
            }
        }
        return retval;
    }

    /**
     * @return true if the queue is full, false otherwise.
     */
    private boolean isFull() {
        boolean returnval = false;
        // Full only once size exceeds the limit, so the queue can hold MAX_LIST_LENGTH + 1
        // elements before producers block.
        if( _queue.size() > MAX_LIST_LENGTH ) {
            returnval = true;
        }
        return returnval;
    }

    public int size() {
        return _queue.size();
    }

    public Object dequeue() 
    {
        return dequeue( -1 );
    }

    /**
     * Wakes up all threads waiting on the queue.
     */
    public void wake() 
    {
        synchronized( _queue ) 
        {
             _queue.notifyAll();
        }
    }

    /**
     * Waits once on the queue for a time.
     * @param timeout - negative waits without limit, zero does not wait
     * @return the first element, or null if the queue is still empty
     */
    public Object dequeue( int timeout ) 
    {
        Object returnval = null;
        synchronized( _queue ) 
        {
            // Waits only once, so a wake-up that finds the queue still empty returns null instead
            // of waiting again.
            if( _queue.isEmpty() ) 
            {
                try 
                {
                    if( timeout < 0 ) 
                    {
                        _queue.wait();
                    }
                    else if( timeout > 0 ) 
                    {
                        _queue.wait( timeout );
                    }
                }
                catch( InterruptedException ie ) 
                {
                }
            }
            if( _queue.size() > 0 ) {
                returnval = _queue.removeFirst();
            }

            // we should alway signal one notify call
            _queue.notifyAll();
        }
        return returnval;
    }

    /**
     * Reads the size without the lock, so the answer may already be stale.
     */
    public boolean isEmpty() 
    {
        boolean returnval = true;
        if( _queue.size() > 0 ) 
        {
            returnval = false;
        }
        return returnval;
    }
}

/*
 * Queue variant whose enqueueIfEmpty blocks until the inherited _queue is empty before adding.
 * Plain enqueue goes through priorityEnqueue.
 */
package com.zenrator.core.newpolicy.core;

public class InputWhenEmptyFifoQueue<E> extends PolicyQueue<E> {
	
	public InputWhenEmptyFifoQueue(String name) {
		super(name);
	}
	
	
	
	 
	 public boolean enqueueIfEmpty(E queueElem) {
	 	boolean returnvalue = false;
	 	// Waits on the _queue monitor, so a thread that empties it must notify on _queue to wake
	 	// this one. On interrupt, the flag is restored and false is returned without adding.
	 	synchronized(_queue) {
            while(!_queue.isEmpty()){
                try{
                    _queue.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
	 		_queue.addLast(queueElem);
	 		returnvalue = true;
	 		_queue.notifyAll();
	 	}
	 	return returnvalue;
	 }
	 
	public boolean enqueue(E queueElem) {
		return priorityEnqueue(queueElem);
	}

}

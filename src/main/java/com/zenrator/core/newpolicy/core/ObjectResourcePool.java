/*
 * Abstract pool that hands out objects from a free list and creates new ones with createObject
 * when the list is empty; released objects are reset and returned to the free list. Subclasses
 * supply creation and reset, and may prefill MIN_OBJECT_LIMIT objects through
 * createInitialObjects. Both lists are guarded by _semaphore, and a release also notifies threads
 * waiting on the pool's own monitor.
 */
package com.zenrator.core.newpolicy.core;

import java.util.List;
import java.util.Vector;

public abstract class ObjectResourcePool {

	
	public int  POOL_TIMEOUT 		= 5000;
	
	
	protected int MAX_OBJECT_LIMIT = 500;
	
	protected int MIN_OBJECT_LIMIT = 10;
	
	private	 List	_locked  	= null;
	private  List	_unlocked	= null;
	
	private Object  _semaphore 	= new Object();
	
	public ObjectResourcePool() {
        _unlocked 		= new Vector();
        _locked			= new Vector();
	}
	
	/**
	 * The constructor does not call this, so a subclass calls it once its createObject is ready to
	 * run.
	 */
	protected void createInitialObjects() {
		for (int i = 0; i < MIN_OBJECT_LIMIT; i++) {
			_unlocked.add(createObject());
		}
	}
	
	protected abstract Object createObject();
	
	protected abstract void resetObject(Object object);
	
	protected synchronized Object getObjectResource()
	{
		Object returnvalue = null;
		
		synchronized (_semaphore) 
		{
			if(_unlocked.size() > 0)
			{
				returnvalue = _unlocked.remove(0);
				_locked.add(returnvalue);
				
			} else {
					returnvalue = createObject();
					_locked.add(returnvalue);
			}
			
			// Only the free list is checked. When it holds more than MAX_OBJECT_LIMIT objects, all
			// free objects are dropped, and handed-out ones are kept.
			if (_unlocked.size() > MAX_OBJECT_LIMIT)
			{
				_unlocked.clear();
				
			}

			
		}
		return returnvalue;
	}
	
	protected boolean isObjectAvailable() {
		boolean returnValue = true;
		return returnValue;
	}
	
	
	public void clearPool() 
	{
		synchronized (_semaphore) 
		{
			_locked.clear();
			_unlocked.clear();
		}		
	}
	
	/**
	 * The object is reset before it joins the free list, so a later getObjectResource receives it
	 * already reset.
	 */
	protected void releaseObjectResource(Object object)
	{
		synchronized (_semaphore) {
			resetObject(object);
			_locked.remove(object);
			_unlocked.add(object);
		}
		
		synchronized (this) {
			notifyAll();	
		}
		
	}
	

}

/*
 * A boolean wait flag: setShouldWait raises it, and signalMutex clears it and wakes one thread
 * waiting on this object's monitor.
 */
package com.zenrator.core.communications.nio.util;

public class NioMutex
{
	private boolean _value=false;

	public NioMutex()
	{
		super();
	}

	public NioMutex(boolean value)
	{
		super();
		this._value=value;
	}

	public boolean shouldWait() 
	{
		return(this._value);
	}

	public void setShouldWait() 
	{
		this._value = true;
	}

	public void signalMutex()
	{
		synchronized(this)
		{
			this._value = false;
			this.notify();
		}
	}
}

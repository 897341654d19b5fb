/*
 * Timer task that, when it fires, asks a KillInfo to kill one connection key. Run checks its own
 * flag set by cancelTask, not TimerTask.cancel, and setKillInfo must be called before the task
 * fires, or run only logs.
 */
package com.zenrator.core.communications.nio.util;

import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.util.logging.Log;

import java.util.TimerTask;

public class KillTask extends TimerTask implements Runnable
{
	/**
	 * Once cancelTask sets this, run skips the kill and only logs at debug level 8.
	 */
	private boolean _cancelled=false;

	private KillInfo _reportInfo=null;
	private ConnectionsKey _key=null;

	public KillTask(ConnectionsKey key)
	{
		this._key = key;
	}

	public void setKillInfo(KillInfo reportInfo)
	{
		this._reportInfo=reportInfo;
	}

	public void cancelTask() 
	{
		this._cancelled = true;
	}

	public String getTaskName()
	{
		return("KillTask");
	}

	public void run() 
	{
		if(!this._cancelled)
		{
			if(null!=this._reportInfo)
			{
				if(8 <= Log.getOutputLevel())
				{
      				Log.debug("KillTask", "Canceling key.", 8);
				}
				this._reportInfo.killKey(this._key, "KillTask cancelling a key");
			}
			else
			{
      			if(8 <= Log.getOutputLevel())
				{
      				Log.debug("KillTask", "Attempted to fire but report info was null.", 8);
        		}
			}
		}
		else
		{
			if(8 <= Log.getOutputLevel())
				{
      				Log.debug("KillTask", "Attempted to fire but was previously canceled.", 8);
        		}
		}
	}

}

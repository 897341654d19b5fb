/*
 * Action parameter that also carries a threshold time, which its Udl gets as an extra attribute
 * under this class's own tag.
 */
package com.zenrator.core.actions;

import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;

public class ActionMessageThreshTimeParam extends ActionMessageParam
{
	private long _thresholdTime = -1;
	private String MODULE = "ActionMessageThreshTimeParam";

	public ActionMessageThreshTimeParam (String target, Object value, long thresholdTime)
	{
		super(target,value);
		_thresholdTime = thresholdTime;

		// -1 is the field default and marks an unset time; it is only logged, and the object is
		// still built.
		if (_thresholdTime == -1)
		{
			Log.error( MODULE, "Unable to set threshold time");
		}
	}

    public String getModule()
    {
  		return MODULE;
    }

	public void setThresholdTime (long value)
	{
		_thresholdTime = value;
	}

	public long getThresholdTime ()
	{
		return _thresholdTime;
	}

	public Udl toUdl()
    {
        Udl udl = super.toUdl();
        if ( udl != null )
		{
			udl.addAttribute("ThesholdTime",_thresholdTime);
        }

        return udl;
    }
}

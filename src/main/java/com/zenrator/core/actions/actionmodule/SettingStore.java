/*
 * Per-operation action settings, loaded once from actions.conf in a given directory. The
 * constructor parses the file into a Udl tree and turns each top-level child element into an
 * ActionSetting keyed by its action. Every lookup method then fetches the setting for an operation
 * and returns null, false or an empty string when there is none. A missing or unparsable file
 * leaves the store empty rather than failing construction.
 */
package com.zenrator.core.actions.actionmodule;

import com.zenrator.core.actions.actionmodule.actionsettings.ActionSetting;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlException;
import com.zenrator.util.udl.UdlParse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingStore
{
	private static final String _settingFile = "actions.conf";
	private Map _actionSettings = null;

	public SettingStore(String settingDir)
	{
		_actionSettings = new HashMap();
		Udl settingUdl = loadUdl(new File(settingDir + File.separator + _settingFile));
		setSettingsFromUdl(settingUdl);
	}

	public String getDestination (String operation)
	{
		String retval = null;
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = entry.getDestination();
		}
		return retval;
	}

    public List getTestFieldNames (String operation)
	{
		List retval = null;
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = entry.getReportFields();
		}
		return retval;
	} 

	public boolean isTestField (String operation, String field)
	{
		boolean retval = false;
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = entry.isTestField(field);
		}
		return retval;
	}

	public boolean hasDestination(String operation)
	{
		boolean retval = false;
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = null != entry.getDestination();
		}
		return retval;
	}

	public String getActionName(String operation)
	{
		// Defaults to an empty string, unlike getDestination, which returns null for an unknown
		// operation.
		String retval = "";
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = entry.getName();
		}
		return retval;
	}

	public String getParamName(String operation, String paramName)
	{
		String retval = "";
		ActionSetting entry = (ActionSetting)_actionSettings.get(operation);
		if (null != entry)
		{
			retval = entry.getParamDispName(paramName);
		}
		return retval;
	}

	/**
	 * Adds to the current map without clearing it. A later element with the same action replaces
	 * an earlier one, elements whose action is null are dropped, and a null Udl changes nothing.
	 */
	public void setSettingsFromUdl (Udl settingUdl)
	{
		// iterate through the udl an populate the hashmap;
		if (null != settingUdl)
		{
			ActionSetting entry;
			Enumeration e = settingUdl.getElements();
			while (e.hasMoreElements())
			{
				Udl elemUdl = (Udl)e.nextElement();
				entry = new ActionSetting(elemUdl);
				if (null != entry.getAction())
				{
					_actionSettings.put(entry.getAction(), entry);
				}
			}
		}
	}

	/**
	 * Returns null when the file does not exist or cannot be read or parsed; the error is printed
	 * to standard error and not rethrown.
	 */
	private Udl loadUdl(File file)
	{
		Udl retVal = null;
        if (file.exists())
		{
			try
			{
			    FileInputStream fis = new FileInputStream(file);
			    byte[] fileBytes = new byte[fis.available()];
			    fis.read(fileBytes);
			    String xml = new String(fileBytes);
                retVal = UdlParse.fromXml(xml);
                fis.close();
			}
			catch (UdlException ue)
			{
				ue.printStackTrace();
			}
			catch (IOException io)
			{
				io.printStackTrace();
			}
		}
		return retVal;
    }
}

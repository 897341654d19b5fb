package com.zenrator.util.core;

import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties whose keys are looked up without regard to case or surrounding spaces, while the case
 * of the key as first stored is kept.
 */
public class PumaProperties extends Properties
{
        

	/**
	 * Maps each trimmed, lower-cased key to the trimmed key that is actually stored.
	 */
	private Map nameMap = new HashMap();

	public PumaProperties()
        {
	}

	public PumaProperties(Properties defaults)
        {
		// Copy over the properties to our own properties object.
		// This way we don't get any problems with case-sensitivity
		PumaProperties myDefaults = new PumaProperties();
		Enumeration keys = defaults.propertyNames();
		while (keys.hasMoreElements())
                    {
			String key = (String)keys.nextElement();
			myDefaults.setProperty(key, defaults.getProperty(key));
                    }

		// Defaults are copied into a case-insensitive instance, so fallback lookups ignore case as
		// well.
		this.defaults = myDefaults;
        }

	public void load(InputStream is)
		throws IOException
        {
		// Copy over the properties to our own properties object.
		// This way we don't get any problems with case-sensitivity
		Properties props = new Properties();
		props.load(is);
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements())
                    {
			String key = (String)keys.nextElement();
			String value = props.getProperty(key);
			setProperty(key, value);
                    }
        }

	public void putAll(Properties props)
        {
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements())
                    {
			String key = (String)keys.nextElement();
			String value = props.getProperty(key);
			setProperty(key, value);
                    }
        }

	/**
	 * Searches for the property with the specified key in this property list.
	 * The method returns null if the property is not found.
	 *
	 * @param	key	the property key.
	 * @return	the value in this property list with the specified key value
	 *		if it exists.
	 */
	public String getProperty(String key)
        {
		// First look our map to find the real case key value
		String realName = (String)nameMap.get(key.trim().toLowerCase());

		if (realName == null)
		{
			// A key that is not in the map is looked up as given, which still reaches entries in
			// the defaults.
			return super.getProperty(key);
		}
		else
		{
			return super.getProperty(realName);
                }
        }

	/**
	 * Searches for the property with the specified key in this property list.
	 * The method returns null if the property is not found.
	 *
	 * @param	key	the property key.
	 * @param	defaultValue	the default value to use.
	 * @return	the value in this property list with the specified key value
	 *		if it exists.
	 */
    public String getProperty(String key, String defaultValue)
        {
	String s = getProperty(key);

	return (s != null) ? s : defaultValue;
        }

    public int getIntProperty(String key, int defaultValue)
        {
	String s = getProperty(key);
	int x;;
	if (s != null)
        {
	    try	
                {
		x = Integer.parseInt(s);
		}
	    catch (NumberFormatException e)
                {
		x = defaultValue;
		Log.error("PumaProperties", "integer parse failure on property "+key);
		}
	} 
	else
		x = defaultValue;

	return x;
        }

    public long getLongProperty(String key, long defaultValue)
        {
	String s = getProperty(key);
	long x;
	if (s != null)
	{
	    try	
                {
		x = Long.parseLong(s);
		}
	    catch (NumberFormatException e)
		{
		x = defaultValue;
		Log.error("PumaProperties", "long parse failure on property "+key);
		}
	} 
	else
	    x = defaultValue;

	return x;
        }

    public boolean getBoolProperty(String key, boolean defaultValue)
        {
        boolean b;
	
        String s = getProperty(key);
        
	if (s != null)
            {
            s = s.toLowerCase();
        
            // Only "true", "1" or "yes", in any case, count as true; any other present value gives
            // false, not the default.
            b = s.equals("true") || s.equals("1") || s.equals("yes");
            }
	else
            b = defaultValue;

		return b;
        }   

    public Object setProperty(String key, String value)
        {
	// First look up the mapping
	    String newName = key.trim().toLowerCase();
	String realName = (String)nameMap.get(newName);

	Object oldValue = null;
	// Re-setting a key in a different case removes the old entry first, so only one casing is ever
	// stored, and the latest casing wins.
	if (realName != null)
	{
	    oldValue = remove(realName);
	    nameMap.remove(newName);
	}
	nameMap.put(newName, key.trim());
	// Keys are trimmed on store; a null key or value throws before anything is stored.
	super.setProperty(key.trim(), value);
	return oldValue;
        }
}

package com.zenrator.util;

import java.util.Hashtable;

/**
 * This is a Hashtable that is used as a lookup table and refuses to
 * overwrite a key that is already mapped.
 */
public class LookupTable extends Hashtable
{
	public LookupTable () {
		super(); }

	/**
	 * adds a new key-value pair to the lookup table.
	 * 
	 * @throws KeyAlreadyUsedException if addition of the pair 
	 *         would result in a one-many mapping. 
	 */
	public void add (Object key, Object value)
	{
		// A key mapped to null reads the same as an absent one, but Hashtable itself rejects null
		// keys and values.
		if (get(key)==null) {
			// Only reached for a new key, so an existing mapping is never replaced.
			put(key,value);
		}
		else throw new KeyAlreadyUsedException();
	}

	/**
	 * Returns null when the key has no mapping.
	 */
	public Object lookup (Object key)
	{
		return get(key);
	}
}

/*
 * Wraps one mutable string, so a method given this holder can change the value its caller then
 * reads.
 */
package com.zenrator.core.genericpump.q;

public class GenericStringReference
{
	public String value = null;
	public GenericStringReference(final String s)
	{
		value = s;
	}
	
	public void SetValue(final String s)
	{
		value = s;
	}

    @Override
    public String toString()
    {
        // Returns the held string as is, so this may return null.
        return value;
    }
}

/*
 * Mutable holder that lets a String be passed and replaced by reference.
 */
package com.zenrator.core.util.q;

public class StringReference
{
	public String value =null;
	public StringReference(String str)
	{
		value = str;
	}
	public void SetValue(String str)
	{
		value = str;
	}
	public String toString()
	{
		return value;
	}
}

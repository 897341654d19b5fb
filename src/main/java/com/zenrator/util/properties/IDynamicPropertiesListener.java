/*
 * Receives notice when a watched property key changes value or is removed.
 */
package com.zenrator.util.properties;

public interface IDynamicPropertiesListener
{
	public void propertyChanged(final String key, final String value);
	public void propertyRemoved(final String key);
}

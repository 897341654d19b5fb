/*
 * Callback for a key's value changing from old to new; NOP_LISTENER is a shared instance that
 * ignores every call.
 */
package com.zenrator.util;

public interface PropertyChangeListener<KEY, VALUE>
{
	public static final PropertyChangeListener<?, ?> NOP_LISTENER =
		new PropertyChangeListener<Object, Object>()
		{
			public void propertyChange (Object key, Object oldValue,
				Object newValue)
			{
				// nop
			}
		};

	public void propertyChange (KEY key, VALUE oldValue, VALUE newValue);
}

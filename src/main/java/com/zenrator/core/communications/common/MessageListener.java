/*
 * Callback through which a Message is handed to a listener.
 */
package com.zenrator.core.communications.common;

import com.zenrator.puma.communications.common.Message;

public interface MessageListener
{

	public void postMessage(Message msg);

}

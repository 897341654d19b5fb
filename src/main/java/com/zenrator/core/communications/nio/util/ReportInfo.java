package com.zenrator.core.communications.nio.util;

import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;

/**
 * Callback telling a writer that the key it asked for was cancelled.
 */
public interface ReportInfo
{
	/**
	 * Inform the writer that the key you were trying to request
	 * has been cancelled.
	 * 
	 * @param key
	 * @param comment
	 */
	public void reportCancelledKey(ConnectionsKey key, String comment);
}

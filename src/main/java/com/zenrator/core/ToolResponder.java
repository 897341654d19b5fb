/*
 * Declares one callback for sending a response Udl tagged with a message id.
 */
package com.zenrator.core;

import com.zenrator.util.udl.Udl;

public interface ToolResponder 
{	
	public boolean sendToolsResponse(Udl msg, long messageId);
}

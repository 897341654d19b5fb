/*
 * Converts incoming messages to Udl: the data bytes are read as XML text, parsed, and passed to
 * the listener supplied at construction.
 */
package com.zenrator.core;

import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.Log;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;

public class UdlMessageTranslator implements MessageListener {

	private UdlMessageListener myListener = null;
	
	public UdlMessageTranslator (UdlMessageListener myListener) {
		this.myListener = myListener;
	}
	
	public void postMessage(Message msg) {
		Udl myUdl;
		
		// When the data is null, nothing is parsed or forwarded.
		if (msg.data != null) {
			try {
				String xml = new String(msg.data);
				myUdl = UdlParse.fromXml(xml);
				myListener.postMessage( msg.messageType, msg.destination, msg.timeStamp, myUdl );
			} 
			catch (Exception e) {
				Log.exception("Communications",e);
			}
		}
		
	}
	
}

/*
 * Agent-side connection info that turns a SpopComm's connection opening and closing messages into
 * parent connect and disconnect events for the listeners kept by the base class. It answers
 * connection and message-source queries from the same SpopComm.
 */
package com.zenrator.core.communications.common.comminfo;

import com.zenrator.core.SpopComm;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.spop.ComModuleSpop;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;

import java.util.concurrent.ScheduledExecutorService;

public class CommInfoAgent extends AbstractObservableConnection implements CommInfoInterface, CvsVersionInterface 
{
	public static final CvsInfo	VERSION				= new CvsInfo("$Id: CommInfoAgent.java 23908 2011-03-18 00:02:34Z rtriebwasser $");

	/** {@inheritDoc} */
	public CvsInfo version()
	{
		return VERSION;
	}

	/** {@inheritDoc} */
	public String module()
	{
		return null;
	}

	public CommInfoAgent(ScheduledExecutorService exec) 
	{
		super(exec);
	}

	private SpopComm _spopComm = null;
	
	public void setSpopComm(SpopComm spopComm)
	{
		// Until this is called, hasActiveConnectionTo returns false and getNewMessageSource
		// returns null.
		_spopComm = spopComm;
		
		// Listen for parent connect/disconnect messages so we can send connection updates
		MessageListener ml = new MessageListener() 
		{
			public void postMessage( Message msg )
			{
				switch (msg.messageType)
				{
				case ComConstants.MSG_NIO_INTERNAL_CONNECTION_CLOSING:
					CommInfoAgent.this.parentDisconnected();
					break;
					
				case ComConstants.MSG_NIO_INTERNAL_CONNECTION_OPENING:
					CommInfoAgent.this.parentConnected();
					break;
					
				}
			}
		};
		
		// One listener instance is registered for both message types; its switch ignores any other
		// type.
		spopComm.addMessageListener( ComConstants.MSG_NIO_INTERNAL_CONNECTION_CLOSING, ml );
		spopComm.addMessageListener( ComConstants.MSG_NIO_INTERNAL_CONNECTION_OPENING, ml );
	}

	/** {@inheritDoc} */
	public boolean hasActiveConnectionTo(String node)
	{
		boolean retVal = false;

		if (_spopComm != null)
		{
			ComModuleSpop cms = _spopComm.getComModuleSpop();
			if (cms != null) {
				// The node argument is not consulted; the answer is whether the parent link is
				// alive.
				retVal = cms.isParentAlive();
			}
		}

		return retVal;
	}

	/** {@inheritDoc} */
	public String getNewMessageSource()
	{
		if (_spopComm != null) {
			// The unique id as decimal text, e.g. 17 gives "17".
			return String.valueOf(_spopComm.getUniqueId());
		}

		return null;
	}
}

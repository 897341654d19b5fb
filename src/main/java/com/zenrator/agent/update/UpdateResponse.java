/*
 * Single enum instance that links the update client to the messaging layer. Once
 * registerMessageListener subscribes it to the updates transaction channel, postMessage
 * deserializes each incoming message and passes it to the UpdateClient, which is fetched from
 * SpopModule on first use and then cached. sendToManager serializes replies into a buffer of
 * exactly the computed size and sends them on the same channel.
 */
package com.zenrator.agent.update;

import com.zenrator.core.BasicComm;
import com.zenrator.core.SpopModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.update.UpdateMsgTrxn;
import com.zenrator.core.update.UpdateMsgTrxnSerializer;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.nio.ByteBuffer;

public enum UpdateResponse implements MessageListener, CvsVersionInterface
{
	INSTANCE;
	public static final CvsInfo VERSION = new CvsInfo("$Id: UpdateResponse.java 22734 2010-03-19 21:29:50Z devuser $");
	public static final String MODULE = UpdateResponse.class.getSimpleName();

	public CvsInfo version() {return VERSION;}
	public String module() {return MODULE;}

	private UpdateClient updateClient;

	private UpdateClient getUpdateClient()
	{
		if(updateClient==null)
		{
			SpopModule sp = (SpopModule)SpopModule.getInstance();
			updateClient = sp.getUpdateClient();
		}
		return updateClient;
	}

	public void postMessage(Message msg)
	{
		try
		{
			ByteBuffer bb = ByteBuffer.wrap(msg.data);
			UpdateMsgTrxn trx = UpdateMsgTrxn.deserialize(bb);

			Log.info(this, "receiving ", trx);
			getUpdateClient().processTransaction(trx);
		}
		catch (Throwable t)
		{
			// Any failure, including one raised inside processTransaction, is only logged and does
			// not propagate back to the messaging layer.
			Log.err(this, "postMessage failure: ", t);
		}
	}

	/**
	 * Registers this object as a MessageListener.
	 */
	public boolean registerMessageListener()
	{
		return BasicComm.registerMessageListener(ComConstants.UPDATES_MSG_TRANSACTION, this);
	}

	public boolean sendToManager(UpdateMsgTrxn trx)
	{
		Log.info(this, "sending ", trx);
		// The buffer is sized from the serializer, so serialize fills it and the whole array is
		// sent.
		int dataSize = UpdateMsgTrxnSerializer.getTrxSize(trx);
		ByteBuffer bb = ByteBuffer.allocate(dataSize);
		UpdateMsgTrxnSerializer.serialize(bb, trx);
		return BasicComm.send(ComConstants.UPDATES_MSG_TRANSACTION, bb.array(), 0);
	}
}

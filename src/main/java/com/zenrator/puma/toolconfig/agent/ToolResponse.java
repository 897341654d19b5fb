/*
 * Singleton enum that carries tool configuration transactions between the agent and the manager
 * over BasicComm on the TOOL_CONFIG_MSG_TRANSACTION message type. Outgoing transactions are
 * serialized into a buffer of exactly the computed size and sent. For incoming ones,
 * registerMessageListener must be called first; each postMessage then gunzips the payload up to
 * the announced size, deserializes it, and passes it to the ToolConfigAgent taken lazily from
 * SpopModule.
 */
package com.zenrator.puma.toolconfig.agent;

import com.zenrator.core.BasicComm;
import com.zenrator.core.SpopModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.toolconfig.common.ToolMessageTransaction;
import com.zenrator.core.toolconfig.common.ToolMessageTrxSerializer;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.ByteBufferInputStream;
import com.zenrator.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Sends tool configuration messages to the manager and receives them from it
 */
public enum ToolResponse implements MessageListener, CvsVersionInterface
{INSTANCE;
	public final static CvsInfo VERSION = new CvsInfo("$Id: ToolResponse.java 24467 2011-08-02 00:57:57Z rtriebwasser $");
	
	@Override
	public CvsInfo version()
	{
		return VERSION;
	}

    @Override
	public String module()
	{
		return "ToolResponse";
	}

    /**
     * Cached on first successful lookup; it stays null, and is looked up again, until SpopModule
     * returns an agent.
     */
    private ToolConfigAgent toolConfigAgent;

    private ToolConfigAgent getToolConfigAgent()
    {
        if (toolConfigAgent == null)
        {
            SpopModule sp = (SpopModule) SpopModule.getInstance();
            toolConfigAgent = sp.getToolConfigAgent();
        }
        return toolConfigAgent;
    }

    public boolean sendToManager(ToolMessageTransaction trx)
    {
        // The buffer is sized by getTrxSize so that serialize fills it and the whole backing array
        // is sent.
        int dataSize = ToolMessageTrxSerializer.getTrxSize(trx);
        ByteBuffer bb = ByteBuffer.allocate(dataSize);
        ToolMessageTrxSerializer.serialize(bb, trx);

        return BasicComm.send(ComConstants.TOOL_CONFIG_MSG_TRANSACTION, bb.array(), 0);
    }

    public boolean registerMessageListener()
    {
        // Without this registration postMessage is never called for incoming transactions.
        return BasicComm.registerMessageListener(ComConstants.TOOL_CONFIG_MSG_TRANSACTION, this);
    }

    public void postMessage(Message msg)
    {
        try
        {
            ByteBuffer compressedBuff = ByteBuffer.wrap(msg.data);

            // msg.size is taken as the decompressed length; a negative value is rejected, and the
            // outer catch logs it.
            int decompressedSize = msg.size;
            if (decompressedSize < 0)
            {
                throw new IllegalArgumentException("invalid tool config message size: " + decompressedSize);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream in = new GZIPInputStream(new ByteBufferInputStream(compressedBuff));

            try
            {
                byte[] chunk = new byte[8192];
                int len, currRemaining = decompressedSize;
                // Reads no more than the bytes still expected and stops early at end of stream;
                // for a size of 20000 the reads ask for 8192, 8192 and 3616 bytes, and a size of 0
                // gives an empty buffer.
                while (currRemaining > 0
                       && ((len = in.read(chunk, 0, Math.min(chunk.length, currRemaining))) > 0))
                {
                    out.write(chunk, 0, len);
                    currRemaining -= len;
                }
            }
            catch (Exception e)
            {
                Log.err(this, "failure decompressing tool config message ", e);
                // After logging, the message is dropped; the finally block still closes the
                // stream.
                return;
            }
            finally
            {
                in.close();
            }

            byte[] ba = out.toByteArray();
            ByteBuffer decompressedBuff = ByteBuffer.wrap(ba);

            ToolMessageTransaction trx = ToolMessageTrxSerializer.deserialize(decompressedBuff);

            // The transaction is handed on with null as the first argument.
            getToolConfigAgent().processTransaction(null, trx);
        }
        catch(Throwable t)
        {
            // Any failure, including errors, is logged here and never propagates to the messaging
            // layer.
            Log.err(this, "postMessage failure: ", t);
        }
    }
}

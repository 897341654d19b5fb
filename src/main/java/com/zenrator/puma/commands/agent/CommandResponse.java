/*
 * Singleton enum that sends command transactions out and processes incoming ones. sendToManager
 * serializes a transaction into a buffer of exactly its computed size and hands it to BasicComm
 * under the command message type. registerMessageListener subscribes this instance to that same
 * type. postMessage gunzips the payload, deserializes it and passes it to the agent command
 * handler.
 */
package com.zenrator.puma.commands.agent;

import com.zenrator.core.BasicComm;
import com.zenrator.core.commands.common.CommandTransaction;
import com.zenrator.core.commands.common.CommandTrxSerializer;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.io.ByteBufferInputStream;
import com.zenrator.util.logging.Log;

import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

/**
 * Sends command transactions to Core Communication service.
 */
public enum CommandResponse implements MessageListener, CvsVersionInterface {
    
    INSTANCE;
    
    public static CommandResponse getInstance(){
        return INSTANCE;
    }

    public static final CvsInfo VERSION = new CvsInfo("$Id: CommandResponse.java 23907 2011-03-18 00:02:22Z jdoe $");
    

    public CvsInfo version() {
        return VERSION;
    }

    public String module() {
        return "CommandResponse";
    }
   
    private AgentCommandHandler _agentCommandHandler;

    private AgentCommandHandler getAgentCommandHandler(){
        // This lazy lookup is unsynchronized, but every caller assigns the same INSTANCE, so a
        // race only repeats the assignment.
        if(_agentCommandHandler == null){
            _agentCommandHandler = AgentCommandHandler.INSTANCE;
        }
        return _agentCommandHandler;
    }

    
    public boolean sendToManager(CommandTransaction trx){
        // The size is computed first so the buffer holds exactly the serialized transaction, and
        // bb.array() sends no unused tail.
        int dataSize = CommandTrxSerializer.getTrxSize(trx);
        ByteBuffer bb = ByteBuffer.allocate(dataSize);
        CommandTrxSerializer.serialize(bb, trx);
    
        return BasicComm.send(ComConstants.COMMAND_MSG_TRANSACTION, bb.array(), 0);
    }
    
    public boolean registerMessageListener(){
        return BasicComm.registerMessageListener(ComConstants.COMMAND_MSG_TRANSACTION, this);
    }


  public void postMessage(Message msg) {
     try {
          ByteBuffer compressedBuff = ByteBuffer.wrap(msg.data);
        // msg.size is taken as the decompressed length, and ba is allocated to match it.
        int decompressedSize = msg.size; 
        byte ba[] = new byte[decompressedSize];
        GZIPInputStream in = new GZIPInputStream(new ByteBufferInputStream(compressedBuff));
        try {
          int currPos = 0;
          int currRemaining = decompressedSize;
          int len;
          // With size 100, reads of 60 and then 40 leave currRemaining at 0, so the next read
          // returns 0 and ends the loop. A stream that ends early returns -1 and leaves the tail
          // of ba as zeros.
          while((len = in.read(ba, currPos, currRemaining)) > 0) {
            currPos += len;
            currRemaining -= len;
          }
        }
        catch(Exception e) {
          Log.err(this, "failure decompressing command message ", e);
          // Returning here skips deserialization, while the finally block still closes the stream.
          return;
        }
        finally{
          in.close(); 
        }
          ByteBuffer decompressedBuff = ByteBuffer.wrap(ba);
          CommandTransaction trx = CommandTrxSerializer.deserialize(decompressedBuff);
          getAgentCommandHandler().processTransaction(trx);
      }
      catch(Throwable t) {
        Log.err(this, "postMessage failure: ", t);
      }
    }
}

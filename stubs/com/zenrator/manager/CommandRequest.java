/*
 * Part of the manager STAND-IN (see StandInManager): the network command request (524). It builds
 * a CommandTransaction with the tree's CommandTrxSerializer, gzipped with the uncompressed length
 * in the message size, as the agent's CommandResponse reads it, and prints the agent's 524 replies.
 */
package com.zenrator.manager;

import com.zenrator.core.commands.common.Command;
import com.zenrator.core.commands.common.CommandTransaction;
import com.zenrator.core.commands.common.CommandTrxSerializer;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class CommandRequest
{
    private static int _lastId;

    private CommandRequest() { }

    /**
     * "whois|traceroute|nslookup HOST" runs the command for HOST under a new id; "cancel ID"
     * cancels the command of that id.
     */
    static Message request(List<String> input) throws IOException
    {
        CommandTransaction trx = new CommandTransaction();
        if (input.get(0).equals("cancel"))
        {
            trx.setCommand(Command.CANCEL);
            trx.setId(Integer.parseInt(input.get(1)));
        }
        else
        {
            trx.setCommand(input.get(0).equals("whois") ? Command.WHOIS : input.get(0).equals("traceroute") ? Command.TRACERT : Command.NSLOOKUP);
            trx.setId(++_lastId);
            trx.setParams(new String[] { input.get(1) });
        }
        Message m = new Message(ComConstants.COMMAND_MSG_TRANSACTION, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, "agent", "manager");
        Console.gzip(m, CommandTrxSerializer.serialize(trx).array());
        return m;
    }

    /** The command's id, its output (HTML line breaks as new lines) and its end mark. */
    static String received(Message m)
    {
        CommandTransaction trx = CommandTrxSerializer.deserialize(ByteBuffer.wrap(m.data));
        String data = trx.getData() == null ? "" : new String(trx.getData(), StandardCharsets.ISO_8859_1);
        return "Command " + trx.getId() + " output:\n" + data.replace("<br>", "\n");
    }
}

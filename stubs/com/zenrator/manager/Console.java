/*
 * STAND-IN: the console of the manager stand-in (see StandInManager). It takes one request a line,
 * "<type> <input>", builds the payload with the tree's own classes (the ones the agent reads it
 * with), sends it to the last agent that authenticated, and prints the agent's replies, decoded.
 * It also answers the agent's own secret key request (301) with a key it generates (300).
 *
 *   500 <method> [parameter ...]           Tool API call on the agent's NewToolApi; @<local file>
 *                                          gives that file's text (e.g. an ActionRequest)
 *   501 <interface> <method> [parameter ...] tool command
 *   502 [argument ...]                     FAST config request (default: defaults), answered by 503
 *   523 [impl:<agent path>:<local file>] [aux:<agent path>:<local file>] [config:<local file>]
 *       [<CONTROL>[:<alias>] ...]          tool configuration transaction; CONTROL is one of
 *                                          START STOP DELETE GET_CONFIG OVERRIDE_CONFIG NO_START
 *                                          CLEAN_UP_TOOL_FILES, without an alias for the whole agent
 *   17 <manager address>                   change manager address
 *   5                                      uninstall
 *   202 <alert class> [event info]         alert for the agent to send back in its next batch
 *   524 whois|traceroute|nslookup <host>   network command, its output streamed back as 524
 *   524 cancel <command id>                cancels a running command
 *   630 status|checksums|upgrade|cancel <version>
 *   630 send <version> <local file> [<path under updates/version>]
 *   630 script <version> <agent path of an Ant file> <target>
 *   630 revert <version> <agent path of an Ant file>   update requests (fail-back for revert)
 *   511                                    in-depth output status, answered by 512; the agent's
 *                                          output registrations (504) are answered with 505
 */
package com.zenrator.manager;

import com.zenrator.core.communications.common.DeleteNodeMsgFormat;
import com.zenrator.core.communications.common.MessageParsingInterface;
import com.zenrator.core.communications.common.lmi.LogManagementRegistryClient;
import com.zenrator.core.toolconfig.common.ToolMessageTransaction;
import com.zenrator.core.toolconfig.common.ToolMessageTrxSerializer;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.puma.toolconfig.common.ToolControl;
import com.zenrator.puma.toolconfig.common.ToolUtil;
import com.zenrator.tools.fast.FastToolConfigHandler;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlParse;
import com.zenrator.utilities.ByteArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.KeyGenerator;

public class Console extends Thread
{
    private final StandInManager _manager;
    private final FastToolConfigHandler _fastConfig = new FastToolConfigHandler(null);
    private int _requestId;

    public Console(StandInManager manager)
    {
        super("console");
        setDaemon(true);
        _manager = manager;
    }

    @Override
    public void run()
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        try
        {
            while ((line = in.readLine()) != null)
            {
                String[] words = line.trim().split("\\s+");
                if (words[0].length() == 0) continue;
                try
                {
                    if (_manager._agent == null) _manager.print("No agent is connected");
                    else request(_manager._agent, Integer.parseInt(words[0]), Arrays.asList(words).subList(1, words.length));
                }
                catch (Exception e)
                {
                    _manager.print("Request not sent: " + e);
                }
            }
        }
        catch (Exception e)
        {
            _manager.print("Console closed: " + e);
        }
    }

    /**
     * Builds the request of this type from the console's words and sends it.
     */
    void request(StandInManager.Agent agent, int type, List<String> input) throws Exception
    {
        Message m = new Message(type, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, "0", "manager");
        switch (type)
        {
            case 500:
            case 501:
                // <ToolMsg|ToolCmdMsg><method|interface Id= MethodName= Parameter0..n-1=>n</..></..>
                int first = (type == 500) ? 1 : 2;
                Udl call = new Udl(input.get(0), input.size() - first);
                call.addAttribute("Id", (long) ++_requestId);
                if (type == 501) call.addAttribute("MethodName", input.get(1));
                for (int i = first; i < input.size(); i++)
                    call.addAttribute("Parameter" + (i - first), input.get(i).startsWith("@")
                        ? new String(Files.readAllBytes(new File(input.get(i).substring(1)).toPath())) : input.get(i));
                Udl msg = new Udl(type == 500 ? "ToolMsg" : "ToolCmdMsg");
                msg.addElement(call);
                m.data = UdlParse.toXml(msg).getBytes();
                break;
            case FastToolConfigHandler.PACKET_FC_REQUEST:
                // the data request's id goes in the size field, and the agent answers the source
                ByteBuffer request = ByteBuffer.allocate(1024);
                _fastConfig.createRequest(request, input.isEmpty() ? Arrays.asList("defaults") : input);
                m.data = Arrays.copyOf(request.array(), request.position());
                m.size = ++_requestId;
                break;
            case ComConstants.TOOL_CONFIG_MSG_TRANSACTION:
                ToolMessageTransaction trx = new ToolMessageTransaction();
                trx.setTrxID(++_requestId);
                for (String word : input)
                {
                    String[] part = word.split(":", 3);
                    if (part[0].equals("impl")) trx.addImplFile(new File(part[2]), part[1]);
                    else if (part[0].equals("aux")) trx.addAuxFile(new File(part[2]), part[1]);
                    else if (part[0].equals("config")) trx.setConfig(new String(Files.readAllBytes(new File(part[1]).toPath())));
                    else trx.setControl(part.length > 1 ? part[1] : ToolUtil.NON_ALIAS_CONTROL, ToolControl.valueOf("CONTROL_" + part[0]));
                }
                gzip(m, ToolMessageTrxSerializer.serialize(trx).array());
                break;
            case ComConstants.MSG_CHANGE_MANAGER_HOSTNAME:
                // one byte the agent skips, then the UDL XML with the new address
                Udl address = new Udl("ChangeManagerHostname");
                address.addAttribute("parentIp", input.get(0));
                byte[] xml = UdlParse.toXml(address).getBytes();
                m.data = new byte[xml.length + 1];
                m.data[0] = (byte) type;
                System.arraycopy(xml, 0, m.data, 1, xml.length);
                break;
            case ComConstants.MSG_DELETE_NODE:
                m.data = MessageParsingInterface.encodeMessage(new DeleteNodeMsgFormat(), type);
                break;
            case ComConstants.ALERT_DIST_MSG_CONTROL_ALERT:
                Alert alert = (Alert) Class.forName("com.zenrator.puma.alerts." + input.get(0)).getConstructor(String.class)
                        .newInstance("StandInManager");
                if (input.size() > 1) alert.setEventInfo(String.join(" ", input.subList(1, input.size())));
                m.data = alert.toWireFormat();
                break;
            case ComConstants.COMMAND_MSG_TRANSACTION:
                m = CommandRequest.request(input);
                break;
            case ComConstants.UPDATES_MSG_TRANSACTION:
                List<Message> segments = UpdateRequest.request(input);
                for (Message segment : segments.subList(0, segments.size() - 1)) agent.send(segment);
                m = segments.get(segments.size() - 1);
                break;
            case LogManagementRegistryClient.MSG_IND_INFO_REQUEST:
                m = InDepthRequest.request();
                break;
            default:
                throw new IllegalArgumentException("no request of type " + type + " on this console");
        }
        if (m.size == 0) m.size = m.data.length;
        agent.send(m);
        _manager.print("Sent " + type + " (" + m.data.length + " bytes)");
    }

    /**
     * Prints a reply of the agent, decoded, or answers its request; false for a type that is not
     * the console's.
     */
    boolean answer(StandInManager.Agent agent, Message m) throws Exception
    {
        switch (m.messageType)
        {
            case 500:
                // <ToolResponse><ResponseValue Id= Value=[class name] [class name=serialized object]/></..>
                Udl value = UdlParse.fromXml(new String(m.data)).getElementByName("ResponseValue");
                String type = value.getAttribute("Value").getDataAsString();
                Udl object = (type == null) ? null : value.getAttribute(type);
                _manager.print("Reply 500 to request " + value.getAttribute("Id").getDataAsString() + ": "
                        + show(object == null ? value.getAttribute("Value").getDataAsObject() : ByteArray.toObject(object.getDataAsBytes())));
                return true;
            case FastToolConfigHandler.PACKET_FC_RESPONSE:
                Map<String, Udl> entries = _fastConfig.parseResponse(ByteBuffer.wrap(m.data));
                _manager.print("Reply 503 to request " + m.size + ": " + (entries == null ? new String(m.data) : entries.size() + " entries"));
                if (entries != null) for (Map.Entry<String, Udl> entry : entries.entrySet())
                    _manager.print("Entry \"" + entry.getKey() + "\":\n" + UdlParse.toXml(entry.getValue()));
                return true;
            case ComConstants.TOOL_CONFIG_MSG_TRANSACTION:
                _manager.print("Reply 523:\n" + ToolMessageTrxSerializer.deserialize(ByteBuffer.wrap(m.data)));
                return true;
            case ComConstants.SECRET_CENTER_REQUEST_MESSAGE_ID:
                Udl key = new Udl("SecretKey");
                key.addAttribute("Key", KeyGenerator.getInstance("AES").generateKey().getEncoded());
                Message reply = new Message(ComConstants.SECRET_CENTER_KEY_MESSAGE_ID, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, "0", "manager");
                reply.data = UdlParse.toXml(key).getBytes();
                reply.size = reply.data.length;
                agent.send(reply);
                _manager.print("Agent asks for the secret key (301): sent 300 " + new String(reply.data).trim());
                return true;
            case ComConstants.COMMAND_MSG_TRANSACTION:
                _manager.print(CommandRequest.received(m));
                return true;
            case ComConstants.UPDATES_MSG_TRANSACTION:
                _manager.print(UpdateRequest.received(m));
                return true;
            case LogManagementRegistryClient.MSG_CONNECT:
                agent.send(InDepthRequest.answer(m));
                _manager.print(InDepthRequest.received(m));
                return true;
            case LogManagementRegistryClient.MSG_DATA:
            case LogManagementRegistryClient.MSG_IND_INFO_REPLY:
            case LogManagementRegistryClient.MSG_GZDATA2:
                _manager.print(InDepthRequest.received(m));
                return true;
            default:
                return false;
        }
    }

    /** Gzips the request's data into m, the size field holding the uncompressed length, as the agent reads 523 and 524. */
    static void gzip(Message m, byte[] plain) throws IOException
    {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) { out.write(plain); }
        m.data = zipped.toByteArray();
        m.size = plain.length;
    }

    private static String show(Object o)
    {
        return o instanceof Udl ? UdlParse.toXml((Udl) o) : String.valueOf(o);
    }
}

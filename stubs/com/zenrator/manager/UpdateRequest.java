/*
 * Part of the manager STAND-IN (see StandInManager): the update requests (630). It builds each
 * UpdateMsgTrxn command with the tree's UpdateMsgTrxnSerializer (files go in segments of
 * UpdateMsgFileInfo.MAX_FILE_SEGMENT) and prints the agent's 630 acknowledgements.
 */
package com.zenrator.manager;

import com.zenrator.core.update.UpdateMsgFileInfo;
import com.zenrator.core.update.UpdateMsgTrxn;
import com.zenrator.core.update.UpdateMsgTrxn.Transaction;
import com.zenrator.core.update.UpdateMsgTrxnSerializer;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

final class UpdateRequest
{
    private static long _lastId;

    private UpdateRequest() { }

    /**
     * "status|checksums|upgrade|cancel VERSION", "send VERSION FILE [DEST]",
     * "script VERSION SCRIPT TARGET" or "revert VERSION SCRIPT"; SCRIPT is a path on
     * the agent, relative to its folder. A file is sent in as many messages as it has segments.
     */
    static List<Message> request(List<String> input)
    {
        List<Message> messages = new ArrayList<Message>();
        UpdateMsgTrxn trx = new UpdateMsgTrxn();
        trx.setTrxID(++_lastId);
        trx.setUpgradeVersion(input.get(1));
        switch (input.get(0))
        {
            case "status": trx.setTrxnType(Transaction.CMD_AGENT_STATUS); break;
            case "checksums": trx.setTrxnType(Transaction.CMD_FILE_CHECKSUMS); break;
            case "upgrade": trx.setTrxnType(Transaction.CMD_UPGRADE_AGENT); break;
            case "cancel": trx.setTrxnType(Transaction.CMD_CANCEL_OPERATION); break;
            case "script":
                trx.setTrxnType(Transaction.CMD_EXE_SCRIPT);
                trx.setScriptExe(input.get(2));
                trx.setScriptParams(input.get(3));
                break;
            case "revert":
                trx.setTrxnType(Transaction.CMD_REVERT_AGENT);
                trx.setScriptExe(input.get(2));
                break;
            case "send":
                File file = new File(input.get(2));
                UpdateMsgFileInfo fi = new UpdateMsgFileInfo(file, true, input.size() > 3 ? input.get(3) : file.getName());
                trx.setTrxnType(Transaction.CMD_SEND_FILE);
                trx.addUpdateFile(fi);
                for (int offset = 0; offset == 0 || offset < fi.getFileSize(); offset += UpdateMsgFileInfo.MAX_FILE_SEGMENT)
                {
                    fi.loadFile(offset);
                    messages.add(message(trx));
                    fi.unloadFile();
                }
                return messages;
            default: throw new IllegalArgumentException("unknown update request " + input.get(0));
        }
        messages.add(message(trx));
        return messages;
    }

    private static Message message(UpdateMsgTrxn trx)
    {
        Message m = new Message(ComConstants.UPDATES_MSG_TRANSACTION, System.currentTimeMillis(), ComConstants.MSG_PRIORITY_HIGH, "agent", "manager");
        m.data = UpdateMsgTrxnSerializer.serialize(trx).array();
        m.size = m.data.length;
        return m;
    }

    /** The acknowledgement: id, version, type, its files (size, checksum) and its text. */
    static String received(Message m)
    {
        UpdateMsgTrxn trx = UpdateMsgTrxnSerializer.deserialize(ByteBuffer.wrap(m.data));
        StringBuilder text = new StringBuilder("Update " + trx.getTrxID() + " (" + trx.getUpgradeVersion() + ") " + trx.getTrxnType());
        for (String key : trx.getUnmodifiedUpdateFilesKeys())
        {
            UpdateMsgFileInfo fi = trx.getUpdateFile(key);
            text.append("\n    " + key + (fi == null ? "" : " size " + fi.getFileSize() + " checksum " + fi.getFileChecksum()));
        }
        if (trx.getAckInfo() != null) text.append(": " + trx.getAckInfo());
        return text.toString();
    }
}

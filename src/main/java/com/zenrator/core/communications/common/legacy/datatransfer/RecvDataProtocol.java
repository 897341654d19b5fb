/*
 * Protocol for a peer that is receiving a file. Each FILE_PACKET is written at the offset carried
 * in the message length, marked complete in the zmap and acknowledged. Handshakes carry a state
 * code, and all other message types are reported as out of place.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.MESSAGE;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.MESSAGE_TYPE_NAMES;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

import java.io.IOException;

/**
 * The Recieve Peer Protocol
 */
public class RecvDataProtocol extends AbstractDataProtocol {

	public static final CvsInfo VERSION = new CvsInfo("$Id: RecvDataProtocol.java 24423 2011-07-15 00:24:49Z rtriebwasser $");

	/** {@inheritDoc} */
	public CvsInfo version() {
		return VERSION;
	}

	/** {@inheritDoc} */
	public String module() {
		return "Data Transfer Protocol: Recv";
	}

	public boolean enterState(DataPeer peer) {
		return true;
	}

	public boolean exitState(DataPeer peer) {
		return true;
	}

    public void handleData(DataPeer peer, int msgType, byte[] data, int msgLen) {
        switch (msgType) {
            case MESSAGE.FILE_HANDSHK:
                handleHandshake(peer, msgLen, data);
                break;
            case MESSAGE.FILE_HEADER:
                errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_HEADER);
                break;
            case MESSAGE.FILE_PACKET:
                // For packets, msgLen carries the write offset, not a length.
                handlePacket(peer, msgLen, data);
                break;
            case MESSAGE.FILE_ACK:
                errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_ACK);
                break;
            case MESSAGE.FILE_REQ:
                errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_REQ);
                break;
            case MESSAGE.FILE_GET:
                errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_GET);
                break;
            default:
                errorMoop(peer, MESSAGE_TYPE_NAMES.UNKNOWN_MESSAGE);
        }
    }

	private void handlePacket(DataPeer peer, int offset, byte[] data) {
		Log._8_mode_debug(this, "Receive just received a packet."
				+ "  offset: " + offset);

		if (peer != null && data != null) {
			try {
				// The zmap is marked and the ack sent only after write succeeds, so an IOException
				// leaves the offset unmarked and unacknowledged, with only a log entry.
				peer.write(offset, data);
				peer.setZmap(offset, true);
				sendAck(peer, offset);
			} catch (IOException ioe) {
				error("Exception while writing data", ioe.getMessage());
				return;
			}
		}

	}

	private void sendAck(DataPeer peer, int offset) {
		if (peer != null) {
			Message m = new Message();
			m.messageType = MESSAGE.FILE_ACK;
			// The ack echoes the offset in the size field, e.g. a packet at offset 4096 is acked
			// with size 4096.
			m.size = offset;
			peer.sendMessage(m);
		}
	}

	private void handleHandshake(DataPeer peer, int msgLen, byte[] data) {
		Log._8_mode_debug(this, "Receive just received a handshake."
				+ "  msgsize: " + msgLen);

		// As in the idle handler, a null or empty data array skips the handshake even though the
		// state is read from msgLen.
		if (data != null && data.length > 0) {
			byte state;
			try {
				// Low eight bits of msgLen: 1 means XFER, 2 means RECV, and 255 becomes -1, which
				// is IDLE.
				state = (byte) (msgLen);
			} catch (NumberFormatException nfe) {
				state = TransferConstants.STATE.ERROR;
			}

			switch (state) {
			case TransferConstants.STATE.OK:
				break;
			case TransferConstants.STATE.XFER:
				// XFER is answered with sendOk; RECV is reported as an out-of-place handshake
				// tagged :Recv.
				sendOk(peer);
				break;
			case TransferConstants.STATE.RECV:
				errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_HANDSHK
						+ ":Recv");
				break;
			case TransferConstants.STATE.SHUTDOWN:
				handleShutdown(peer);
				break;
			case TransferConstants.STATE.IDLE:
				// An IDLE handshake resets this peer with the Reset Echo reason.
				resetSig(peer, MESSAGE_TYPE_NAMES.RESET_ECHO);
				break;
			// Unlisted states, including ERROR, are logged with the data text and reset the peer.
			default:
				String extra = null;
				if (data != null) {
					extra = new String(data);
				}
				errorUKS(peer, state, extra);
				break;
			}
		}
	}
}

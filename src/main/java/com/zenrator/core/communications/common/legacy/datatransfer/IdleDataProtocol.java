/*
 * Protocol used while a peer is idle. It accepts a file header, which starts receiving a new file,
 * and a handshake carrying a state code, and reports every other message type as out of place.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.ERROR_STRINGS;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.MESSAGE;
import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.MESSAGE_TYPE_NAMES;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

/**
 * The idle/default protocol for Data Protocols.
 */
public class IdleDataProtocol extends AbstractDataProtocol {

	public static final CvsInfo	VERSION	= new CvsInfo("$Id: IdleDataProtocol.java 24423 2011-07-15 00:24:49Z rtriebwasser $");

	/** {@inheritDoc} */
	public CvsInfo version() {
		return VERSION;
	}
	
	/** {@inheritDoc} */
	public String module() {
		return "Data Transfer Protocol: Idle";
	}

	public boolean enterState(DataPeer peer) {
		return true;
	}
	public boolean exitState(DataPeer peer) {
		return true;
	}

	public void handleData(DataPeer peer, int msgType, byte[] data, int msgLen) {
		// FILE_GET and any other unlisted type fall to the default and are reported as
		// UnknownMessage.
		switch (msgType) {
		case MESSAGE.FILE_HANDSHK:
			handleHandshake(peer, msgLen, data);
			break;
		case MESSAGE.FILE_HEADER:
			handleHeader(peer, TransferConstants.getCStrings(data));
			break;
		case MESSAGE.FILE_PACKET:
			errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_PACKET);
			break;
		case MESSAGE.FILE_ACK:
			errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_ACK);
			break;
		case MESSAGE.FILE_REQ:
			errorMoop(peer, MESSAGE_TYPE_NAMES.FILE_REQ);
			break;
		default:
			errorMoop(peer, MESSAGE_TYPE_NAMES.UNKNOWN_MESSAGE);
		}
	}

	private void handleHeader(DataPeer peer, String[] strs) {
		Log._8_mode_debug(this, "Idle just received a header.");

		// Fewer than three strings are ignored without logging. Example: bytes a.txt, 0, dir, 0,
		// 100, 0 split into "a.txt", "dir" and "100", giving receiveNewFile("a.txt", "dir", 100).
		if (peer != null && strs != null && strs.length > 2) {
			long sz;
			try {
				sz = Long.parseLong(strs[2]);
				peer.receiveNewFile(strs[0], strs[1], sz); // filename, basedir,
															// filesize
			} catch (Exception ex) {
				// This also catches anything thrown by receiveNewFile; the peer is not reset
				// either way.
				error(ERROR_STRINGS.ERROR_MIF, "FileHeader missing file size");
				return;
			}
		}
	}

	private void handleHandshake(DataPeer peer, int msgLen, byte[] data) {
		Log._8_mode_debug(this, "Idle just received a handshake."
				+ " msgsize: " + msgLen);

		// The state comes from msgLen, yet nothing happens when data is null or empty.
		if (data != null && data.length > 0) {
			byte state;
			try {
				// The cast keeps the low eight bits: msgLen 1 gives XFER, and 258 also gives 2,
				// which is RECV.
				state = (byte) (msgLen);
			} catch (NumberFormatException nfe) {
				state = TransferConstants.STATE.ERROR;
			}

			switch (state) {
			case TransferConstants.STATE.OK:
				break;
			// A transfer or receive state seen while idle resets the peer with the Transfer
			// complete reason.
			case TransferConstants.STATE.XFER:
				resetSig(peer, MESSAGE_TYPE_NAMES.TRANSFER_COMPLETE);
				break;
			case TransferConstants.STATE.RECV:
				resetSig(peer, MESSAGE_TYPE_NAMES.TRANSFER_COMPLETE);
				break;
			case TransferConstants.STATE.SHUTDOWN:
				handleShutdown(peer);
				break;
			case TransferConstants.STATE.IDLE:
				sendOk(peer);
				break;
			// ERROR and any unlisted value land here; data is decoded with the platform charset
			// for the log.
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

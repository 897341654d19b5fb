/*
 * Handles incoming transfer messages for a data peer, dispatching on message type. Handshakes,
 * acks and packet requests are acted on, while header, packet, get and unknown types are passed to
 * errorMoop with a label naming the type. An ack marks its offset in the peer's zmap and wakes the
 * peer once verifyZmapCompletion reports completion; a request passes its offset to requestPacket.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.logging.Log;

public class XferDataProtocol extends AbstractDataProtocol {
	
	@Override
	public CvsInfo version() {
		return VERSION;
	}

	public static final CvsInfo VERSION = new CvsInfo("$Id: XferDataProtocol.java 24423 2011-07-15 00:24:49Z devuser $");

	public XferDataProtocol() {
	}

	public String module() {
		return "Data Transfer Protocol: Xfer";
	}

	/**
	 * Entering or leaving this state never fails.
	 */
	public boolean enterState(DataPeer datapeer) {
		return true;
	}

	public boolean exitState(DataPeer datapeer) {
		return true;
	}

	public void handleData(DataPeer datapeer, int messageType, byte data[],
			int messageSize) {
		switch (messageType) {
		case TransferConstants.MESSAGE.FILE_HANDSHK:
			handleHandshake(datapeer, messageSize, data);
			break;

		case TransferConstants.MESSAGE.FILE_HEADER:
			errorMoop(datapeer, "FileHeader");
			break;

		case TransferConstants.MESSAGE.FILE_PACKET:
			errorMoop(datapeer, "FilePacket");
			break;

		case TransferConstants.MESSAGE.FILE_ACK:
			handleAck(datapeer, messageSize);
			break;

		case TransferConstants.MESSAGE.FILE_REQ:
			handleReq(datapeer, messageSize);
			break;

		case TransferConstants.MESSAGE.FILE_GET:
			errorMoop(datapeer, "FileGet");
			break;

		default:
			errorMoop(datapeer, "UnknownMessage");
			break;
		}
	}

	/**
	 * The offset comes from the message size field passed in by handleData.
	 */
	protected void handleAck(DataPeer datapeer, int offset) {
		Log._8_mode_debug(this,
				(new StringBuilder())
						.append("Send just received an ack: ").append(offset)
						.toString());
		if (datapeer != null) {
			datapeer.setZmap(offset, true);
			if (datapeer.verifyZmapCompletion()) {
				datapeer.wakeUp();
			}
		}
	}

	protected void handleReq(DataPeer datapeer, int offset) {
		Log._8_mode_debug(this,
				(new StringBuilder())
						.append("Send just received a request: ").append(offset)
						.toString());
		if (datapeer != null) {
			datapeer.requestPacket(offset);
		}
	}

	/**
	 * Acts only when data is non-empty, but the state is read from msgSize, not from the data; the
	 * data bytes serve only as text for an unexpected-state error. RECV is answered with sendOk,
	 * RESET goes through resetSig, SHUTDOWN goes to handleShutdown, and OK does nothing.
	 */
	protected void handleHandshake(DataPeer datapeer, int msgSize, byte data[]) {
		Log._8_mode_debug(this, (new StringBuilder())
				.append("Send just received a handshake. msgsize: ")
				.append(msgSize).toString());
		if (data != null && data.length > 0) {
			byte state = TransferConstants.STATE.ERROR;
			try {
				state = (byte) msgSize;
			} catch (NumberFormatException nfe) {
			}
			switch (state) {
			case TransferConstants.STATE.SHUTDOWN:
				handleShutdown(datapeer);
				break;

			case TransferConstants.STATE.RESET:
				resetSig(datapeer, "Reset Echo");
				break;

			case TransferConstants.STATE.OK:
				break;

			case TransferConstants.STATE.XFER:
				errorMoop(datapeer, "FileHandshk:Xfer");
				break;

			case TransferConstants.STATE.RECV:
				sendOk(datapeer);
				break;
			default:
				String message = null;
				if (data != null) {
					message = new String(data);
				}
				errorUKS(datapeer, state, message);
				break;
			}
		}
	}
}

/*
 * Variant of XferDataProtocol whose handleData passes only handshake, acknowledgement and request
 * messages to the inherited handlers. Headers, packets, gets and unknown types are dropped with no
 * log entry or reset.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.core.communications.common.legacy.datatransfer.TransferConstants.MESSAGE;

/**
 * The transfer class.
 */
public class StickyXferDataProtocol
        extends XferDataProtocol {

    @Override
	public void handleData( DataPeer peer, int msgType, byte[] data, int msgLen ) {
		switch ( msgType ) {
		case MESSAGE.FILE_HANDSHK:
			handleHandshake( peer, msgLen, data );
			break;
		case MESSAGE.FILE_ACK:
			handleAck( peer, msgLen );
			break;
		case MESSAGE.FILE_REQ:
			handleReq( peer, msgLen );
			break;
		default:
			break;
		}
	}

}

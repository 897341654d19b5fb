/*
 * Shared helpers for the per-state data transfer protocols: logging, resetting a peer with a
 * reason, and moving a peer to shutdown. Subclasses implement the state hooks and message
 * handling, and call these helpers on bad or out-of-place input.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

public abstract class AbstractDataProtocol implements DataProtocol, CvsVersionInterface {

    public static final CvsInfo VERSION = new CvsInfo("$Id: AbstractDataProtocol.java 24423 2011-07-15 00:24:49Z rtriebwasser $");
    
	/** {@inheritDoc} */
	public abstract CvsInfo version();

	public abstract boolean enterState(DataPeer peer);
	public abstract boolean exitState(DataPeer peer);
	
	public abstract void handleData(DataPeer peer, int msgType, byte[] data, int msgLen);
	
	protected void sendOk(DataPeer peer) {
	}

	protected void resetSig(DataPeer peer, String reason) {
		if (peer != null) {
			peer.resetSig(reason);
		}
	}
	
	protected void handleShutdown(DataPeer peer) {
		Log._7_debug(this, "Peer just shut down.");
		// Both steps are skipped for a null peer, as in resetSig.
		if (peer != null) {
			peer.setState(TransferConstants.STATE.SHUTDOWN);
			peer.sterilize();
		}
	}	
		
	/**
	 * Logs the offending message name, then resets the peer with the generic out-of-place reason
	 * rather than that name.
	 */
	protected void errorMoop(DataPeer peer, String messageType) {
		debug(TransferConstants.ERROR_STRINGS.ERROR_MOOP, messageType);
		resetSig(peer,TransferConstants.ERROR_STRINGS.ERROR_MOOP);
	}

	protected void errorUKS(DataPeer peer, byte state, String msgData) {
		// The state prints as its signed decimal value, e.g. -3 for ERROR.
		debug(TransferConstants.ERROR_STRINGS.ERROR_UKS, "State: " + new Byte(state) + "  Message data: " + msgData);		
		resetSig(peer,TransferConstants.ERROR_STRINGS.ERROR_UKS);
	}	

	public void error(String title,String info) {
		// Null parts are replaced so the log line never reads "null".
		if (title == null) title = "ERROR";
		if (info == null) info = "";
		Log._3_err(this,title + ":  " + info);
	}
	
	public void debug(String title,String info) {
		Log._8_mode_debug(this,title + ":  " + info);
	}
	
}

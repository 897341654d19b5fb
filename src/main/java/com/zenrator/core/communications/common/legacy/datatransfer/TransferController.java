/*
 * Manages one transfer peer per remote node id and routes data-transfer messages between the
 * communication module and those peers. start() registers this object for the transfer packet
 * range, the controller range and all connection changes, so newInstance (construct, then start)
 * is the normal way to get a working controller. Incoming messages go through postMessage:
 * controller-range types create or tear down peers, and peer-range types are handed to the
 * matching peer. Outgoing control messages (create, abort, suspend) are built here and sent
 * through sendMessage, and ended transfers are forwarded to the one TransferEndListener set by
 * setTransferEndListener. The peer map is the shared state and every access locks on it; after
 * dispose() no new peers are created and incoming messages are ignored.
 */
package com.zenrator.core.communications.common.legacy.datatransfer;

import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.MessageListener;
import com.zenrator.core.communications.common.comminfo.ConnectionListener;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;
import com.zenrator.util.reflect.FieldMap;
import com.zenrator.util.udl.Udl;
import com.zenrator.util.udl.UdlMap;

import java.io.File;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TransferController implements TransferEndListener,
		MessageListener, TransferComponent, CvsVersionInterface,
		ConnectionListener {

	/**
	 * Peers keyed by remote node id, the same string used as message source and destination; every
	 * read and write synchronizes on this map itself.
	 */
	private final Map<String, TransferPeer> _transferPeers;
	private final ComModule _comModule;
	/**
	 * Receives transfer-ended callbacks and is also consulted by isPeerOnline and
	 * getNewMessageSource; may be null.
	 */
	private TransferEndListener _updateComponent;
	/**
	 * Source id stamped on every outgoing message; a value of "0" is swapped for a new one in
	 * sendMessage.
	 */
	private String _messageSource;
	/**
	 * Cleared only by dispose(); while false, transfers, new peers and incoming messages are
	 * refused.
	 */
	private boolean _running;
	private static final String PROGRESS_DELIM = ";";
	private static final NumberFormat PERCENT_FMT = NumberFormat
			.getPercentInstance();
	/**
	 * Used when a remote create request carries no timeout argument.
	 */
	public static final long DEFAULT_TIMEOUT = Long.MAX_VALUE;

	public static final String DEFAULT_BASE_DIRECTORY = "C:\\";
	/**
	 * Routing results of determineDestination; only DEST_CONTROLLER and DEST_PEER lead anywhere,
	 * and the two negative values are logged as lost.
	 */
	private static final int DEST_UNKNOWN = -2;
	private static final int DEST_INVALID = -1;
	private static final int DEST_CONTROLLER = 0;
	private static final int DEST_PEER = 1;

	private static final String DEST_CONTROLLER_STRING = "controller";
	private static final String DEST_PEER_STRING = "peer";

	private static final String CREATE_NEW_RELATIONSHIP = "createNew";

	private static final String TEAR_DOWN_RELATIONSHIP = "teardown";

	private static final String INITIATE_ARG = "initiate";

	private static final String INITIATE_RESUME = "initiateResume";

	private static final String ABORT_ARG = "abort";

	private static final String SUSPEND_ARG = "suspend";

	public static final CvsInfo VERSION = new CvsInfo(
			"$Id: TransferController.java 24423 2011-07-15 00:24:49Z devuser $");

	@Override
	public CvsInfo version() {
		return VERSION;
	}

	protected TransferController(ComModule comModule, String myname) {
		_transferPeers = new HashMap<String, TransferPeer>();
		_updateComponent = null;
		_messageSource = "manager";
		_running = true;
		_comModule = comModule;
		_messageSource = myname;
	}

	/**
	 * Registers for both message ranges and all connection events; nothing reaches postMessage
	 * until this has run.
	 */
	protected void start() {
		for (int i = ComConstants.FTP_PACKETMIN; i <= ComConstants.FTP_PACKETMAX; i++) {
			_comModule.addListener(i, this);
		}
		for (int i = TransferConstants.MESSAGE.FTP_CONTROLLER_MIN; i <= TransferConstants.MESSAGE.FTP_CONTROLLER_MAX; i++) {
			_comModule.addListener(i, this);
		}
		_comModule.getAdapter().addConnectionListener(this,
				ConnectionListener.ALL);
	}

	public static TransferController newInstance(ComModule comModule,
			String myname) {
		TransferController tc = new TransferController(comModule, myname);
		tc.start();
		return tc;
	}

	public String module() {
		return "Data Transfer Controller";
	}

	public void setTransferEndListener(TransferEndListener listener) {
		_updateComponent = listener;
	}

	public void setMessageSource(String messageSource) {
		_messageSource = messageSource;
	}

	public String getMessageSource() {
		return _messageSource;
	}

	/**
	 * Walks a snapshot of peer ids, so a peer removed in the meantime yields null from getPeer and
	 * is skipped.
	 */
	public void abort() {
		Collection<String> peerIds = getPeerNames();
		Iterator itor = peerIds.iterator();
		do {
			if (!itor.hasNext()) {
				break;
			}
			String id = (String) itor.next();
			TransferPeer peer = getPeer(id);
			if (peer != null) {
				peer.abort();
			}
		} while (true);
	}

	public void abort(String id) {
		TransferPeer peer = getPeer(id);
		if (peer != null) {
			peer.abort();
		}
	}

	/**
	 * Joins peer, file name, bytes transferred and file size with ';', followed by three more
	 * delimiters; an unknown id yields an error text instead of null.
	 */
	public String getPeerInfo(String peerName) {
		String retVal = null;
		TransferPeer tp = getPeer(peerName);
		if (tp != null) {
			retVal = (new StringBuilder()).append(tp.getPeer())
					.append(PROGRESS_DELIM).append(tp.getFilename())
					.append(PROGRESS_DELIM).append(tp.getTransferred())
					.append(PROGRESS_DELIM).append(tp.getFileSize())
					.append(PROGRESS_DELIM).append(PROGRESS_DELIM)
					.append(PROGRESS_DELIM).toString();
		} else {
			retVal = (new StringBuilder())
					.append("Peer does not exist: "
							+ peerName).toString();
		}
		return retVal;
	}

	/**
	 * Returns false without logging when disposed; otherwise a failure logs the id, local parent
	 * directory, remote base directory (empty if null) and file name.
	 */
	public boolean transferData(String id, File f, String peersBaseDir,
			int transferLimit) {
		boolean retVal = false;
		if (_running) {
			TransferPeer peer = null;
			peer = getPeer(id);
			if (peer != null) {
				retVal = beginTransfer(peer, f, peersBaseDir, transferLimit);
				if (!retVal) {
					if (peersBaseDir == null) {
						peersBaseDir = "";
					}
					// The parent directory is taken from the absolute form of f, so a bare
					// relative name is logged against the working directory.
					Log._3_err(this, new String[] {
							"Transfer failed to initiate.  ID: \'", id,
							"\'  Local modifier to relative directory: \'",
							f.getAbsoluteFile().getParentFile().getAbsolutePath(),
							"\'  Remote modifier to relative directory: \'",
							peersBaseDir, "\'  File: \'", f.getName(), "\'" });
				}
			} else {
				if (peersBaseDir == null) {
					peersBaseDir = "";
				}
				Log._3_err(this, new String[] {
						"Transfer failed to initiate, ",
						"peer did not exist.  ID: \'", id,
						"\'  Local modifier to relative directory: \'",
						f.getAbsoluteFile().getParentFile().getAbsolutePath(),
						"\'  Remote modifier to relative directory: \'",
						peersBaseDir, "\'  File: \'", f.getName(), "\'" });
			}
		}
		return retVal;
	}

	private boolean beginTransfer(TransferPeer peer, File f,
			String peersBaseDir, int transferLimit) {
		return peer.beginTransfer(f, peersBaseDir, transferLimit);
	}

	/**
	 * Both short overloads create the local peer and also send the initiate message to the remote
	 * node.
	 */
	public boolean createPeer(String nodeId) {
		return createPeer(nodeId, Long.MAX_VALUE, true, this);
	}

	public boolean createPeer(String nodeId, long timeout) {
		return createPeer(nodeId, timeout, true, this);
	}

	/**
	 * contactPeer is false when reacting to a remote create request, so the reply does not send
	 * another create back; tc is handed to the new peer.
	 */
	public boolean createPeer(String nodeId, long timeout,
			boolean contactPeer, TransferComponent tc) {
		boolean result = false;
		TransferPeer peer = establishTransfer(nodeId, timeout, _comModule, tc);
		if (peer != null) {
			result = true;
			if (contactPeer) {
				sendInitiateContact(nodeId, timeout);
			}
		} else {
			Log._3_err(this, new String[] { "Unable to create peer.  ID: ",
					nodeId });
		}
		return result;
	}

	/**
	 * Disposes every peer under the map lock, then empties the map and clears _running.
	 */
	public void dispose() {
		synchronized (_transferPeers) {
			for (Iterator itor = _transferPeers.values().iterator(); itor
					.hasNext(); ((TransferPeer) itor.next()).dispose()) {
			}
			_transferPeers.clear();
			_running = false;
		}
	}

	/**
	 * Builds "transferred/total;percent;file name;" from the peer's counters; for example 512 of
	 * 2048 bytes gives "512/2.0 k;25%;name;" in an English locale, and an unknown id gives "No
	 * file.;100%;-;".
	 */
	public String getProgressUpdate(String id) {
		StringBuffer buff = new StringBuffer();
		TransferPeer peer = getPeer(id);
		if (peer == null) {
			String empty = (new StringBuilder()).append("No file.")
					.append(";").append(PERCENT_FMT.format(1.0D))
					.append(PROGRESS_DELIM).append("-").append(PROGRESS_DELIM)
					.toString();
			return empty;
		}
		long total = peer.getFileSize();
		long trans = peer.getTransferred();
		// A negative size means there is no file yet; a transferred count of -1 is treated as
		// zero.
		if (total < 0L) {
			buff.append("No file.");
			buff.append(";");
		} else {
			if (trans == -1L) {
				trans = 0L;
			}
			buff.append(sizeToSizeH(trans));
			buff.append("/");
			buff.append(sizeToSizeH(total));
			buff.append(PROGRESS_DELIM);
		}
		// Sizes below 1 report 100% and '-' in place of the name, which also keeps the division
		// below from dividing by zero.
		if (total < 1L) {
			buff.append(PERCENT_FMT.format(1.0D));
		} else {
			buff.append(PERCENT_FMT.format((double) trans * 1.0D
					/ (double) total));
		}
		buff.append(PROGRESS_DELIM);
		if (total < 1L) {
			buff.append("-");
		} else {
			buff.append(peer.getFilename());
		}
		buff.append(PROGRESS_DELIM);
		return buff.toString();
	}

	/**
	 * Unlike suspendReq, this disposes the removed peer.
	 */
	public void remove(String id) {
		synchronized (_transferPeers) {
			TransferPeer peer = _transferPeers.remove(id);
			if (peer != null) {
				peer.dispose();
			}
		}
	}

	/**
	 * Needs a String under "peer" and a Long under "lastCommunicationThreshold". A missing key or
	 * an existing peer returns false, and a wrong type is logged and returns false. On success the
	 * peer is rebuilt from the whole config and the remote node is sent an initiate message.
	 */
	public boolean resume(Map config) {
		boolean retVal = false;
		if (config != null) {
			String nodeId = null;
			Long timeout = null;
			try {
				nodeId = (String) config.get("peer");
				timeout = (Long) config.get("lastCommunicationThreshold");
				if (nodeId != null && timeout != null) {
					TransferPeer tp = establishConfiguredTransfer(nodeId,
							timeout.longValue(), config, _comModule, this);
					if (tp != null) {
						sendInitiateContact(nodeId, timeout.longValue());
						retVal = true;
					}
				}
			} catch (ClassCastException cce) {
				Log._3_err(this, new String[] {
						"Unable to resume transfer for: ", nodeId });
			}
		}
		return retVal;
	}

	/**
	 * Attempts to resume transfer with each peer persistence configuration.
	 */
	public void resumeAll(Map config) {
		// Values that are not maps are skipped, and the result of each resume is not collected.
		if (config != null) {
			Collection c = config.values();
			if (c != null) {
				Iterator itor = c.iterator();
				do {
					if (!itor.hasNext()) {
						break;
					}
					Object o = itor.next();
					if (o instanceof Map) {
						resume((Map) o);
					}
				} while (true);
			}
		}
	}

	/**
	 * Returns suspended configs keyed by peer id, the shape resumeAll accepts; peers whose suspend
	 * yields null are left out.
	 */
	public Map suspend() {
		Map retVal = new HashMap();
		Collection<String> peerIds = getPeerNames();
		for (Iterator itor = peerIds.iterator(); itor.hasNext();) {
			String id = (String) itor.next();
			Map config = suspend(id);
			if (config != null) {
				retVal.put(id, config);
			}
		}

		return retVal;
	}

	/**
	 * Sends a 607 suspend message to the peer after suspending it locally.
	 */
	public Map suspend(String id) {
		Map retVal = suspendReq(id);
		Message m = new Message();
		m.destination = id;
		m.messageType = TransferConstants.MESSAGE.PEER_DESTROY;
		m.data = TransferConstants
				.makeCStrings(new String[] { "suspend" });
		m.timeStamp = System.currentTimeMillis();
		m.source = _messageSource;
		sendMessage(m);
		return retVal;
	}

	/**
	 * Takes the peer's config and drops the peer from the map without disposing it; used both for
	 * local suspends and when the remote asks to suspend.
	 */
	private Map suspendReq(String id) {
		Map retVal = null;
		TransferPeer peer = getPeer(id);
		if (peer != null) {
			retVal = peer.suspend();
			synchronized (_transferPeers) {
				_transferPeers.remove(id);
			}
		}
		return retVal;
	}

	/**
	 * Starts the peer from an empty config named DataPeer.
	 */
	protected TransferPeer establishTransfer(String nodeId, long timeout,
			ComModule target, TransferComponent tc) {
		TransferPeer retVal = null;
		if (_running) {
			retVal = establishConfiguredTransfer(nodeId, timeout, new UdlMap(
					new Udl("DataPeer")), target, tc);
		}
		return retVal;
	}

	/**
	 * The hasPeer check and the insert are separate steps, so the put is checked again: if another
	 * peer appeared for nodeId in between, the old one is put back and null is returned. Null is
	 * also returned when disposed or when target is null.
	 */
	protected TransferPeer establishConfiguredTransfer(String nodeId,
			long timeout, Map config, ComModule target, TransferComponent tc) {
		TransferPeer retVal = null;
		boolean success = false;
		if (_running) {
			if (!hasPeer(nodeId) && target != null) {
				DataPeerImpl dpi = new DataPeerImpl(nodeId, timeout, config,
						target, _messageSource, tc);
				dpi.start();
				retVal = dpi;
				synchronized (_transferPeers) {
					TransferPeer old = _transferPeers.put(nodeId, retVal);
					if (old != null) {
						_transferPeers.put(nodeId, old);
					} else {
						success = true;
					}
				}
			}
			if (!success) {
				retVal = null;
			}
		}
		return retVal;
	}

	/**
	 * Relays to sendTransferEnded, which forwards to the registered listener.
	 */
	public void endTransfer(String nodeId, String path, int endType,
			String endMessage, Map transferData) {
		sendTransferEnded(nodeId, path, endType, endMessage, transferData);
	}

	/**
	 * With no listener registered, every peer counts as online.
	 */
	public boolean isPeerOnline(String peer) {
		if (_updateComponent != null) {
			return _updateComponent.isPeerOnline(peer);
		} else {
			return true;
		}
	}

	/**
	 * Drops messages when disposed, when null, or when destination or source is missing; the rest
	 * are routed by message type.
	 */
	public void postMessage(Message msg) {
		if (_running && msg != null) {
			boolean validMessage = true;
			String dest = msg.destination;
			String src = msg.source;
			byte data[] = msg.data;
			if (dest == null) {
				Log._8_mode_debug(this,
						"Message posted has no destination.");
				validMessage = false;
			}
			if (src == null) {
				Log._8_mode_debug(this, "Message posted has no source.");
				validMessage = false;
			}
			if (validMessage) {
				switch (determineDestination(msg)) {
				case DEST_CONTROLLER:
					destinationController(src, msg);
					break;

				case DEST_PEER:
					destinationPeer(src, msg);
					break;

				default:
					Log._8_mode_debug(this, new String[] { "Lost message.  source: ", src, " destination: ", dest });
					break;
				}
			}
		}
	}

	/**
	 * The peer range is tested before the controller range, so a type in both goes to the peer;
	 * types in the transfer packet range but in neither sub-range are DEST_UNKNOWN, and anything
	 * outside it is DEST_INVALID.
	 */
	private int determineDestination(Message msg) {
		int type = msg.messageType;
		if (type >= ComConstants.FTP_PACKETMIN && type <= ComConstants.FTP_PACKETMAX) {
			if (type >= TransferConstants.MESSAGE.FTP_PEER_MIN && type <= TransferConstants.MESSAGE.FTP_PEER_MAX) {
				return DEST_PEER;
			}
			if (type >= TransferConstants.MESSAGE.FTP_CONTROLLER_MIN && type <= TransferConstants.MESSAGE.FTP_CONTROLLER_MAX) {
				return DEST_CONTROLLER;
			}
			return DEST_UNKNOWN;
		} else {
			return DEST_INVALID;
		}
	}

	/**
	 * The sender id serves as the peer id; the first C string is the command argument and, for a
	 * create, the second is the timeout.
	 */
	private void destinationController(String id, Message msg) {
		byte dataBytes[] = msg.data;
		String data[] = TransferConstants.getCStrings(dataBytes);
		if (data.length >= 1) {
			String messageArg = data[0];
			switch (msg.messageType) {
			case TransferConstants.MESSAGE.PEER_CREATE:
				String timeout = null;
				if (data.length > 1) {
					timeout = data[1];
				}
				messageCreateNewRelationship(id, messageArg, timeout, data);
				break;

			case TransferConstants.MESSAGE.PEER_DESTROY:
				messageTearDownRelationship(id, messageArg);
				break;

			default:
				Log._8_mode_debug(this, (new StringBuilder()).append(
						"Incoming message for TC has unknown type.  Type: ")
						.append(msg.messageType).toString());
				break;
			}
		} else {
			Log._8_mode_debug(
					this,
					(new StringBuilder())
							.append("Incoming message for TC does not have enough arguments.  Arg size: ")
							.append(data.length).toString());
		}
	}

	/**
	 * "initiate" makes a local peer without contacting the sender back, and a timeout that is not
	 * numeric makes Long.parseLong throw; "initiateResume" is accepted but does nothing here, and
	 * anything else is logged.
	 */
	protected void messageCreateNewRelationship(String id, String messageArg,
			String timeout, String data[]) {
		if (messageArg.equals("initiate")) {
			if (timeout != null) {
				createPeer(id, Long.parseLong(timeout), false, this);
			} else {
				createPeer(id, DEFAULT_TIMEOUT, false, this);
			}
		} else if (!messageArg.equals("initiateResume")) {
			Log._8_mode_debug(this, new String[] {
					"Incoming message for TC, type: ",
					"createNew",
					", does not have a recognizable argument: ", messageArg });
		}
	}

	/**
	 * "abort" disposes and removes the peer; "suspend" only removes it, and the returned config is
	 * not kept.
	 */
	private void messageTearDownRelationship(String id, String messageArg) {
		if (messageArg.equals("abort")) {
			remove(id);
		} else if (messageArg.equals("suspend")) {
			suspendReq(id);
		} else {
			Log._8_mode_debug(this, new String[] {
					"Incoming message for TC, type: ",
					"teardown",
					", does not have a recognizable argument: ", messageArg });
		}
	}

	/**
	 * Without a local peer, any message other than a teardown or a handshake sends an abort
	 * teardown back to the sender, which that side handles in messageTearDownRelationship by
	 * removing its peer. Excluding teardowns keeps two sides from sending aborts back and forth.
	 */
	private void destinationPeer(String source, Message msg) {
		TransferPeer peer = getPeer(source);
		if (peer != null) {
			peer.postMessage(msg);
		} else if (msg.messageType != TransferConstants.MESSAGE.PEER_DESTROY
				&& msg.messageType != TransferConstants.MESSAGE.FILE_HANDSHK) {
			Log._7_debug(this, new String[] {
					"Restarting peer.  Could not get peer: ", source,
					"  type: ", TransferConstants.MESSAGE.toString(msg.messageType) });
			Message m = new Message();
			m.destination = source;
			m.messageType = TransferConstants.MESSAGE.PEER_DESTROY;
			m.data = TransferConstants
					.makeCStrings(new String[] { "abort" });
			m.timeStamp = System.currentTimeMillis();
			m.source = _messageSource;
			sendMessage(m);
		}
	}

	/**
	 * A message is sent only when the module has a route target for its destination; otherwise it
	 * is dropped without logging.
	 */
	private void sendMessage(Message msg) {
		if (_comModule != null) {
			MessageListener listener = _comModule.getMessageRouteTarget(msg.destination);
			if (listener != null) {
				// A source of "0" is replaced via getNewMessageSource().
				if (_messageSource != null && _messageSource.equals("0")) {
					String newSource = getNewMessageSource();
					// With no replacement, the message is dropped and "0" stays, so the next send
					// tries again.
					if (newSource == null) {
						return;
					}
					_messageSource = newSource;
					msg.source = _messageSource;
				}
				listener.postMessage(msg);
				Log._B_event_debug(
						this,
						new String[] {
								"Transfer controller sending a message.  type: ",
								String.valueOf(msg.messageType), "  size: ",
								String.valueOf(msg.size), "  src: ",
								msg.source, "  dest: ",
								msg.destination, "  time: ",
								String.valueOf(msg.timeStamp), "  data: ",
								String.valueOf(msg.data) });
			}
		}
	}

	/**
	 * Returns null when no listener is set, which makes sendMessage drop messages while the source
	 * is "0".
	 */
	public String getNewMessageSource() {
		if (_updateComponent != null) {
			return _updateComponent.getNewMessageSource();
		} else {
			return null;
		}
	}

	/**
	 * Returns false and only logs when no listener is registered. A FieldMap is loaded first, and
	 * its backing map is what the listener receives.
	 */
	private boolean sendTransferEnded(String id, String path, int endtype,
			String endMessage, Map transferData) {
		Log._8_mode_debug(this, new String[] { "Ending transfer: id: ", id,
				"  path: ", path, "  type: ", String.valueOf(endtype) });
		if (_updateComponent == null) {
			Log._8_mode_debug(
					this,
					new String[] {
							"Transfer Peer: \'",
							id,
							"\' without a controller just ended with type: ",
							String.valueOf(endtype) });
			return false;
		}

		Udl config = null;
		if (transferData instanceof FieldMap) {
			((FieldMap) transferData).loadMap();
			transferData = ((FieldMap) transferData).getBackingMap();
		}
		if (transferData instanceof UdlMap) {
			config = ((UdlMap) transferData).getUdl();
		}
		if (config == null) {
			config = new Udl("DataPeer");
			Map newmap = new UdlMap(config);
			newmap.putAll(transferData);
		}
		if (_updateComponent != null) {
			_updateComponent.endTransfer(id, path, endtype, endMessage,
					transferData);
		}
		return true;
	}

	public TransferPeer getPeer(String id) {
		TransferPeer retVal = null;
		synchronized (_transferPeers) {
			retVal = _transferPeers.get(id);
		}
		return retVal;
	}

	/**
	 * Copies the keys under the lock so callers can iterate without holding it and without seeing
	 * later changes.
	 */
	public Collection<String> getPeerNames() {
		synchronized (_transferPeers) {
			return Collections.unmodifiableCollection(new Vector<String>(
					_transferPeers.keySet()));
		}
	}

	/**
	 * Sends a create message with the arguments "initiate" and the timeout as decimal text, which
	 * the remote handles in messageCreateNewRelationship.
	 */
	private void sendInitiateContact(String id, long timeout) {
		String args[] = { "initiate", Long.toString(timeout) };
		Message msg = new Message();
		msg.destination = id;
		msg.source = _messageSource;
		msg.messageType = TransferConstants.MESSAGE.PEER_CREATE;
		msg.data = TransferConstants.makeCStrings(args);
		msg.timeStamp = System.currentTimeMillis();
		sendMessage(msg);
	}

	/**
	 * Formats a byte count in binary units: below 1024 (negative values included) as plain bytes,
	 * then k to one decimal and M and G to two. For example, 1536 / 102.4 = 15 gives "1.5 k", and
	 * 5,000,000 >> 10 = 4882, 4882 / 10.24 rounds to 477, giving "4.77 M". From 1024 G upward it
	 * prints whole G.
	 */
	public static String sizeToSizeH(long s) {
		if (s < 1024L) {
			return String.valueOf(s);
		}
		if (s < 0x100000L) {
			return String.valueOf((double) Math.round((double) s / 102.4D) / 10D)
					+ " k";
		}
		if (s < 0x40000000L) {
			return String.valueOf((double) Math
					.round((double) (s >> 10) / 10.24D) / 100D)
					+ " M";
		}
		if (s < 0x10000000000L) {
			return String.valueOf((double) Math
					.round((double) (s >> 20) / 10.24D) / 100D)
					+ " G";
		} else {
			return String.valueOf(s >> 30) + " G";
		}
	}

	public int getTimescale() {
		return 10;
	}

	/**
	 * Any connect or disconnect of a child discards the peer keyed by its uid, so a new
	 * relationship must be created afterwards.
	 */
	@Override
	public void childConnected(int uid) {
		remove(String.valueOf(uid));
	}

	@Override
	public void childDisconnected(int uid) {
		remove(String.valueOf(uid));
	}

	/**
	 * Parent connection changes discard the peer keyed "manager".
	 */
	@Override
	public void parentConnected() {
		remove(String.valueOf("manager"));
	}

	@Override
	public void parentDisconnected() {
		remove(String.valueOf("manager"));
	}

	@Override
	public boolean hasPeer(String id) {
		boolean containsKey;
		synchronized (_transferPeers) {
			containsKey = _transferPeers.containsKey(id);
		}
		return containsKey;
	}
}

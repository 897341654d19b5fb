/*
 * Client-side parent connection that routes the superclass's network work through a
 * NioCenterOnClient running on its own thread. initializeNIOClient builds and starts the center,
 * waits under _nioSemaphore until it connects, then takes the center's two exit queues and starts
 * a QueueReader thread that decodes their bytes and posts messages to the com module. Sends, the
 * auth send and connectionVerified poll until the center is connected or until the reader sees the
 * authentication acknowledgement and sets _zenratorAuthenticationComplete. Each wait arms a named
 * kill timer whose KillTask reports to killKey after _cryptoHandshakeTimeout, and cancels it once
 * the wait ends; closeParentConnection runs its teardown once until initializeNIOClient clears
 * _parentConnectionClosing.
 */
package com.zenrator.core.communications.nio.client;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.common.ComModule;
import com.zenrator.core.communications.common.ComNetworkParent;
import com.zenrator.core.communications.common.comminfo.ConnectionListener;
import com.zenrator.core.communications.nio.ConnectionEndedObject;
import com.zenrator.core.communications.nio.NioCenter;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.util.FifoQueue;
import com.zenrator.core.communications.nio.util.KillInfo;
import com.zenrator.core.communications.nio.util.KillTask;
import com.zenrator.core.communications.nio.util.MessageByteConverter;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.core.communications.nio.util.TimeScheduler;
import com.zenrator.puma.communications.common.ComConstants;
import com.zenrator.puma.communications.common.Message;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Parent connection that talks to the manager over non blocking IO.
 * 
 * The blocking style methods of the super class (sendAuthenticationMsg,
 * connectionVerified and others) wait here until the nio center has connected
 * or the zenrator authentication has been acknowledged.
 */
public class NioComNetworkParent extends ComNetworkParent implements
		CvsVersionInterface, ReportInfo, KillInfo {
	
	private final ConnectionListener _connectListener;
	/**
	 * Null means no live center; volatile because sender threads, the queue reader and closing
	 * threads all read it while another thread may null it.
	 */
	private volatile NioCenter _niocenter = null;
	/**
	 * Set from the result of initializeNIOClient and reset to true on close; isRunning only
	 * consults the center while this is true.
	 */
	private boolean _usesNIO = true;
	private boolean _usesNIODetermined = false;
	private FifoQueue _dataFromNio = null;
	private FifoQueue _priorityDataFromNio = null;
	
	/**
	 * Monitor that serializes initialization, start, the auth send, verification and
	 * getManagerName; the timed waits inside it release the monitor and recheck the center's state
	 * each time they wake.
	 */
	private Object _nioSemaphore = new Object();
	private ZenraTorThread _niocenterThread = null;
	private QueueReader _queueReader = null;
	/**
	 * Set by sendAuthenticationMsg once the auth bytes are handed to the center; until then the
	 * queue reader holds every decoded message.
	 */
	private boolean _zenratorAuthenticationSent = false;
	/**
	 * Set by the queue reader when the authentication acknowledgement arrives; senders and
	 * connectionVerified wait on it, and both auth flags are cleared in
	 * completeCloseParentConnection.
	 */
	private boolean _zenratorAuthenticationComplete = false;
	/**
	 * Milliseconds: 1000 * 60 * 5 = 300000, five minutes, unless the property overrides it; used
	 * both for kill timers and the center's own handshake timeout.
	 */
	private long _cryptoHandshakeTimeout = 1000 * 60 * 5;
	protected TimeScheduler _cryptoTimeScheduler = new TimeScheduler();
	/**
	 * Maps a wait-site name such as "isRunning" to its pending KillTask, so each name holds at
	 * most one timer.
	 */
	private HashMap _timers = new HashMap();
	/**
	 * Guard so closeParentConnection runs once per connection; initializeNIOClient clears it for
	 * the next one.
	 */
	private volatile boolean _parentConnectionClosing = false;

	public NioComNetworkParent(ComModule comModuleIn, ConnectionListener connectionListener) {
		super(comModuleIn);
		_connectListener = connectionListener;
		// The timeout is read once here, so a later property change does not reach this instance.
		getProperties();
	}

	// Internal Class Cvs Tag Retrieval
	public static final CvsInfo VERSION = new CvsInfo(
			"$Id: NioComNetworkParent.java 24745 2011-09-23 23:37:02Z devuser $");

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return "NioComNetworkParent";
	}

	public Message installRequest(String ip, int port, Message outPacket) {
		return super.installRequest(ip, port, outPacket);
	}

	private void getProperties() {
		// The property key is used exactly as spelled; a missing value leaves the default.
		String timeout = ContegoCorePropertyMap.getInstance().puma().getProperty("CyptoHandshakeTimeout");
		if (timeout != null) {
			try {
				// A value such as "60000" gives one-minute kill timers; an unparsable value is
				// ignored and the default stays.
				_cryptoHandshakeTimeout = Long.parseLong(timeout);
			} catch (Exception e) {
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Parent
	// //////////////////////////////////////////////////////////////////////////////

	public boolean sendPacketViaDataChannel(byte[] messageBytes) {
		// Nothing to send counts as success without touching the center.
		if (messageBytes == null || messageBytes.length == 0) {
			return true;
		}
		// With no center the method returns false at once, without waiting.
		if (_niocenter != null) {
			boolean printOnce = true;
			// Blocks the caller, polling every 500 ms, until the zenrator auth is acknowledged or
			// the nio center stops; the kill timer closes the connection if this exceeds the
			// crypto handshake timeout.
			while (_niocenter != null && nioCenterIsRunning()
					&& !_zenratorAuthenticationComplete) {
				if (printOnce) {
					if (Log.test(this, 8)) {
						Log._8_mode_debug(this,
								"Waiting on trigeoauth before sending message.");
					}
					printOnce = false;
					// Armed only on the first pass, so one timer covers the whole wait.
					createTimer("sendPacketViaDataChannel");
				}
				ZenraTorThread.canSleep(500);
			}
			// printOnce is false only if a timer was armed, so only then is there one to cancel.
			if (!printOnce) {
				cancelTimer("sendPacketViaDataChannel");
			}
			// The loop also ends when the center stops or is nulled, so this recheck tells a
			// received ack apart from a dead connection.
			if (_niocenter != null && nioCenterIsRunning()) {
				if (!printOnce && Log.test(this, 8)) {
					Log._8_mode_debug(this,
							"Trigeoauth received, attempting to send message.");
				}
				// The two-argument overload sends at priority 2.
				nioCenterSend(null,messageBytes);
				return true;
			}
		}
		return false;
	}

	public boolean sendPacketViaPriorityChannel(byte[] messageBytes) {
		if (messageBytes == null || messageBytes.length == 0) {
			return true;
		}
		// The fallback still waits for the auth ack, inside sendPacketViaDataChannel.
		if (!comModule.isPriorityChannelEnabled()) {
			// priority channel turned off, fall back to the data channel
			return sendPacketViaDataChannel(messageBytes);
		}
		if (_niocenter != null) {
			boolean printOnce = true;
			while (_niocenter != null && nioCenterIsRunning()
					&& !_zenratorAuthenticationComplete) {
				if (printOnce) {
					if (Log.test(this, 8)) {
						Log
								._8_mode_debug(this,
										"Waiting on trigeoauth before sending message via priority.");
					}
					printOnce = false;
					createTimer("sendPacketViaPriorityChannel");
				}
				ZenraTorThread.canSleep(500);
			}
			if (!printOnce) {
				cancelTimer("sendPacketViaPriorityChannel");
			}
			if (_niocenter != null && nioCenterIsRunning()) {
				if (!printOnce && Log.test(this, 8)) {
					Log
							._8_mode_debug(this,
									"Trigeoauth received, attempting to send message via priority.");
				}
				// Priority 1, where the data channel uses 2.
				nioCenterSend(null,messageBytes,1);
				return true;
			}

		}
		return false;
	}

	/**
	 * method used to run the blocking logic of a network send, Used only if NIO
	 * is not used
	 */
	public void run() {
		// usesNio always returns true, so the superclass blocking loop never runs from here.
		if (!usesNio()) {
			super.run();
		}
		return;
	}

	public boolean start() {
		// No superclass thread is started; the center's thread and the queue reader do the work.
		if (usesNio()) {
			return true;
		}
		return super.start();
	}

	/**
	 * Closes the parent connection once: posts a disconnect message to the com
	 * module, hands the nio center a connection ended object and then tears
	 * the connection down.
	 */
	protected void closeParentConnection(String reason) {
		if (!_parentConnectionClosing) {
			_parentConnectionClosing = true;
			// The id is always 0 here; it is written into the closing message and the connection
			// ended object.
			int id = 0;
			Log.status("Communications",
					"Parent disconnection signaled: ( id:" + id + " ):  "
							+ "Disconnect reason: " + reason);
			if (_niocenter != null) {
				Message newMessage = new Message();
				newMessage.messageType = ComConstants.MSG_NIO_INTERNAL_CONNECTION_CLOSING;
				// Four-byte big-endian encoding of the id, carried as the message data.
				ByteBuffer bb = ByteBuffer.allocate(4);
				bb.putInt(id);
				newMessage.hops = 0;
				newMessage.timeStamp = 0;
				newMessage.priority = 0;
				newMessage.destination = "";
				newMessage.source = "";
				newMessage.size = 0;
				newMessage.data = bb.array();
				// Posted before teardown so the com module hears of the closing while the center
				// still exists.
				postToComModule(newMessage);
				try {
					nioCenterSetConnectionsEndedObject(null,new ConnectionEndedObject(id));
				} catch (NullPointerException npe) {
				}
				// Both branches end in the same teardown; the branch only decides whether a
				// closing message and ended object are produced first.
				completeCloseParentConnection(0, reason);
			} else {
				completeCloseParentConnection(0, reason);
			}
		}
	}

	/**
	 * Resets per-connection state only while a center exists, then always nulls the center, stops
	 * the reader and runs the superclass close.
	 */
	protected void completeCloseParentConnection(int id, String reason) {	
		if (_niocenter != null) {			
			_zenratorAuthenticationSent = false;
			_zenratorAuthenticationComplete = false;
			_dataFromNio = null;
			_priorityDataFromNio = null;
			// Back to the defaults so the next initializeNIOClient decides NIO use again.
			_usesNIO = true;
			_usesNIODetermined = false;
			nioCenterClose(reason);
		}
		_niocenter = null;
		Log._5_notice(this, "niocenter is null");
		if (_queueReader != null) {
			// stop only clears a flag; the reader thread exits on its next loop check, which may
			// follow a 500 ms sleep.
			_queueReader.stop();
		}
		_queueReader = null;
		super.closeParentConnection(reason);
	}

	/**
	 * Callback from the center when a connection key is cancelled; takes the full close path,
	 * including the closing message.
	 */
	public void reportCancelledKey(ConnectionsKey key, String reason) {
		Log
				._7_debug(this,
						"NioComNetworkParent canceling a key");
		closeParentConnection(reason);
	}

	/**
	 * Kill-timer callback; goes straight to completeCloseParentConnection, so no closing message
	 * is posted and _parentConnectionClosing is not set.
	 */
	public void killKey(ConnectionsKey ck, String reason) {
		Log.warning(this, "KillTask killing nio");
		completeCloseParentConnection(0, reason);
	}

	public short isRunning() {
		if (_usesNIO) {
			if (_niocenter != null) {
				boolean printOnce = true;
				// Polls every 50 ms until the center connects or stops.
				while (_niocenter != null && nioCenterIsRunning() && !nioCenterIsConnected()) {
					if (printOnce) {
						if (Log.test(this, 8)) {
							Log._8_mode_debug(this, "Waiting on nio center to finish connecting for is running.");
						}
						printOnce = false;
						createTimer("isRunning");
					}
					ZenraTorThread.canSleep(50);
				}
				// Called even when no timer was armed; cancelTimer then just returns false.
				cancelTimer("isRunning");
				if (!printOnce && Log.test(this, 8)) {
					Log._8_mode_debug(this, "Nio center has completed connection attempt for is running.");
				}
				// A running value of 0 stays 0; otherwise it becomes 2 with a live center and 0
				// without one, e.g. 2 with a stopped center becomes 0.
				if (running != 0) {
					if (_niocenter != null && nioCenterIsRunning()) {
						running = 2;
					} else {
						running = 0;
					}
				}
			} else {
				running = 0;
			}
		}
		return super.isRunning();
	}
	
	/**
	 * checks to see if there is a nio center valid to talk to
	 * @return boolean is _niocenter alive
	 */
	public boolean isNioAlive() {
		boolean retVal = false;
		// Only checks that a center exists, not that it is running or connected.
		if (_niocenter != null) {
			retVal = true;
		}
		return retVal;
	}

	// ////////functions for determining if we must use legacy or NIO
	// networks//
	protected boolean initializeNIOClient(SSLContext context,String ip, int port) {
		boolean retVal = false;
		// Marked running before the center starts; reset to 0 below if initialization fails.
		running = 2;
		synchronized (_nioSemaphore) {
			Log._6_info(this, "Creating Nio Center for Client.");
			_niocenter = initiateNioCenterOnClient(ip);
			// Cleared so a later close of this new connection is not skipped by the guard.
			_parentConnectionClosing = false;
			nioCenterSetContext(context);
			nioCenterSetListeningPort(port);
			// The center runs on its own thread; this thread only polls its state.
			_niocenterThread = new ZenraTorThread(_niocenter,
					"NioComNetworkParent");
			_niocenterThread.start();
			Log._6_info(this, "Starting Nio Center for Client thread.");
			boolean printOnce = true;
			while (_niocenter != null && nioCenterIsRunning() && !nioCenterIsConnected()) {
				if (printOnce) {
					if (Log.test(this, 8)) {
						Log._8_mode_debug(this,
								"Waiting on nio to complete initialization.");
					}
					printOnce = false;
					createTimer("initializeNIOClient");
				}
				try {
					// wait releases _nioSemaphore for up to 500 ms, so other holders can run while
					// this thread waits.
					_nioSemaphore.wait(500);
				} catch (Exception e) {
				}
			}
			cancelTimer("initializeNIOClient");
			if (!printOnce && Log.test(this, 8)) {
				Log._8_mode_debug(this, "Nio initialize completed attempt.");
			}
			if (_niocenter != null && nioCenterIsRunning()) {
				Log._6_info(this, "Nio initialization successful.");
				// The exit queues are taken only after a successful start, and the reader is
				// started on them.
				_dataFromNio = nioCenterGetExitQueue();
				_priorityDataFromNio = nioCenterGetExitPriorityQueue();
				startQueueReader();
				retVal = true;
			}
		}
		// initialization failed: mark as not running and close the connection
		if (!retVal) {
			// Runs outside the monitor; with a center still set, closeParentConnection posts a
			// closing message before teardown.
			running = 0;
			closeParentConnection("Unable to initialize");
		}
		_usesNIO = retVal;
		_usesNIODetermined = true;
		return retVal;
	}

	protected String getManagerName() {
		synchronized (_nioSemaphore) {
			if (_niocenter != null && _usesNIO) {
				// The remote address of the center's connection, or "" once the center or NIO use
				// is gone.
				return nioCenterGetRemoteAddress(null);
			}
		}
		return "";
	}

	private NioCenter initiateNioCenterOnClient(String ip) {
		// The local name shadows the field; the caller stores the result in _niocenter.
		NioCenterOnClient _niocenter = new NioCenterOnClient();
		_niocenter.setServerName(ip);
		// This object receives the center's reportCancelledKey callbacks.
		_niocenter.setReportInfo(this);
		_niocenter.setCryptoHandshakeTimeout(_cryptoHandshakeTimeout);
		return _niocenter;
	}

	/**
	 * Waits for the nio center to finish connecting. Will return false if the
	 * nio center is gone or no longer running.
	 * 
	 * @return true if the nio center is running
	 */
	protected boolean startNioClient() {
		boolean retVal = false;
		boolean printOnce = true;
		synchronized (_nioSemaphore) {
			// Same connect wait as initializeNIOClient, but polling every 50 ms and returning only
			// whether the center is still running.
			while (_niocenter != null && nioCenterIsRunning() && !nioCenterIsConnected()) {
				if (printOnce) {
					if (Log.test(this, 8)) {
						Log
								._8_mode_debug(this,
										"Waiting on trigeoauth for starting nio client");
					}
					printOnce = false;
					createTimer("startNioClient");
				}
				try {
					_nioSemaphore.wait(50);
				} catch (Exception e) {
				}
			}
			cancelTimer("startNioClient");
			if (!printOnce && Log.test(this, 8)) {
				Log
						._8_mode_debug(this,
								"Trigeoauth verified for starting nio client");
			}
			if (_niocenter != null && nioCenterIsRunning()) {
				retVal = true;
			}
		}
		return retVal;
	}

	protected String getLocalHostName() {
		if (this.usesNio()) {
			// Precondition: a center must exist, as this reads _niocenter directly rather than
			// through a null-catching wrapper.
			return _niocenter.getLocalName();
		} else {
			return super.getLocalHostName();
		}
	}

	protected String getLocalAddress() {
		if (this.usesNio()) {
			return _niocenter.getLocalAddress();
		} else {
			return super.getLocalAddress();
		}
	}

	// ////////////////////////////Zenrator authentication methods///////

	protected boolean sendAuthenticationMsg(Udl authenticationMsg) {
		if (this.usesNio()) {
			boolean retVal = false;
			if (authenticationMsg != null) {
				// The Udl's string form is encoded with the platform default charset.
				byte[] sendAuthMsg = authenticationMsg.toString().getBytes();
				if (Log.test(this, 12)) {
					Log._C_method_debug(this, new String[] {
							"authbytes size: ",
							String.valueOf(sendAuthMsg.length) });
				}
				// The message is built by the com module with type code 18 and addressed to
				// "manager"; its size and data are then replaced with the auth bytes.
				Message m = this.comModule.buildNetworkMessage(
						18, "manager");
				m.size = sendAuthMsg.length;
				m.data = sendAuthMsg;
				boolean printOnce = true;
				synchronized (_nioSemaphore) {
					// Waits in 1000 ms steps for the center to connect before the auth bytes can
					// go out.
					while (_niocenter != null && nioCenterIsRunning()
							&& !nioCenterIsConnected()) {
						if (printOnce) {
							if (Log.test(this, 8)) {
								Log._8_mode_debug(this,
										"Waiting on connection for sending auth message");
							}
							printOnce = false;
							createTimer("sendAuthenticationMsg");
						}
						try {
							_nioSemaphore.wait(1000);
						} catch (Exception e) {
						}
					}
					cancelTimer("sendAuthenticationMsg");
					if (!printOnce && Log.test(this, 8)) {
						Log
								._8_mode_debug(this,
										"Connection complete for Sending zenrator auth.");
					}
					if (_niocenter != null && nioCenterIsRunning()) {
						nioCenterSend(null,MessageByteConverter.getBytes(m));
						retVal = true;
						// Setting this releases the queue reader, which holds decoded messages
						// until the auth is sent.
						_zenratorAuthenticationSent = true;
					}
				}
			}
			return retVal;
		} else {
			return super.sendAuthenticationMsg(authenticationMsg);
		}
	}

	protected String getConnectionStyle() {
		if (this.usesNio()) {
			return "Non Blocking IO";
		}
		else {
			return "Blocking IO";
		}
	}

	/**
	 * Waits until the zenrator authentication has been acknowledged.
	 */
	protected boolean connectionVerified(String debug) {
		if (this.usesNio()) {
			boolean retVal = false;
			boolean printOnce = true;
			synchronized (_nioSemaphore) {
				// Waits, in 500 ms steps, for the queue reader to see the auth acknowledgement.
				while (_niocenter != null && nioCenterIsRunning()
						&& !_zenratorAuthenticationComplete) {
					if (printOnce) {
						if (Log.test(this, 8)) {
							Log._8_mode_debug(this, new String[] {
									"Waiting on Zenrator Auth for: ",
									String.valueOf(debug) });
						}
						printOnce = false;
						createTimer("connectionVerified");
					}
					try {
						_nioSemaphore.wait(500);
					} catch (Exception e) {
					}
				}
				cancelTimer("connectionVerified");
				if (!printOnce && Log.test(this, 8)) {
					Log._8_mode_debug(this, new String[] {
							"Zenrator Auth received for: ", String.valueOf(debug) });
				}
				// True only if the center is still running after the ack; a stop during the wait
				// returns false.
				if (_niocenter != null && nioCenterIsRunning()) {
					retVal = true;
				}
			}
			return retVal;
		} else {
			return super.connectionVerified(debug);
		}
	}

	/**
	 * Non blocking IO is always used.
	 */
	private boolean usesNio() {
		return true;
	}

	// ///////////Kill timer methods/////////////////////////////
	protected void createTimer(String key) {
		if (Log.test(this, 8)) {
			Log._8_mode_debug(this, new String[] { "Setting kill timer for: ",
					key });
		}
		// An existing timer under the same key is cancelled first, so re-arming never leaves two
		// timers for one wait.
		KillTask destroyTask = (KillTask) _timers.get(key);
		if (destroyTask != null) {
			cancelTimer(key);
		}
		destroyTask = new KillTask(null);
		destroyTask.setKillInfo(this);
		_timers.put(key, destroyTask);
		// Fires after _cryptoHandshakeTimeout milliseconds unless cancelTimer removes it first.
		_cryptoTimeScheduler.scheduleTask(destroyTask, _cryptoHandshakeTimeout);
	}

	/**
	 * Removes and cancels the kill timer stored under the key.
	 * 
	 * @return true if a timer was cancelled
	 */
	protected boolean cancelTimer(String key) {
		// Removing before cancelling means a second call for the same key finds nothing and
		// returns false.
		KillTask destroyTask = (KillTask) _timers.remove(key);
		if (destroyTask != null) {
			if (Log.test(this, 13)) {
				Log._D_return_debug(this, new String[] {
						"Clearing kill timer: ", key });
			}
			destroyTask.cancel();
			destroyTask.cancelTask();
			return true;
		}
		if (Log.test(this, 13)) {
			Log._D_return_debug(this, new String[] {
					"Clearing kill timer but it was already null: ", key });
		}
		return false;
	}

	// //////////////////QueueReader Class///////////////////////////////////

	private class QueueReader implements Runnable {
		/**
		 * The center's two exit queues, held by the reader as they were at its start.
		 */
		final FifoQueue _inputQueue;
		final FifoQueue _inputPriorityQueue;
		// messages received before the zenrator authentication was acknowledged
		List<byte []> waitOnAuthQueue = null;

		/**
		 * Volatile so stop from another thread ends the loop.
		 */
		volatile boolean _alive = true;

		public QueueReader(FifoQueue inputQueue,
				FifoQueue inputPriorityQueue) {
			_inputQueue = inputQueue;
			_inputPriorityQueue = inputPriorityQueue;
		}

		public void stop() {
			_alive = false;
		}

		public void run() {
			while (_alive) {
				// Getting the Message from the Q
				byte [] b = null;
				// Once the ack is in, buffered messages are replayed first, oldest first, through
				// the same decode and post path.
				if (waitOnAuthQueue != null
						&& _zenratorAuthenticationComplete
						&& waitOnAuthQueue.size() > 0) {
					b = waitOnAuthQueue.remove(0);
					if (waitOnAuthQueue.isEmpty()) {
						waitOnAuthQueue = null;
					}
				} else {
					try {
						// The priority queue is always polled before the data queue, and the
						// reader sleeps 500 ms when both are empty.
						b = (byte [])_inputPriorityQueue.dequeuePoll();
						if (b == null) {
							b = (byte [])_inputQueue
									.dequeuePoll();
						}
						if (b == null) {
							ZenraTorThread.canSleep(500);
							continue;
						}
					} catch (NullPointerException npe) {
						continue;
					}
				}
				// Unmarshalling the raw message
				Message message = null;
				if (b != null) {
					// Undecodable bytes yield a null message and are skipped.
					message = MessageByteConverter.getMessage(b);
				}
				if (message == null) {
					continue;
				}
				// wait until the zenrator authentication has been sent
				boolean printOnce = true;
				// Messages are not handed to the com module until the zenrator authentication has
				// been sent; the kill timer under "run" closes the connection if sending never
				// happens within the crypto handshake timeout.
				while (!_zenratorAuthenticationSent) {
					if (printOnce) {
						Log
								._8_mode_debug(NioComNetworkParent.this,
										"waiting on trigeoauth to be sent for queue reader.");
						printOnce = false;
						createTimer("run");
					}
					ZenraTorThread.canSleep(500);
				}
				// Cancelled on every message; with no timer armed it just returns false.
				cancelTimer("run");
				if (!printOnce) {
					Log
							._8_mode_debug(NioComNetworkParent.this,
									"Trigeoauth sent for queue reader");
				}
				if (!_zenratorAuthenticationComplete) {
					// The acknowledgement itself is not posted; an internal opening message with
					// id 0 is posted in its place.
					if (message.messageType == ComConstants.MSG_NIO_UDL_AUTHENTICATION) {
						_zenratorAuthenticationComplete = true;
						if (Log.test(NioComNetworkParent.class, 7)) {
							Log
									.debug(NioComNetworkParent.this,
											"Received nio internal connection opening message");
						}
						Message newMessage = new Message();
						newMessage.messageType = ComConstants.MSG_NIO_INTERNAL_CONNECTION_OPENING;
						ByteBuffer bb = ByteBuffer.allocate(4);
						bb.putInt(0);
						newMessage.hops = 0;
						newMessage.timeStamp = 0;
						newMessage.priority = 0;
						newMessage.destination = "";
						newMessage.source = "";
						newMessage.size = 0;
						newMessage.data = bb.array();
						postToComModule(newMessage);
					}
					else {
						Log
								._5_notice(NioComNetworkParent.this,
										"misplaced message while waiting for auth ack, queueing.");
						// Messages arriving before the ack are kept so they are not lost; e.g. the
						// 11th such message closes the connection instead of being buffered.
						if (waitOnAuthQueue == null) {
							waitOnAuthQueue = new ArrayList<byte[]>(10);
						}
						if (waitOnAuthQueue.size() < 10) {
							waitOnAuthQueue.add(b);
						}
						else {
							Log
									._5_notice(
											NioComNetworkParent.this,
											new String[] {
													"Too many misplaced messages while waiting for auth ack. ",
													"Removing connection."});
							closeParentConnection("Too many misplaced messages while waiting for auth ack. Removing connection.");
						}
					}
				} else {
					if (message != null) {
						postToComModule(message);
					} else {
						Log
								._8_mode_debug(NioComNetworkParent.this,
										"Received a null message from nio.");
					}
				}
			}
		}
	}
	
	private void startQueueReader() {
		// A new reader is made for each initialization, on the queues just taken from the center.
		_queueReader = new QueueReader(_dataFromNio, _priorityDataFromNio);
		ZenraTorThread readerThread = new ZenraTorThread(_queueReader,
				"NioExitQueueHandler");
		readerThread.start();
	}

	// /////////////NioCenter public method wrappers///////////////////////////////////////
	private boolean nioCenterSend(ConnectionsKey key, byte [] data) {
		// Default priority 2 for data and auth sends.
		return nioCenterSend(key,data,2);
	}	
	
	/**
	 * These wrappers turn a null center into a neutral result, since a closing thread can null
	 * _niocenter between a caller's check and this call.
	 */
	private boolean nioCenterSend(ConnectionsKey key, byte [] data, int priority)
	{
		try {
			return _niocenter.send(key, data, priority);
		} catch (NullPointerException npe) {
			return false;
		}
	}
	
	private boolean nioCenterIsRunning() {
		try {
			// False when the center is gone, which ends every wait loop that uses it.
			return _niocenter.isRunning();
		} catch (NullPointerException npe) {
			return false;
		}
	}
	private boolean nioCenterIsConnected() {
		try {
			// False with no center; wait loops also test nioCenterIsRunning, so a missing center
			// ends them too.
			return _niocenter.isConnected();
		} catch (NullPointerException npe) {
			return false;
		}
	}	
	
	private void nioCenterClose(String reason) {
		try {
			_niocenter.close(reason);
		} catch (NullPointerException npe) {

		}
	}
	
	private String nioCenterGetRemoteAddress(ConnectionsKey key) {
		try {
			// "" with no center, matching getManagerName's own fallback.
			return _niocenter.getRemoteAddress(key);
		} catch (NullPointerException npe) {
			return "";
		}
	}
	
	private FifoQueue nioCenterGetExitQueue() {
		try {
			// Null with no center; the queue reader then gets a null queue.
			return _niocenter.getExitQueue();
		} catch (NullPointerException npe) {
			return null;
		}
	}
	
	private FifoQueue nioCenterGetExitPriorityQueue() {
		try {
			return _niocenter.getExitPriorityQueue();
		} catch (NullPointerException npe) {
			return null;
		}
	}
	
	private void nioCenterSetConnectionsEndedObject(
			ConnectionsKey key, 
			ConnectionEndedObject o
	) {
		try {
			// With no center the ended object is dropped.
			_niocenter.setConnectionsEndedObject(key, o);
		} catch (NullPointerException npe) {
		}	
	}
	
	private void nioCenterSetContext(SSLContext context) {
		try {
		// Must run before the center's thread starts, as initializeNIOClient orders it.
		_niocenter.setContext(context);
		} catch (NullPointerException npe) {
		}			
	}
	
	private void nioCenterSetListeningPort(int port) {
		try {
		// Set before the thread starts, like the context.
		_niocenter.setListeningPort(port);
		} catch (NullPointerException npe) {
		}			
	}
}

package com.zenrator.core.communications.nio.client;

import com.zenrator.core.ContegoCorePropertyMap;
import com.zenrator.core.communications.nio.NioSelector;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsData;
import com.zenrator.core.communications.nio.connectiondata.ConnectionsKey;
import com.zenrator.core.communications.nio.connectiondata.EncryptionPending;
import com.zenrator.core.communications.nio.util.ReportInfo;
import com.zenrator.core.util.LocalPortRange;
import com.zenrator.core.util.NetworkAddressUtilities;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

/**
 * Sets up and manages a socket connection between a client and a server via nio.
 */
public class NioSelectorOnClient extends NioSelector implements CvsVersionInterface {

	/** server name to connect to */
	protected String _serverName = "";

	/** lowest port number to try binding to. */
	protected int _lowport = 0;

	/** highest port number to try binding to. */
	protected int _highport = 0;

	/**
	 * Used to maintain connection information data from Server Status page for Puma and Sniper
	 */
	private ReportInfo _reportInfo = null;

	/** how long to wait (before giving up) when polling */
	private static final long _timedoutPoll = 3000; // 3 seconds

	/**
	 * The connection timeout
	 */
	private long _connectionTimeOut = (5 * 60 * 1000); // default of 5 minutes

	/**
	 * The send socket buffer size on the OS level
	 */
	private int _sendSocketBufferSize = 64 * 1024; // 64k buffer size

	/**
	 * The receive socket buffer size on the OS level
	 */
	private int _receiveSocketBufferSize = 8 * 1024; // 8k buffer size

	/** the socket channel */
	private SocketChannel _channel = null;

	/**
	 * The local port we are currently using. Tracked here so once we close the channel, we can release it in the LocalPortRange so others may use it.
	 */
	private int _usingLocalPort = 0;

	/**
	 * Constructs a new NioSelectorOnClient.
	 */
	public NioSelectorOnClient() {
		getProperties();
	}

	/**
	 * Get the properties from the property file needed for this class.
	 */
	private void getProperties() {
		String connectionTimeOut = ContegoCorePropertyMap.getInstance().puma().getProperty("NIOConnectionTimeout");
		if (connectionTimeOut != null) {
			try {
				// A value that is not a number keeps the five-minute default; negative values are
				// accepted.
				long temp = Long.parseLong(connectionTimeOut);
				_connectionTimeOut = temp;
			} catch (Exception e) {
				// nothing to do - take the default value
			}
		}
		// Both sizes are applied to the socket before connect in initiateConnection.
		_sendSocketBufferSize = ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOSendSocketBufferSize", _sendSocketBufferSize);
		Log.info(this, "Send socket buffer size: " + _sendSocketBufferSize);
		_receiveSocketBufferSize = ContegoCorePropertyMap.getInstance().puma().getIntProperty("NIOReceiveSocketBufferSize",
				_receiveSocketBufferSize);
		Log.info(this, "Receive socket buffer size: " + _receiveSocketBufferSize);
	}

	/**
	 * Set the server name.
	 * 
	 * @param serverName
	 *            The server name, cannot be a loop-back address
	 */
	public void setServerName(String serverName) {
		// Only these two literal forms are swapped for the local host name; other loopback forms
		// are stored as given.
		if (serverName.equals("localhost") || serverName.equals("127.0.0.1")) {
			// uh, oh. this is bad, 'cause nio doesn't like
			// localhost.
			try {
				// On failure _serverName keeps its previous value, which is "" at first.
				_serverName = InetAddress.getLocalHost().getHostName();
			} catch (IOException ioe) {
				Log._2_crit(this, "Fatal.  Exception trying to get local host name to ",
						"initialize nio.  Please reconfigure spop.conf->ManagerAddress to ", "be something other than 'localhost' or '127.0.0.1' or, if it ",
						"isn't specified, specify it.");
			}
		} else {
			// good: this is a non-local ip address or a real dns name
			_serverName = serverName;
		}
	}

	/**
	 * Set the low and high range for the local port range to use.
	 * 
	 * @param lowport
	 *            lowport to use
	 * @param highport
	 *            highport to use
	 */
	public void setLocalPortRange(int lowport, int highport) {
		_lowport = lowport;
		_highport = highport;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.core.communications.nio.NioSelector#isClientMode()
	 */
	@Override
	protected boolean isClientMode() {
		return true;
	}

	/**
	 * Sets the ReportInfo object for use in displaying HTML info in Puma's Server Status page and Sniper's records
	 * @param reportInfo  the ReportInfo object for keeping track of outgoing messages and incoming replies
	 */
	public void setReportInfo(ReportInfo reportInfo) {
		_reportInfo = reportInfo;
	}

	/**
	 * Attempts to connect to the configured server, after binding to a local port from the LocalPortRange.
	 */
	@Override
	protected boolean initiateConnection() {
		boolean retVal = true;

		try {
			// A new selector is opened on every attempt; close releases it on failure.
			_selector = Selector.open();
		} catch (IOException ioe) {
			handleException(ioe);
			retVal = false;
		}

		if (retVal) {
			try {
				if (Log.test(this, 8)) {
					Log._8_mode_debug(this, "Connecting to server using address: '", _serverName, "'  and port: '", String.valueOf(_listeningPort), "'");
				}
				InetSocketAddress address = new InetSocketAddress(_serverName, _listeningPort);
				_channel = SocketChannel.open();

				// Binding has to happen before connect, because a socket cannot be bound to a
				// local port once it is connected.
				if (!doLocalBinding()) {
					// okay. couldn't!
					retVal = false;
				} else {
					// Must be set before connect so that connect returns at once instead of
					// blocking.
					_channel.configureBlocking(false);
					// Set the socket buffer sizes
					_channel.socket().setSendBufferSize(_sendSocketBufferSize);
					_channel.socket().setReceiveBufferSize(_receiveSocketBufferSize);
					// In non-blocking mode connect usually returns before the connection is
					// established; completion is checked by polling finishConnect below.
					_channel.connect(address);

					try {
						// We got here ok. see if we got a response.
						int timedoutCount = 0;
						// Number of polls before giving up, e.g. the default 300000 ms timeout /
						// 3000 ms poll = 100 polls, about five minutes in total. A timeout below
						// 3000 ms gives 0, so only the single finishConnect below is tried.
						int timedoutMax = (int) (_connectionTimeOut / _timedoutPoll);
						// The channel is non-blocking, so finishConnect returns false while the
						// connection is still pending and throws IOException if it was refused.
						boolean connectStatus = _channel.finishConnect();

						while (timedoutCount < timedoutMax && !connectStatus) {
							timedoutCount++;
							ZenraTorThread.canSleep(_timedoutPoll);
							connectStatus = _channel.finishConnect();
						}

						if (connectStatus) {
							if (Log.test(this, 8)) {
								Log._8_mode_debug(this, "Connection status: received initial response from manager.");
							}
						} else {
							Log._5_notice(this, "Connection status: did not receive initial response from ", "manager.  Failing nio.");
							retVal = false;
						}
					} catch (IOException ioeForFinishConnect) {
						Log.err(this, "Connection status: Unable to complete nio  connection to address " + _serverName + "/" + _listeningPort + "  "
								+ ioeForFinishConnect.getMessage());
						if (Log.test(this, 8)) {
							Log._8_mode_debug(this, ioeForFinishConnect);
						}
						retVal = false;
					}
				}

				// connected successfully!
				if (retVal) {
					SelectionKey channelKey = null;

					// Register only after the connection has finished; a non-blocking channel
					// still pending would need OP_CONNECT instead.
					channelKey = _channel.register(_selector, SelectionKey.OP_READ);
					ConnectionsKey attachment = new ConnectionsKey();
					channelKey.attach(attachment);

					// The engine is created after the connection is registered, and it is handed
					// to ConnectionsData before the handshake starts.
					createEngine();
					SSLEngine sslEngine = _sslEngine;
					ConnectionsData cd = new ConnectionsData(attachment, channelKey, sslEngine, _channel, this);
					// we want to make the ByteBuffer pool known to the
					// connections data data class so we can make better use of
					// pools
					cd.setByteBufferPool(_bbPool);
					_connections.addConnectionsData(cd);
					if (Log.test(this, 8)) {
						Log._8_mode_debug(this, "Added key to selector for: ", getRemoteAddress(attachment));
					}
					// Marks the connection as connecting, not connected; this is only set after
					// the handshake has been started below.
					_connecting = true;

					beginHandshake((ConnectionsKey) channelKey.attachment(), sslEngine);
				}
			} catch (ClosedChannelException cce) {
				Log.err(this, "Unable to start client: " + cce.getMessage());
				if (Log.test(this, 8)) {
					Log._8_mode_debug(this, cce);
				}
				retVal = false;
			} catch (IOException ioe) {
				Log.err(this, "Unable to start client: " + ioe.getMessage());
				if (Log.test(this, 8)) {
					Log._8_mode_debug(this, ioe);
				}
				retVal = false;
			} catch (UnresolvedAddressException uae) {
				Log.err(this, "Unable to start client: " + uae.getMessage());
				if (Log.test(this, 8)) {
					Log._8_mode_debug(this, uae);
				}
				retVal = false;
			} finally {
				// Any failure after the selector was opened releases the channel, the bound local
				// port and the selector together.
				if (!retVal) {
					close("Unable to connect");
				}
			}
		}

		// Reset both flags on failure, including failure to open the selector, which never reaches
		// close.
		if (!retVal) {
			_connected = false;
			_connecting = false;
		}

		return retVal;
	}

	/**
	 * Attempt to do local binding on the available ports.
	 * 
	 * @return true if the binding occurred, false if otherwise
	 * @throws IOException
	 *             if channel.socket does not exist
	 */
	protected boolean doLocalBinding() throws IOException {
		boolean retVal = false;

		// obtain lock from local port range
		LocalPortRange.INSTANCE.lock();
		try {
			// try binding to a port within our configured range.
			while (!retVal && LocalPortRange.INSTANCE.hasAvailablePortsLeft()) {
				// we have at least 1 port that is available
				// that we can use. so let's grab a port.
				int localport = LocalPortRange.INSTANCE.getNextAvailablePort();
				// just to make sure we are within our range for sure.
				if (!LocalPortRange.INSTANCE.isInRange(localport)) {
					// An out-of-range port is neither marked in use nor failed; the loop depends
					// on hasAvailablePortsLeft changing to end.
					continue;
				}
				try {
					// attempt to use the port.
					_channel.socket().bind(new InetSocketAddress(localport));
					retVal = true;
					Log._7_debug(this, "Successful binding to port: " + localport);
					// we now use this port; so inform LocalPortRange of such.
					// we'll release this port when the channel is closed.
					LocalPortRange.INSTANCE.setPortInUse(localport);
					// Remembered so that close can return exactly this port to LocalPortRange.
					_usingLocalPort = localport;
				} catch (IOException ioe) {
					// failed to bind to that port; tell
					// LocalPortRange that we failed to bind to it.
					LocalPortRange.INSTANCE.setPortFailed(localport);
					// ok, try the next one.
					Log._B_event_debug(this, ioe);
				}
			}

			if (!retVal) {
				// failed to bind to local port.
				Log._4_warning(this, "Socket could not bind to any ports in the range of: " + LocalPortRange.INSTANCE.getLowPort() + "-"
						+ LocalPortRange.INSTANCE.getHighPort());
			}
		} finally {
			// Always unlocked, even if bind throws something other than IOException.
			LocalPortRange.INSTANCE.unlock();
		}

		return (retVal);
	}

	/**
	 * Clean up ourselves. Passing in an optional reason (e.g. stack trace information for an exception, or user's reason for requesting close).
	 */
	@Override
	public void close(String reason) {
		// Assumes _channel and _selector
		// will not be null...
		// But if for some reason, one is null, we do not want
		// to throw an exception when we try to close the rest of the objects.
		// But, only if _channel and _selector are not null do we
		// attempt to close both objects.
		if (_channel != null) {
			try {
				Socket socket = _channel.socket();
				if (socket != null) {
					// with the closing of the socket, we
					// will release the used local port for
					// others to use via the pool in LocalPortRange
					LocalPortRange.INSTANCE.lock();
					try {
						// The port is returned under the same lock that doLocalBinding uses. After
						// the first call it is reset to 0, so a repeated close passes 0.
						LocalPortRange.INSTANCE.setPortNoLongerInUse(_usingLocalPort);
						_usingLocalPort = 0;
					} finally {
						LocalPortRange.INSTANCE.unlock();
					}
					socket.close();
				}
				// Closed after the socket; an IOException from socket.close skips this call and
				// goes to the warning.
				_channel.close();
			} catch (IOException ioe) {
				Log._4_warning(this, "caught exception while closing socket channel: ", String.valueOf(ioe.getMessage()));
				if (Log.test(this, 7)) {
					Log._7_debug(this, ioe);
				}
			}
		}

		if (_selector != null) {
			try {
				_selector.close();
			} catch (IOException ioe) {
			}
		}

		// Runs even if the channel or selector could not be closed.
		unRegisterSmac();
	}

	/**
	 * send data back to the client via ByteBuffer. Prerrequisite is that the client can handle this type of data.
	 * 
	 * @param key
	 *            represents the ConnectionsData we want outgoing data about
	 * @param b
	 *            is the data we want to send
	 * @param priority
	 *            data is sent in order of priority (i.e. Data with lower priority is sent before data with a higher priority number)
	 * @param handshakeData
	 *            is needed because a handshake mightbe in progress
	 * @return true if the data was set for encryption, false if otherwise
	 */
	@Override
	protected boolean send(ConnectionsKey key, byte[] b, int priority, boolean handshakeData) {
		boolean retVal = false;
		if (b != null) {
			// if there is a handshake in progress
			// we also want to send data. Thus,
			// when we are determining what packets
			// to send, we need to know the differences.
			// when the handshake is in progress, the
			// data requested to be sent is going to be
			// framed as part of the handshake process
			// so that each side involved is aware of such.
			// That way updates to the status of the
			// handshake will be appropriately taken
			// care of.
			EncryptionPending ep = _connections.getEncryptionPending(key);
			if (!handshakeData) {
				// Only handshake data may be queued before the handshake is complete; anything
				// else is dropped with a warning and false is returned.
				if (_connections.getHandshakeStatus(key)) {
					setEncryptionPending(ep, b, priority, handshakeData);
					retVal = true;
				} else {
					Log._4_warning(this, "Unable to send, handshake not yet complete.");
				}
			} else {
				// Handshake data is queued whatever the handshake status is, because it is what
				// moves the handshake forward.
				setEncryptionPending(ep, b, priority, handshakeData);
				retVal = true;
			}
		} else {
			Log._4_warning(this, "Unable to send, data is null");
		}

		return (retVal);
	}

	/**
	 * As a client, this operation is invalid. Always logs an error if actually called.
	 */
	@Override
	protected void handleAccept(SelectionKey key) {
		// A client channel is never registered for OP_ACCEPT, so this is only reached in error.
		Log._3_err(this, "Unable to accept incoming new connections.  This is a client.  Key:  ", String.valueOf(key.attachment()));
	}

	/**
	 * Get the listening port of this channel connection (Note: this may not be the port we originally specified for the server, as the requested port could be in
	 * use; hence, some random port that is available is used).
	 * 
	 * @return the listening port for this client (i.e. the socket we're coming from). Returns -1 if this client socket is not bound.
	 */
	@Override
	public int getListeningPort() {
		// by default, return what was passed in on
		// the constructor.
		int retVal = _listeningPort;
		// Before a channel exists, this returns the server port, not a local one.
		if (_channel != null) {
			Socket s = _channel.socket();
			if (s != null) {
				// since this implements the server interface,
				// return the local port.
				retVal = s.getLocalPort();
			}
		}
		return (retVal);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLocalName() {
		String retVal = null;
		if (_channel != null) {
			// Throws NullPointerException if the socket has no local address.
			retVal = _channel.socket().getLocalAddress().getHostName();
		}
		
		// We may have an IP address instead of a host name - those just won't do
		// Try to get the local hostname from the InetAddress class.
		// This might not work either, in which case we throw up our hands and 
		// finally take the IP address.
		if (NetworkAddressUtilities.isValidIpAddress(retVal)){
			try {
				String localHostName = java.net.InetAddress.getLocalHost().getHostName();
				if (!NetworkAddressUtilities.isValidIpAddress(localHostName)){
					Log.notice(this, "The socket returned an ip instead of a hostname, defaulting to InetAddress LocalHost: " + localHostName);
					retVal = localHostName;
				}
			} catch (UnknownHostException e) {
				if (Log.test(this, 7)){
					Log.debug(this, "Unable to get the name of the local machine from InetAddress");
					Log.mode_debug(this, e);
				}
			}
		}
		Log.notice(this, String.format("Retrieved hostname %s from the network socket on agent node local host", retVal));
		return retVal;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getLocalAddress() {
		String retVal = null;
		if (_channel != null) {
			retVal = _channel.socket().getLocalAddress().getHostAddress();
			Log.notice(this, String.format("Retrieved IP address %s from the network socket on agent node local host", retVal));
		}
		return retVal;
	}
	
	/**
	 * Get the hostname for the remote connection to the server.
	 * 
	 * @param key
	 *            is the origin of the connection
	 * @return host name of the remote connection.
	 */
	@Override
	public String getRemoteName(ConnectionsKey key) {
		String retVal = null;

		if (_channel != null) {
			// Unlike getRemoteAddress, a null remote address here throws on toString.
			String ip = _channel.socket().getRemoteSocketAddress().toString();
			if (ip != null) {
				// specifically, ip looks like name/nnn.nnn.nnn.nnn:port
				// so, we want to omit the /nnn.nnn.nnn.nnn:port part of it.
				// where nnnn.nnn.nnn.nnn and port are inetaddress and port
				// number.
				int slash = ip.indexOf("/");
				if (slash == -1) {
					// bummer. no slash, check for a colon
					slash = ip.indexOf(":");
					if (slash == -1) {
						// unable to find the string, no delim for port.
						// what to do? we just set the delim to the
						// length of the string and print everything
						// out. the hostname will no doubt be wrong,
						// but it is better than nothing, I suppose.
						slash = ip.length();
					}
				}
				retVal = ip.substring(0, slash);
			}
		}
		return (retVal);
	}

	/**
	 * Get the IP Address (i.e. nnn.nnn.nnn.nnn) as a string of the remote connection.
	 * 
	 * @param key
	 *            is the origin of the connection
	 * @return the IP address of the remote connection.
	 */
	@Override
	public String getRemoteAddress(ConnectionsKey key) {
		String retVal = null;
		if (_channel != null) {
			SocketAddress address = _channel.socket().getRemoteSocketAddress();
			if (address == null) {
				return (retVal);
			}
			String ip = address.toString();
			if (ip != null) {
				// specifically, ip looks like name/nnn.nnn.nnn.nnn:port
				// so, we want to omit the name/ and :port parts of it.
				// where nnnn.nnn.nnn.nnn and port are inetaddress and port
				// number.
				int startport = ip.indexOf(":");
				if (startport == -1) {
					// unable to find the port, string would
					// be something other than what's expected.
					// hand back the string as is.
					startport = ip.length();
				}
				retVal = ip.substring((ip.indexOf("/") + 1), startport);
			}
		}
		return (retVal);
	}

	/**
	 * Begin an ssl handshake
	 * 
	 * @param key
	 *            defines the connection for which we want to perform the handshake
	 * @param sslEngine
	 *            is the engine we'll use for this connection
	 */
	private void beginHandshake(ConnectionsKey key, SSLEngine sslEngine) {
		boolean begin = false;
		try {
			sslEngine.beginHandshake();
			begin = true;
		} catch (SSLException ssle) {
			Log._3_err(this, "Unable to begin SSLHandshake.");
			Log.exception(module(), ssle);
		}

		if (begin) {
			// stub out a byte array, we want to
			// send right away to begin the handshake
			// process.
			Log._5_notice(this, "Beginning SSLHandshake.");
			// An empty payload is enough to start handshake traffic, so the client speaks first.
			sendHandshakeData(key, new byte[0]);
		}
	}

	/**
	 * Report that the key/connection in NIO has broken. Remove key/connection from Server program status list
	 * @param ck The ConnectionsKey that is leaving (the key maps to the one that was broken)
	 * @param reason the reason the key was cancelled
	 */
	@Override
	public void reportCancelledKey(ConnectionsKey ck, String reason){
		// Reporting is optional; without a ReportInfo, cancelled keys are not reported.
		if (_reportInfo != null) {
			Log._7_debug(this, "NioSelectorOnClient canceling a key");
			_reportInfo.reportCancelledKey(ck, reason);
		}
	}
}

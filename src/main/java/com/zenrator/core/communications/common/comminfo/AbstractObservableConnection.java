/*
 * Keeps a registry of ConnectionListener objects, keyed by who they want to hear about, and fans
 * out parent and child connect or disconnect events to them. Registration turns a uid string into
 * a key through getKey: a private token for all events, for the manager or for every child, or an
 * Integer child id. The class is itself a ConnectionListener, so an incoming childConnected or
 * parentConnected call goes through updateConnected or updateDisconnected. Those methods look up
 * the specific key and the broader tokens and call each listener found. Dispatch iterates a
 * copy-on-write snapshot, so a listener may register or remove itself while being notified.
 */
package com.zenrator.core.communications.common.comminfo;

import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.core.ThreadCenter;
import com.zenrator.util.logging.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AbstractObservableConnection implements CommInfoInterface, ConnectionListener, CvsVersionInterface {
	/**
	 * Identity-only keys: these plain Objects never equal an Integer key, so they cannot collide
	 * with a child uid.
	 */
	private static final Object	MANAGER_TOKEN		= new Object();
	private static final Object	CHILDREN_TOKEN		= new Object();
	private static final Object	ALL_TOKEN			= new Object();

	private final ConcurrentMap<Object, List<ConnectionListener>>	_listeners		= new ConcurrentHashMap<Object, List<ConnectionListener>>();

	public AbstractObservableConnection(ScheduledExecutorService exec) {
		if (exec == null) {
			exec = Executors.newSingleThreadScheduledExecutor(ThreadCenter.getInstance().getThreadFactory("Connection Observer"));
		}
		//Not currently used.
	}

	/**
	 * Maps a listener uid (ALL, MANAGER, ALL_AGENTS or a numeric uid) to its key in the listener map.
	 * @throws IllegalArgumentException if the uid is not one of the constants and not a number
	 */
	protected Object getKey(String uid) throws IllegalArgumentException {
		Object id = null;
		// Compared by reference, so only the constant itself or an equal interned literal matches.
		// ALL is null, so a null uid selects ALL_TOKEN, while a "manager" string built at runtime
		// would fall through to Integer parsing and throw.
		if (uid == ConnectionListener.ALL) {
			id = ALL_TOKEN;
		} else if (uid == ConnectionListener.MANAGER) {
			id = MANAGER_TOKEN;
		} else if (uid == ConnectionListener.ALL_AGENTS) {
			id = CHILDREN_TOKEN;
		} else {
			try {
				// Example: "42" becomes Integer 42, which equals the boxed value that
				// childConnected(42) later looks up; "abc" throws IllegalArgumentException.
				id = Integer.valueOf(uid);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(uid, e);
			}
		}
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	public void addConnectionListener(ConnectionListener listener, String uid) throws IllegalArgumentException {
		Object key = getKey(uid);

		List<ConnectionListener> val = new CopyOnWriteArrayList<ConnectionListener>(new ConnectionListener[] { listener });
		// putIfAbsent returns null when the new one-element list was installed, so the listener is
		// already in it; otherwise it is appended to the existing list. Adding the same listener
		// twice stores it twice.
		val = _listeners.putIfAbsent(key, val);
		if (val != null) {
			val.add(listener);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ConnectionListener> getConnectionListeners(String uid) {
		Object key = getKey(uid);

		List<ConnectionListener> val = _listeners.get(key);

		if (val == null) {
			val = Collections.emptyList();
		} else {
			// A read-only view of the live list, so later registrations show through it.
			val = Collections.unmodifiableList(val);
		}

		return val;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeConnectionListener(ConnectionListener listener) {
		Iterator<Object> itr = _listeners.keySet().iterator();
		while (itr.hasNext()) {
			Object key = itr.next();
			List<ConnectionListener> val = _listeners.get(key);
			if (val != null) {
				// Removes one occurrence from every key's list; a key is dropped only when its
				// list is empty and the key still maps to that same list.
				if (val.remove(listener) && val.isEmpty()) {
					_listeners.remove(key, val);
				}
			}
		}
	}

	/**
	 * Dispatches a connect signal for the manager token or a child uid to the matching listeners.
	 * @param o
	 */
	protected void updateConnected(Object o) {
		// A listener that throws stops the remaining ones from being notified; the Throwable is
		// only logged.
		try {
			if (o == MANAGER_TOKEN) {
				Log.info(this, "Dispatching parent connect signal");
				// A parent event reaches manager listeners and catch-all listeners; a listener
				// registered under both is called twice.
				for (List<ConnectionListener> t : new List[] { _listeners.get(o), _listeners.get(ALL_TOKEN) }) {
					if (t != null) {
						for (ConnectionListener l : t) {
							l.parentConnected();
						}
					}
				}
			} else {
				Log.debug(this, "Dispatching child ", o, " connection signal");
				// Child keys are Integers from childConnected's autoboxing; any other object fails
				// this cast, and the catch below logs the failure.
				int uid = (Integer) o;
				for (List<ConnectionListener> t : new List[] { _listeners.get(o), _listeners.get(CHILDREN_TOKEN), _listeners.get(ALL_TOKEN) }) {
					if (t != null) {
						for (ConnectionListener l : t) {
							l.childConnected(uid);
						}
					}
				}
			}
		} catch (Throwable t) {
			Log.alert(this, t);
		}
	}

	/**
	 * Dispatches a disconnect signal for the manager token or a child uid to the matching listeners.
	 * @param o
	 */
	protected void updateDisconnected(Object o) {
		try {
			if (o == MANAGER_TOKEN) {
				Log.info(this, "Dispatching parent disconnect signal");
				for (List<ConnectionListener> t : new List[] { _listeners.get(o), _listeners.get(ALL_TOKEN) }) {
					if (t != null) {
						for (ConnectionListener l : t) {
							l.parentDisconnected();
						}
					}
				}
			} else {
				Log.debug(this, "Dispatching child ", o, " disconnect signal");
				int uid = (Integer) o;
				for (List<ConnectionListener> t : new List[] { _listeners.get(o), _listeners.get(CHILDREN_TOKEN), _listeners.get(ALL_TOKEN) }) {
					if (t != null) {
						for (ConnectionListener l : t) {
							l.childDisconnected(uid);
						}
					}
				}
			}
		} catch (Throwable t) {
			Log.crit(this, t);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void childConnected(int uid) {
		updateConnected(uid);
	}

	/**
	 * {@inheritDoc}
	 */
	public void childDisconnected(int uid) {
		updateDisconnected(uid);
	}

	/**{@inheritDoc}*/
	public void parentConnected() {
		updateConnected(MANAGER_TOKEN);
	}

	/**{@inheritDoc}*/
	public void parentDisconnected() {
		updateDisconnected(MANAGER_TOKEN);
	}

	/**{@inheritDoc} */
	public void dispose() {
		//Currently not used.
	}
}

package com.zenrator.util.concurrent;

import com.zenrator.util.PropertyChangeListener;
import com.zenrator.util.ZenraTorCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;

/**
 * This class maintains the state of callbacks (listeners) and of futures
 * waiting for data, both keyed by UID.
 */
public class CallbackRegistry<K,V> implements CancelationHandler<MessageFuture<V>> {

	/**
	 * Null object pattern for null keys
	 */
	private static final Object NULL = new Object();
	
	/**
	 * A map of callback handlers keyed by UID.
	 */
	private final ConcurrentMap<K, List<PropertyChangeListener<K,V>>> _callbacks;

	/**
	 * A map of message futures keyed by UID.
	 */
	private final ConcurrentMap<K, List<MessageFuture<V>>> _waiters;

	/**
	 * A map of message futures back to UIDs so they can be easily canceled.
	 */
	private final ConcurrentMap<MessageFuture<V>,K> _cancelation;

	/**
	 * Constructor
	 */
	public CallbackRegistry() {
		this(null,null,null);
	}

	/**
	 * Constructor
	 * @param callbacks true if callbacks should be enabled
	 * @param waiters true if waiters (i.e. futures) should be enabled
	 */
	public CallbackRegistry(boolean callbacks, boolean waiters) {
		this(callbacks ? null : ZenraTorCollections.EMPTY_MAP, waiters ? null
				: ZenraTorCollections.EMPTY_MAP, waiters ? null
				: ZenraTorCollections.EMPTY_MAP);
	}

	/**
	 * Constructor
	 *
	 * @param callbacks
	 *            a map of callbacks by UID
	 * @param waiters
	 *            a map of {@link MessageFuture}s by UID
	 * @param cancelation
	 *            a map of UIDs by {@link MessageFuture}
	 */
	public CallbackRegistry(
			final ConcurrentMap<K, List<PropertyChangeListener<K,V>>> callbacks,
			final ConcurrentMap<K, List<MessageFuture<V>>> waiters,
			final ConcurrentMap<MessageFuture<V>, K> cancelation) {
		super();
		ConcurrentMap<K, List<PropertyChangeListener<K,V>>> m1 = callbacks;
		ConcurrentMap<K, List<MessageFuture<V>>> m2 = waiters;
		ConcurrentMap<MessageFuture<V>, K> m3 = cancelation;
		if (m1 == null) {
			m1 = new ConcurrentHashMap<K, List<PropertyChangeListener<K,V>>>();
		}
		if (m2 == null) {
			m2 = new ConcurrentHashMap<K, List<MessageFuture<V>>>();
		}
		if (m3 == null) {
			m3 = new ConcurrentHashMap<MessageFuture<V>, K>();
		}
		_callbacks = m1;
		_waiters = m2;
		_cancelation = m3;
	}
	
	/**
	 * Register a {@link PropertyChangeListener listener} for the specified UID
	 * 
	 * @param uid
	 *            a UID.
	 * @param callback
	 *            a {@link PropertyChangeListener listener}.
	 * @return true if the callback was added.
	 */
	public boolean add(K uid, PropertyChangeListener<K,V> callback) {
		// A null UID is stored under the shared NULL sentinel, so listeners registered with null
		// see every post.
		K key = (uid == null) ? (K)NULL : uid;
		List<PropertyChangeListener<K,V>> list = Collections.synchronizedList(ZenraTorCollections.listOf( callback ));
		// putIfAbsent either installs the fresh one-element list or returns the existing one, so
		// two racing adds never lose a listener.
		list = _callbacks.putIfAbsent(key, list);
		// A non-null result means a list already existed and the new list was discarded; the
		// callback must still be appended to the existing one.
		if (list != null) {
			return list.add(callback);
		}
		return true;
	}
	
	/**
	 * Unregister a {@link PropertyChangeListener listener} for the specified UID
	 * 
	 * @param uid
	 *            a UID.
	 * @param callback
	 *            a {@link PropertyChangeListener listener}.
	 * @return true if the callback was removed, false if the callback was not found
	 */
	public boolean remove(K uid, PropertyChangeListener<K,V> callback) {
		K key = (uid == null) ? (K)NULL : uid;
		List<PropertyChangeListener<K,V>> list = _callbacks.get(key);
		if (list == null) {
			return false;
		}
		return list.remove(callback);
	}
	
	/**
	 * Register a {@link Future} that receives the next value posted for the
	 * specified UID.
	 * 
	 * @param uid
	 *            a UID.
	 * @return a {@link MessageFuture} containing the next matching result.
	 */
	public Future<V> waitFor(K uid) {
		K key = (uid == null) ? (K)NULL : uid;
		final MessageFuture<V> future = new QueueTakeFuture<V>(this,null);
		// Goes through the protected add overload, which also records the future for cancelation.
		add(key, future);
		return future;
	}

	/**
	 * Register a {@link MessageFuture} that receives the next value posted for
	 * the specified UID.
	 * 
	 * @param key
	 *            a UID.
	 * @param f
	 *            the future to register.
	 * @return true if the future was added.
	 */
	protected boolean add(K key, final MessageFuture<V> f) {
		if (key == null) {
			key = (K) NULL;
		}
		List<MessageFuture<V>> list = Collections.synchronizedList( ZenraTorCollections.listOf(	f ) );
		// If another list was already there, the new one is discarded and f is appended to the
		// existing list below.
		list = _waiters.putIfAbsent(key, list);

		// record the future so it can be easily canceled by us
		_cancelation.put(f, key);
		
		// The cancelation entry is recorded before f is appended, so cancel() can find the key
		// even while the add is in progress.
		while (list != null) {
			synchronized (list) {
				if (_waiters.get(key) == list) {
					return list.add(f);
				}
			}
			List<MessageFuture<V>> fresh = Collections.synchronizedList( ZenraTorCollections.listOf( f ) );
			list = _waiters.putIfAbsent(key, fresh);
		}
		return true;
	}
	
	/**
	 * Post a data object to all callbacks and all message futures registered
	 * for the specified UID. The post will happen <i>synchronously</i>.
	 * 
	 * @param uid
	 *            a UID.
	 * @param oldValue
	 *            the previous value.
	 * @param data
	 *            the data object.
	 */
	public void postData(K uid, V oldValue, V data) {
	    K key = uid;
		// A null UID goes only to the wildcard listeners below, so they are not notified twice.
		if (key == null) {
			key = (K) NULL;
		}
		else {
			List<PropertyChangeListener<K,V>> l = _callbacks.get(key);
			notifyListeners(l, uid, oldValue, data);
		}
        // Wildcard listeners registered under a null UID are notified for every post, receiving
        // the real uid (possibly null).
        List<PropertyChangeListener<K,V>> l = _callbacks.get(NULL);
        notifyListeners(l, uid, oldValue, data);

		// Waiters are one-shot: the whole list is removed, so each future gets at most one value,
		// and later waitFor calls start a new list.
		List<MessageFuture<V>> futures = _waiters.remove(key);

		if (futures == null) {
			return;
		}

		// notify all the waiters
		synchronized (futures) {
			for (MessageFuture<V> f : futures) {
				f.offer(data);
				_cancelation.remove(f);
			}
		}
	}

    protected void notifyListeners(List<PropertyChangeListener<K,V>> listeners, K key, V oldValue, V data) {
        if (listeners == null) { 
            return; 
        }
        List<PropertyChangeListener<K,V>> copy;
        synchronized (listeners) {
            copy = new ArrayList<PropertyChangeListener<K,V>>(listeners);
        }
        for (PropertyChangeListener<K,V> l : copy ) {
            l.propertyChange(key, oldValue, data);
        }
    }
	
	@Override
	public void cancel(final MessageFuture<V> entry) {
		// Only futures still recorded here are looked up; an unknown or already canceled future is
		// ignored.
		K key = _cancelation.remove(entry);
		if (key == null) {
			return;
		}
		List<MessageFuture<V>> l = _waiters.get(key);
		if (l != null) {
			l.remove(entry);
		}
	}
	
	public void cancelAll(K key) {
		if (key == null) {
			key = (K) NULL;
		}
		List<MessageFuture<V>> l = _waiters.remove(key);
		if (l == null) {
			return;
		}
		for (MessageFuture<V> f : l) {
			f.cancel(true);
		}
	}
	
	@Override
	public void cancelAll() {
		// All pending futures are canceled and removed from the cancelation map, then the waiter
		// lists are dropped.
		for (MessageFuture<V> f : _cancelation.keySet()) {
			f.cancel(true);
			_cancelation.remove(f);
		}
		_waiters.clear();
	}
	
}

package com.zenrator.core.genericpump.q.dropnotifier;

import com.zenrator.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the alerts a disk queue drops because it may not create another file (file limit or
 * too little free disk). A queue starts a drop episode with inc(-1, name), counts each further
 * drop under the id it got back, and ends the episode with clear(id) once a file can be created.
 * Only the log is used, so reporting a drop never writes into a queue.
 */
public class QDropNotifier
{
	private static final String MODULE = "QDrop";
	private static final QDropNotifier _instance = new QDropNotifier();

	private final Map<Integer, String> _names = new HashMap<Integer, String>();
	private final Map<Integer, Integer> _counts = new HashMap<Integer, Integer>();
	private int _lastId = -1;

	public static QDropNotifier getInstance()
	{
		return _instance;
	}

	public synchronized int inc(int id, String queueName)
	{
		// An id that is -1 or no longer known, for example after clear(id), opens a new episode
		// under a new id.
		if (id == -1 || !_counts.containsKey(id))
		{
			// ids wrap to 0, never to -1
			id = (_lastId = (_lastId + 1) & Integer.MAX_VALUE);
			_names.put(id, queueName);
			_counts.put(id, 0);
			Log.error(MODULE, "Queue '" + queueName + "' is dropping alerts: no new queue file may be created (MaxSnakeQueueFiles or QueueMinDiskFree).");
		}
		// The first drop of an episode counts as 1; it is logged every 1000 drops, e.g. 1000,
		// 2000.
		int count = _counts.get(id) + 1;
		_counts.put(id, count);
		if (count % 1000 == 0)
		{
			Log.error(MODULE, "Queue '" + _names.get(id) + "' has dropped " + count + " alerts so far.");
		}
		return id;
	}

	public synchronized void clear(int id)
	{
		// An unknown id logs nothing, so a repeated clear(id) stays silent.
		Integer count = _counts.remove(id);
		String name = _names.remove(id);
		if (count != null)
		{
			Log.info(MODULE, "Queue '" + name + "' stores alerts again after dropping " + count + " alerts.");
		}
	}
}

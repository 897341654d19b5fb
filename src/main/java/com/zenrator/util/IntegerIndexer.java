package com.zenrator.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The IntegerIndexer indexes an underlying collection of type V through a map table whose values
 * are integer indexes.  If a key can not be found in the table and the key is a number (or a String
 * holding a number), that number is used directly as the index.  Entries found in the table take
 * precedence over this fallback.
 *
 * @param <V> the type of data that is indexed by this class.
 * @param <DATA> the data this indexer is representing.
 */
public abstract class IntegerIndexer<V, DATA> extends AbstractMapIndexer<V, DATA>
{
	public IntegerIndexer(Object[] params, Map<Object, Integer> dictionary)
	{
		super(params, dictionary, true);
	}

	public Map<Object, Integer> getTable()
	{
		// Each call wraps the table anew, so the numeric fallback applies only to lookups made
		// through this view.
		return new ListTableNumberLookup(super.getTable());
	}

	/**
	 * Looks keys up in the wrapped table, falling back to the key's own integer value
	 * when it is a Number or a numeric String.
	 */
	private static class ListTableNumberLookup implements Map<Object, Integer>
	{
		private final Map<Object, Integer> _t;

		public ListTableNumberLookup(Map<Object, Integer> t)
		{
			_t = t;
		}

		public Integer get(Object o)
		{
			Integer i = _t.get(o);
			if(i != null)
			{
				return i;
			}
			else
			{
				// The table entry wins over the fallback; for a Number, intValue truncates, so 2.9
				// maps to index 2.
				if(o instanceof Number)
				{
					return ((Number)o).intValue();
				}
				else if(o instanceof String)
				{
					try
					{
						return Integer.valueOf((String)o);
					}
					catch(NumberFormatException e)
					{
						// Do nothing
					}
				}
				return null;
			}
		}

		/**
		 * Every method other than get delegates unchanged, so containsKey("3") can be false while
		 * get("3") returns 3.
		 */
		public Set<Entry<Object, Integer>> entrySet()
		{
			return _t.entrySet();
		}

		public int size()
		{
			return _t.size();
		}

		public boolean isEmpty()
		{
			return _t.isEmpty();
		}

		public boolean containsKey(Object key)
		{
			return _t.containsKey(key);
		}

		public boolean containsValue(Object value)
		{
			return _t.containsValue(value);
		}

		public Integer put(Object key, Integer value)
		{
			return _t.put(key, value);
		}

		public Integer remove(Object key)
		{
			return _t.remove(key);
		}

		public void putAll(Map<? extends Object, ? extends Integer> t)
		{
			_t.putAll(t);
		}

		public void clear()
		{
			_t.clear();
		}

		public Set<Object> keySet()
		{
			return _t.keySet();
		}

		public Collection<Integer> values()
		{
			return _t.values();
		}
	}
}

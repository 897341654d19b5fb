package com.zenrator.util;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides many functions of a {@link MapIndexer} that can work in any implementing classes. Some methods
 * are left abstract for implementors that want to treat a structure with a list index as a table or map.
 * 
 * @param <V> the type of the stored data.
 * @param <DATA> the raw storage container type.
 */
public abstract class AbstractMapIndexer<V, DATA> implements MapIndexer<Object, V, DATA>
{
	/**
	 * Message used by every write that would add or remove a key, since keys come only from the
	 * constructor.
	 */
	protected final String IMMUTABLE_KEYSET = "this key set is immutable";
	
	/**
	 * Maps each key (label, and optionally the index as Integer and as String) to its position in
	 * the wrapped data.
	 */
	protected final Map<Object, Integer> _table;
	protected final Object[] _params;
	
	/**
	 * Constructor with no parameters. {@link #getParameters()} will be called for {@link #_params} index numbers
	 * and labels.
	 */
	public AbstractMapIndexer() { this(null, true); }
	
	/** Equivalent to calling {@link #AbstractMapIndexer(Object[], Map, boolean)} with null for the mapImpl parameter */
	public AbstractMapIndexer(Object[] parameters, boolean numberIndexes)
	{
		this(parameters, null, numberIndexes);
	}
	
    /**
     * This constructor allows a subclass to specify different implementations used in this base class.
     * @param parameters the parameters that will be used as keys in the Map representation of this table, or null
     * to use {@link #getParameters()}.
     * @param mapImpl the Map instance that will be used internally, or null to use a {@link HashMap}.
     * @param numberIndexes if true, the index numbers (as {@link Integer} and as {@link String}) are also used
     * as keys.
     */
	public AbstractMapIndexer(Object[] parameters, Map<Object, Integer> mapImpl, boolean numberIndexes)
	{
		// The given array is cloned so later changes by the caller cannot desync keys from _table;
		// getParameters() runs during construction, before subclass fields are set.
		_params = parameters == null ? getParameters() : parameters.clone();
		_table = mapImpl == null ? new HashMap<Object, Integer>() : mapImpl;
		
		for (int i = 0; i < _params.length; i++)
		{
			// A duplicate label keeps the last index; a label equal to an index number or its
			// string form is overwritten by the numeric key put after it.
			_table.put(_params[i], i);
			
			// With numberIndexes, index 2 is reachable as key 2 and key "2" as well as by its
			// label.
			if (numberIndexes) { _table.put(i, i); _table.put(Integer.toString(i), i); }
		}
	}
	
	/**
	 * Subclasses of this class may specify all related index numbers, labels, and the integer index numbers. This will
	 * be used to construct internal structures.
	 */
	protected Object[] getParameters() { return new Object[0]; }

	public Map<Object, Integer> getTable()
	{
		// Read-only view so callers cannot add keys that the entry set would never report.
		return Collections.unmodifiableMap(_table);
	}
	
	@Override
	public Map<Object, V> getMapInstance(DATA data)
	{
		// Each call wraps data in a new map view; writes go straight through to data.
		return new LookupTableInstance(data);
	}

	@Override
	public List<V> getListInstance(DATA data)
	{
		return new LookupListInstance(data);
	}
	
	// implementing subclasses will provide the following methods:
	
	/** This size of the data that a list implementation wraps */
	protected abstract int sizeData(DATA raw);
	
	/** Gets the expected data value for the given key from the underlying data container */
	protected abstract V getData(int i, DATA raw);
	
	/** Sets the expected data value for the given key to the given data value in the underlying data container */
	protected abstract V setData(int i, DATA raw, V value);
	
	protected class LookupListInstance extends AbstractList<V>
	{
		private final DATA _data;
		
		protected LookupListInstance(DATA data)
		{
			_data = data;
		}
		
		@Override
		public V get(int key)
		{
			return getData(key, _data);
		}
		
		@Override
		public int size()
		{
			return sizeData(_data);
		}
		
		@Override
		public V set(int i, V v)
		{
			return setData(i, _data, v);
		}
	}
	
	/**
	 * Map view whose key set is fixed; put of an unknown key throws rather than adding it.
	 */
	protected class LookupTableInstance extends AbstractMap<Object, V>
	{
		private final DATA _data;
		private final Set<Entry<Object, V>> _entries;
		
		protected LookupTableInstance(DATA data)
		{
			_data = data;
			_entries = new AbstractSet<Map.Entry<Object,V>>()
			{
				@Override public Iterator<Entry<Object, V>> iterator() 
				{ 
					return new LookupEntrySetIterator(); 
				}

				// Entry count follows the data size, capped at the number of labels, so extra numeric
				// or string keys are never listed.
				@Override public int size() { return Math.min(LookupTableInstance.this.size(), _params.length); }
			};
		}

		protected DATA data() { return _data; }
		
		@Override
		public Set<Entry<Object, V>> entrySet() { return _entries; }
		
		@Override
		public V get(Object key)
		{
			Integer i = _table.get(key);
			// Unknown keys read as null, the same as a stored null value.
			if (i == null) return null;
			return getData(i, _data);
		}
		
		@Override
		public V put(Object key, V value)
		{
			Integer i = _table.get(key);
			if (i == null) throw new UnsupportedOperationException(IMMUTABLE_KEYSET);
			return setData(i, _data, value);
		}
		
		protected Map.Entry<Object,V> getEntry(int i)
		{
			return this.new LookupEntry(i);
		}
		
		protected final class LookupEntrySetIterator implements Iterator<Map.Entry<Object,V>>
		{
			private int _i = 0;
			
			/**
			 * Iteration stops at the data size or the number of labels, whichever is smaller.
			 */
			@Override public boolean hasNext() { return _i < _entries.size(); }
			@Override public Entry<Object, V> next() { return LookupTableInstance.this.getEntry(_i++); }
			@Override public void remove() { throw new UnsupportedOperationException(IMMUTABLE_KEYSET); }
		}
		
		private final class LookupEntry implements Map.Entry<Object, V>
		{
			private final int _i;
			
			public LookupEntry(int i)
			{
				_i = i;
			}
			
			@Override
			public Object getKey()
			{
				// Reports the label only, never the numeric keys that map to the same index.
				return _params[_i];
			}

			@Override
			public V getValue()
			{
				return getData(_i, _data);
			}

			@Override
			public V setValue(V value)
			{
				return setData(_i, _data, value);
			}
			
			
			public boolean equals(Object o) 
			{
				if (o == this)
					return true;
				
				// Only entries of this inner type compare equal, so equality with other Map.Entry
				// implementations is one-sided.
				if (!(o instanceof AbstractMapIndexer.LookupTableInstance.LookupEntry))
					return false;
				LookupEntry e = (LookupEntry) o;
				Object k1 = getKey();
				Object k2 = e.getKey();
				if (k1 == k2 || (k1 != null && k2 != null && k1.equals(k2))) 
				{
					Object v1 = getValue();
					Object v2 = e.getValue();
					if (v1 == v2 || (v1 != null && v2 != null && v1.equals(v2)))
						return true;
				}
				return false;
			}
			public int hashCode() 
			{
				Object k = getKey();
				Object v = getValue();
				return ((k == null) ? 0 : k.hashCode())
				^ ((v == null) ? 0 : v.hashCode());
			}
		}

		public boolean containsKey(Object key)
		{
			// Answers from the key table alone, so a key can be present while the data is too
			// short to hold its index.
			return _table.containsKey(key);
		}

		@Override public int size() { return sizeData(_data); }
	}
}

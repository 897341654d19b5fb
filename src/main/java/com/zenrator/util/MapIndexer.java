/*
 * Builds a key-to-value map or a value list from DATA, beside a key-to-Integer table.
 */
package com.zenrator.util;

import java.util.List;
import java.util.Map;

public interface MapIndexer<K, V, DATA>
{
	public Map<K, Integer> getTable();

	public Map<K, V> getMapInstance(DATA data);

	public List<V> getListInstance(DATA data);
}

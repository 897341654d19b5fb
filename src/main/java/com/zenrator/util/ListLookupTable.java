/*
 * Implements IntegerIndexer's size, read and write hooks with List calls, so each integer index
 * given to them is used directly as a list position.
 */
package com.zenrator.util;

import java.util.List;
import java.util.Map;

/**
 * A lookup table designed specifically to cater to lists.
 */
public class ListLookupTable<V> extends IntegerIndexer<V, List<V>>
{
	public ListLookupTable()
	{
		this(null, null);
	}

	public ListLookupTable(Object[] params, Map<Object, Integer> dictionary)
	{
		super(params, dictionary);
	}

	protected int sizeData(List<V> data)
	{
		return data.size();
	}

	protected V getData(int i, List<V> data)
	{
		// An index below zero or not below the list size makes List.get throw
		// IndexOutOfBoundsException.
		return data.get(i);
	}

	protected V setData(int i, List<V> data, V v)
	{
		return data.set(i, v);
	}
}

package com.zenrator.util;

import java.util.Map;

/**
 * Class for providing named access to an array of data
 *
 * @param <V> array base object type
 */
public class ArrayLookupTable<V> extends IntegerIndexer<V, V[]>
{
	/**
	 * Uses getParameters() for labels and a HashMap for the key table.
	 */
	public ArrayLookupTable()
	{
		this(null, null);
	}
	
	public ArrayLookupTable(Object[] parameters, Map<Object, Integer> mapImpl)
	{
		super(parameters, mapImpl);
	}
	
	protected int sizeData(V[] data)
	{
		return data.length;
	}
		
	protected V getData(int i, V[] data)
	{
		return data[i];
	}
	
	protected V setData(int i, V[] data, V v)
	{
		// Returns the replaced element, following List.set and Map.put.
		V old = data[i];
		data[i] = v;
		return old;
	}
}

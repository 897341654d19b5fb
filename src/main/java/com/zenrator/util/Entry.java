package com.zenrator.util;

import java.util.AbstractMap;

/**
 * A key and value pair, for collections of {@link java.util.Map.Entry}.
 */
public class Entry<K, V> extends AbstractMap.SimpleEntry<K, V>
{
    /**
     * equals and hashCode come from SimpleEntry, so it equals any Map.Entry with an equal key and
     * value.
     */
    public Entry(K key, V value)
    {
        super(key, value);
    }
}

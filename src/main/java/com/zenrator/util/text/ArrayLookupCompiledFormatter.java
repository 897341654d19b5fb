/*
 * Feeds a compiled template from an array. getData turns the input into an Object[], and an
 * ArrayLookupTable acts as the MapIndexer that CompiledIndexedFormatter asks for two things: the
 * name-to-index table used while compiling, and the value list used on each call.
 */
package com.zenrator.util.text;

import com.zenrator.util.ArrayLookupTable;
import com.zenrator.util.MapIndexer;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Like {@link CompiledFormatter} but uses array index lookup.
 */
public class ArrayLookupCompiledFormatter extends CompiledIndexedFormatter<Object, Object[]>
    {

    public ArrayLookupCompiledFormatter ( Pattern language, String expression, Object[] variables )
        {
        this ( language, expression,
                variables == null ? null : new ArrayLookupTable<Object>( variables, new HashMap<Object,Integer>() ) );
        }

    protected ArrayLookupCompiledFormatter ( Pattern language, String expression, 
            MapIndexer<Object, Object, Object[]> variables )
        {
        super( language, expression, variables == null ? new ArrayLookupTable<Object>() : variables );
        }

    @Override
    @SuppressWarnings("element-type-mismatch")
    protected Object[] getData ( Object obj )
        {
        // A null input gives no values and a List is copied out with toArray. Any object that is
        // not an array becomes a one-element array, and arrays go through elements; for example an
        // int[]{1,2} ends up as {Integer 1, Integer 2}.
        if( obj == null )
            return new Object[ 0 ];
        else if( obj instanceof List )
            return ((List<?>) obj).toArray();
        else if( !obj.getClass().isArray() )
            return new Object[]{ obj };
        else
            return elements( obj );
        }

    /** The elements of an array; those of a primitive array are boxed. */
    static Object[] elements ( Object array )
        {
        // Object arrays are returned as they are, without a copy.
        if( array instanceof Object[] )
            return (Object[]) array;
        Object[] values = new Object[ Array.getLength( array ) ];
        for( int i = 0; i < values.length; i++ )
            values[ i ] = Array.get( array, i );
        return values;
        }

    }

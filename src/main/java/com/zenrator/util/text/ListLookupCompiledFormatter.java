/*
 * Feeds a compiled template from a List: getData turns the input into a List<Object>, and a
 * ListLookupTable is the MapIndexer when none is given.
 */
package com.zenrator.util.text;

import com.zenrator.util.ListLookupTable;
import com.zenrator.util.MapIndexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ListLookupCompiledFormatter extends CompiledIndexedFormatter<Object, List<Object>>
    {

    public ListLookupCompiledFormatter ( String expression )
        {
        this( null, expression, null );
        }

    public ListLookupCompiledFormatter ( Pattern language, String expression, MapIndexer<Object, Object, List<Object>> variables )
        {
        super( language, expression,
                variables == null ? new ListLookupTable<Object>() : variables );
        }


    @Override
    @SuppressWarnings("unchecked")
    protected List<Object> getData ( Object obj )
        {
        // A List is used as is, without a copy, and a non-array object becomes a one-element list.
        // Arrays, with primitive ones boxed, become a fixed-size list, and null gives an empty
        // list.
        if( obj == null )
            return Collections.emptyList();
        else if( obj instanceof List )
            return (List<Object>) obj;
        else if( !obj.getClass().isArray() )
            return Arrays.asList( obj );
        else
            return Arrays.asList( ArrayLookupCompiledFormatter.elements( obj ) );
        }

    }

/*
 * Connects a compiled template to a MapIndexer: its table supplies the name-to-index map used
 * while compiling, and its list and map views of the data supply the values while formatting.
 */
package com.zenrator.util.text;

import com.zenrator.util.MapIndexer;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CompiledIndexedFormatter<INPUT, DATA> extends CompiledFormatter<INPUT, DATA>
    {

    private final MapIndexer<Object, Object, DATA> _var;

    public CompiledIndexedFormatter ( Pattern language, String expression, MapIndexer<Object, Object, DATA> variables )
        {
        // variables must not be null, because its table is read before the field is set.
        super( language, expression, variables.getTable() );
        _var = variables;
        }

    @Override
    protected Map<Object, Object> getResolver ( DATA obj )
        {
        return _var.getMapInstance( obj );
        }

    @Override
    protected List<Object> getIndexedResolver ( DATA obj )
        {
        return _var.getListInstance( obj );
        }
    }

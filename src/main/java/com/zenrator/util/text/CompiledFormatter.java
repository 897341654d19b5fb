/*
 * Compiles a placeholder template once and then fills it from data many times. The constructor
 * splits the expression at each match of the language pattern into literal text pieces, a value
 * index per placeholder and a sub-format per placeholder. format converts its input with getData
 * and asks the subclass for a positional value list through getIndexedResolver. It then writes
 * text, formatted value, text and so on into the Appendable.
 */
package com.zenrator.util.text;

import java.io.IOException;
import java.text.Format;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CompiledFormatter<INPUT, DATA> extends DelayedFormat<INPUT>
    {
    private final String[] _text;
    private final int[] _tokens;
    private final Format[] _subformatters;
    private String _nodataValue = "?";

    protected CompiledFormatter ()
        {
        this( null, "", null );
        }

    public CompiledFormatter ( String expression )
        {
        this( null, expression, null );
        }

    public CompiledFormatter ( Pattern language, String expression, Map<Object, Integer> variableIndex )
        {
        if( language == null )
            {
            // The default syntax is {name} or {name,format}: group 1 is the name, and group 2 is
            // everything after the first comma, or null when there is no comma.
            Pattern defaultLang = Pattern.compile( "\\{([^\\},]*)(?:,([^\\}]*))?\\}" ) ;
            language = defaultLang;
            }

        Map<Object, Integer> lookup = variableIndex;

        List<CharSequence> text = new LinkedList<CharSequence>();
        List<Integer> indexes = new LinkedList<Integer>();
        List<Format> formatters = new LinkedList<Format>();

        Matcher mr = language.matcher( expression );

        int i = 0;
        int last = 0;
        while ( mr.find() )
            {
            // The text before each placeholder is kept and the tail is added after the loop, so
            // _text always has one more entry than _tokens; "a{x}b{y}" gives text {"a","b",""}.
            text.add( expression.substring( last, mr.start() ) );
            last = mr.end();

            String arg = mr.group( 1 );

            Integer j = ( lookup == null ? null : lookup.get( arg ) );

            // A name missing from the lookup, and every name when there is no lookup, falls back
            // to the placeholder's position; with lookup {a=1}, "{a}{zz}" yields tokens {1,1}.
            if( j == null )
                j = i;

            indexes.add( j );

            Format sfmt = getSubformatter( mr.group( 2 ) );

            formatters.add( sfmt );

            ++i;
            }

        text.add( expression.substring( last ) );

        _text = text.toArray( new String[ text.size() ] );
        _subformatters = formatters.toArray( new Format[ formatters.size() ] );

        _tokens = new int[ indexes.size() ];
        i = 0;

        for( Integer ri : indexes ) _tokens[i++] = ri;
        }

    @Override
    public void format ( INPUT obj, Appendable toAppendTo )
        {
        try
            {
            List<Object> values = getIndexedResolver( getData ( obj ) );
            int size = values.size();

            for( int i = 0; i < _tokens.length; i++ )
                {
                toAppendTo.append( _text[i] );

                Object arg = null;

                int index = _tokens[i];

                // A token past the end of the value list gives null instead of an exception, so a
                // "{}{}{}" template with two values leaves the third value null.
                if( index >= size ) arg = null;
                else arg = values.get( _tokens[i] );

                // Sub-formats are chosen by placeholder position i, not by the value index.
                arg = subFormat( i, arg );

                if( arg == null ) arg = _nodataValue;

                toAppendTo.append( String.valueOf( arg ) );
                }

            toAppendTo.append( _text[ _tokens.length ] );
            }
        catch (IOException e)
            {
            // On an I/O failure the trace is printed and the rest of the output is skipped.
            e.printStackTrace();
            }
        }

    public void setNodataValue ( String value )
        {
        _nodataValue = value;
        }

    public String getNodataValue ()
        {
        return _nodataValue;
        }

    @SuppressWarnings("unchecked")
    protected DATA getData ( INPUT obj )
        {
        return (DATA) obj;
        }

    protected String subFormat ( int index, Object obj )
        {
        Format sfmt = _subformatters[ index ];

        if( sfmt == null )
            sfmt = Formats.STRING_FORMAT;

        return sfmt.format( obj );
        }

    protected Format getSubformatter ( CharSequence expr )
        {
        return Formats.getFormat( expr );
        }

    protected Map<Object,Integer> getIndexer ()
        {
        return Collections.<Object,Integer>emptyMap();
        }
    protected abstract List<Object> getIndexedResolver ( DATA obj );

    @SuppressWarnings("unused")
    protected Map<Object,Object> getResolver ( DATA obj )
        {
        return Collections.<Object,Object>emptyMap();
        }

    }

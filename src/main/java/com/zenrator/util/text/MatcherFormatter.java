/*
 * Fills a placeholder template without precompiling it: each format call rescans the expression
 * with the language pattern and replaces each placeholder with a value from the map that
 * getResolver builds for the input. An empty name looks up the placeholder's ordinal as an Integer
 * key, and any other name looks up the name string. Each value is rendered by the Format that
 * getSubformatter returns for the text after the comma.
 */
package com.zenrator.util.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MatcherFormatter extends Format
    {
    private final Pattern _lang ;
    private final String _expr ;

    protected MatcherFormatter ()
        {
        this( null, "" ) ;
        }

    public MatcherFormatter ( String expression )
        {
        this( null, expression ) ;
        }

    public MatcherFormatter ( Pattern language, String expression )
        {
        if( language == null )
            {
            Pattern defaultLang = Pattern.compile( "\\{([^\\},]*)(?:,([^\\}]*))?\\}" ) ;
            _lang = defaultLang ;
            }
        else
            _lang = language ;

        _expr = expression ;
        }

    @Override
    public StringBuffer format ( Object obj, StringBuffer toAppendTo, FieldPosition pos )
        {
        // The resolver is built once per call, before the scan starts.
        Map<Object,Object> res = getResolver( obj ) ;

        Matcher mr = _lang.matcher( _expr ) ;
        int i = 0 ;
        while( mr.find() )
            {
            String arg = mr.group( 1 ) ;
            Object o = arg ;
            // The ordinal counts every placeholder, named or not, so "{a}{}" looks up "a" and then
            // 1.
            if( arg == null || arg.length() < 1 )
                o = res.get( i ) ;
            else
                o = res.get( arg ) ;

            // Group 2 is null when there is no comma; the default getSubformatter ignores it and
            // returns STRING_FORMAT.
            Format sfmt = getSubformatter( mr.group( 2 ) ) ;

            // the formatted value is inserted literally, not as a replacement template
            mr = mr.appendReplacement( toAppendTo, Matcher.quoteReplacement( sfmt.format( o ) ) ) ;

            ++i ;
            }

        // Appends the text after the last placeholder and returns the caller's buffer.
        return mr.appendTail( toAppendTo ) ;
        }

    @Override
    public Object parseObject ( String source, ParsePosition pos )
        {
        // Parsing is not supported and yields null.
        return null ;
        }

    protected Format getSubformatter ( CharSequence expr )
        {
        return STRING_FORMAT  ;
        }

    protected abstract Map<Object, Object> getResolver ( Object obj ) ;

    public static final Format STRING_FORMAT = new Format()
        {
        @Override
        public StringBuffer format ( Object obj, StringBuffer toAppendTo, FieldPosition pos )
            {
            return toAppendTo.append( String.valueOf( obj ) ) ;
            }

        @Override
        public Object parseObject ( String source, ParsePosition pos )
            {
            return source ;
            }

        } ;

    public static final Format ARRAY_FORMAT = new Format()
        {
        @Override
        public StringBuffer format ( Object obj, StringBuffer toAppendTo, FieldPosition pos )
            {
            // Nested Object arrays recurse, so {1,{2,3}} becomes "{1,{2,3}}"; anything else,
            // primitive arrays included, goes through String.valueOf.
            if( obj instanceof Object[] )
                {
                Object[] items = (Object[]) obj ;

                toAppendTo.append( '{' ) ;
                if( items.length > 0 ) format( items[0], toAppendTo, pos ) ;
                for( int i = 1 ; i < items.length ; i++ )
                    {
                    toAppendTo.append( ',' ) ;
                    format( items[i], toAppendTo, pos ) ;
                    }
                toAppendTo.append( '}' ) ;
                return toAppendTo ;
                }
            else
                return toAppendTo.append( String.valueOf( obj ) ) ;
            }

        @Override
        public Object parseObject ( String source, ParsePosition pos )
            {
            return source ;
            }

        } ;

    }

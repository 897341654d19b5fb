/*
 * Looks up the Format for a placeholder's sub-format expression. Pairs of regex and factory are
 * kept in insertion order. get tries each regex with find and hands the groups of the first match
 * to its factory; an entry with a null regex accepts anything and returns the plain string format.
 * One lazily created instance serves the static getFormat, and the formats it builds report their
 * errors to it so that they get logged.
 */
package com.zenrator.util.text;

import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.Entry;
import com.zenrator.util.ParameterizedFactory;
import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.UdlXPathFormat;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathExpressionException;

public class Formats implements ExceptionListener, CvsVersionInterface
    {

    public static final CvsInfo VERSION
            = new CvsInfo( "$Id: Formats.java 23860 2011-03-11 01:21:32Z jdoe $" ) ;

    @Override
    public CvsInfo version           ()
        { return VERSION ;                }

    @Override
    public String module           ()
        { return null ;                   }


    /**
     * Created by getInstance; the regex factory reads this field directly, so it passes null as
     * the listener while no instance exists yet.
     */
    static Formats INSTANCE = null ;

    private final Collection<Map.Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>> _lib
            = new Vector<Map.Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>>() ;

    public Formats ()
        {
        // Order decides which entry wins. "sub(2,5)" reaches SUBSTR with groups "2" and "5", and
        // "sub(2)" with "2" and null. Anything that neither a fixed entry nor a regex entry
        // accepts falls through to STRING.
        add( "^sub(?:str)?\\((-?\\d+)(?:,(-?\\d+))?\\)" , SUBSTR ) ;
        add( "^Udl:(.*)"                                , UDL_XPATH ) ;
        add( "^\\["                                     , ARRAY ) ;

        RegexFormat.addFactoryTo( _lib ) ;
        // The null-keyed entry ends the search in get, so it has to stay last; entries added after
        // construction sit behind it and are not reached.
        add( null                                       , STRING      ) ;
        }

    @Override
    public void exceptionThrown ( Exception e )
        {
        Log.err( this, e ) ;
        }

    @SuppressWarnings("unchecked")
    public void add ( CharSequence expression, ParameterizedFactory<DelayedFormat, CharSequence> factory )
        {
        String exp ;

        if( expression == null )
            {
            exp = null ;
            }
        else
            {
            exp = expression.toString() ;
            // Compiling here only checks the syntax, so a bad pattern throws before it is stored;
            // get compiles it again on each lookup.
            Pattern.compile( exp ) ;
            }

        _lib.add( new Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>( exp, factory ) ) ;
        }

    private static Formats getInstance ()
        {
        if( INSTANCE == null )
            INSTANCE = new Formats() ;
        return INSTANCE ;
        }

    public static Format getFormat ( CharSequence expression )
        {
        return getInstance().get( expression ) ;
        }

    @SuppressWarnings("unchecked")
    public Format get ( CharSequence expression )
        {
        // A placeholder without a comma has no sub-format expression and gets the plain string
        // format.
        if( expression == null ) return STRING_FORMAT ;
        for( Map.Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>> e : _lib )
            {
            String pattern = e.getKey() ;
            if( pattern == null )
                {
                return e.getValue().get( expression ) ;
                }
            else
                {
                // find is used rather than matches, so a pattern anchored only with ^ accepts
                // trailing text: "sub(1,2)xyz" still selects SUBSTR.
                Matcher m = Pattern.compile( pattern ).matcher( expression ) ;
                if( m.find() )
                    {
                    int count = m.groupCount() ;
                    if( count < 1 )
                        return e.getValue().get() ;
                    else
                        {
                        // Groups that took no part in the match are passed as null.
                        CharSequence[] args = new CharSequence[m.groupCount()] ;
                        for( int i = 0 ; i < args.length ; i++ ) args[i] = m.group( i + 1 ) ;
                        return e.getValue().get( args ) ;
                        }
                    }
                }
            }
        // Reached only when the library holds no null-keyed entry.
        return null ;
        }

    public static final DelayedFormat STRING_FORMAT = new DelayedFormat()
        {
        @Override
        public void format ( Object obj, Appendable toAppendTo )
            {
            try
                {
                // String.valueOf prints a null value as "null".
                toAppendTo.append( String.valueOf( obj ) ) ;
                }
            catch( IOException e )
                {
                e.printStackTrace() ;
                }
            }

        } ;

    final ParameterizedFactory<DelayedFormat, CharSequence> STRING = new ParameterizedFactory<DelayedFormat, CharSequence>()
        {

        @Override
        public DelayedFormat get ( CharSequence... parameter )
            {
            return STRING_FORMAT ;
            }

        } ;

    public static final DelayedFormat ARRAY_FORMAT = new DelayedFormat()
        {
        @Override
        public void format ( Object obj, Appendable toAppendTo )
            {
            try
                {
                // Nested Object arrays are written recursively, so {1,{2,3}} prints as
                // "{1,{2,3}}"; primitive arrays and other values go through String.valueOf.
                if( obj instanceof Object[] )
                    {
                    Object[] items = (Object[]) obj ;

                    toAppendTo.append( '{' ) ;
                    if( items.length > 0 ) format( items[0], toAppendTo ) ;
                    for( int i = 1 ; i < items.length ; i++ )
                        {
                        toAppendTo.append( ',' ) ;
                        format( items[i], toAppendTo ) ;
                        }
                    toAppendTo.append( '}' ) ;
                    }
                else
                    toAppendTo.append( String.valueOf( obj ) ) ;
                }
            catch( IOException e )
                {
                e.printStackTrace() ;
                }
            }

        @Override
        public Object parseObject ( String source, ParsePosition pos )
            {
            return source ;
            }
        } ;

    final ParameterizedFactory<DelayedFormat, CharSequence> ARRAY = new ParameterizedFactory<DelayedFormat, CharSequence>()
        {

        @Override
        public DelayedFormat get ( CharSequence... parameter )
            {
            return ARRAY_FORMAT ;
            }

        } ;

    final ParameterizedFactory<DelayedFormat, CharSequence> UDL_XPATH = new ParameterizedFactory<DelayedFormat, CharSequence>()
        {
        @Override
        public DelayedFormat get ( CharSequence... parameter )
            {
            try
                {
                // Group 1 holds the text after "Udl:"; a checked XPath error is rethrown unchecked
                // so that it propagates out of get.
                return new UdlXPathFormat( parameter[0], Formats.this ) ;
                }
            catch( XPathExpressionException ex )
                {
                throw new RuntimeException( ex ) ;
                }
            }
        } ;

    final ParameterizedFactory<DelayedFormat, CharSequence> SUBSTR
            = new ParameterizedFactory<DelayedFormat, CharSequence>()
                {
                @Override
                public DelayedFormat get ( CharSequence... parameter )
                        {
                        // Both bounds come from -?\d+ groups, so parseInt only fails on overflow;
                        // "sub(-3)" gives a single start of -3.
                        if( parameter.length > 1 && parameter[1] != null && parameter[0] != null )
                            return new SubstringFormat( Integer.parseInt( parameter[0].toString() ),
                                    Integer.parseInt( parameter[1].toString() ), Formats.this ) ;
                        else if( parameter.length > 0 && parameter[0] != null )
                            return new SubstringFormat( Integer.parseInt( parameter[0].toString() ), Formats.this ) ;
                        else
                            return null ;
                        }
                } ;
    }

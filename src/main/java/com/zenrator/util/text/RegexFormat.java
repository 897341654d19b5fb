/*
 * Applies one regular expression to the string form of a value in one of six modes. It can keep
 * the first match, drop input that matches, replace the first match, replace all matches, or
 * replace the first match and cut off the rest; there is also a negative replace. The REGEX
 * factory builds instances from Perl-like expressions such as "s/a/b/g", which exp1 and exp2 split
 * into six groups, and addFactoryTo registers the factory with Formats under both expressions. Any
 * exception while formatting goes to the listener and writes "!" in place of the result.
 */
package com.zenrator.util.text;

import com.zenrator.util.Entry;
import com.zenrator.util.ParameterizedFactory;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFormat extends DelayedFormat
    {
    /**
     * Mode codes; the constructor picks one and format switches on it.
     */
    private static final byte NEGATIVE_REPLACE = (byte) -2 ;
    private static final byte NEGATIVE = (byte) -1 ;
    private static final byte MATCH = (byte) 0 ;
    private static final byte REPLACE = (byte) 1 ;
    private static final byte REPLACE_ALL = (byte) 2 ;
    private static final byte REPLACE_TRIMMED = (byte) 3 ;

    private final Pattern _pattern ;
    private final String _replacement ;
    private final byte _replace ;
    private final ExceptionListener _exceptionListener ;

    public RegexFormat ( Pattern pattern, String replacement, boolean replace, boolean repeat, boolean negative,
            boolean trim, ExceptionListener exceptionListener )
        {
        _exceptionListener = exceptionListener ;

        // Negation wins over every other flag, and repeat wins over trim.
        if( negative )
            {
            if( replace )
                _replace = NEGATIVE_REPLACE ;
            else
                _replace = NEGATIVE ;
            }
        else
            {
            if( replace && repeat )
                _replace = REPLACE_ALL ;
            else if( replace && trim )
                _replace = REPLACE_TRIMMED ;
            else if( replace )
                _replace = REPLACE ;
            else
                _replace = MATCH ;
            }

        _pattern = pattern ;
        _replacement = replacement ;
        }

    @Override
    public void format ( Object obj, Appendable toAppendTo )
        {
        try
            {
            CharSequence s ;

            if( obj instanceof CharSequence )
                {
                s = (CharSequence) obj ;
                }
            else
                {
                // Null is treated as an empty string, and any other non-text value by its
                // toString.
                s = obj == null ? "" : obj.toString() ;
                }

            Matcher m = _pattern.matcher( s ) ;

            switch( _replace )
                {
                case NEGATIVE_REPLACE:
                    // With a match the matched text is kept; otherwise the replacement is written
                    // literally, not as a template.
                    if( m.find() )
                        s = m.group() ;
                    else
                        s = _replacement ;
                    break ;

                case NEGATIVE:
                    // Input that matches is dropped, and input that does not passes unchanged; for
                    // example pattern x on "abc" gives "abc".
                    if( m.find() ) s = "" ;
                    break ;

                case MATCH:
                    // Keeps only the first match: \d+ on "ab12cd34" gives "12".
                    if( m.find() )
                        s = m.group() ;
                    else
                        s = "" ;
                    break ;

                case REPLACE:
                    // replaceFirst resets the matcher, so the find only checks that a match
                    // exists; without one the output is empty, not the input.
                    if( m.find() ) 
                        s = m.replaceFirst( _replacement ) ;
                    else
                        s = "" ;
                    break ;

                case REPLACE_ALL:
                    // s/b/X/g on "abcb" gives "aXcX"; $n in the replacement refers to group n.
                    if( m.find() ) 
                        s = m.replaceAll( _replacement ) ;
                    else
                        s = "" ;
                    break ;

                case REPLACE_TRIMMED:
                    // keeps only the input up to and including the replaced first match
                    if( m.find() )
                        {
                        StringBuffer sb = new StringBuffer( s.length() ) ;
                        // appendReplacement writes the text before the match followed by the
                        // replacement, so s/b/X/ on "abcb" gives "aX".
                        m.appendReplacement( sb, _replacement ) ;
                        s = sb.toString() ;
                        }
                    else
                        s = "" ;
                    break ;

                default:
                    break;
                }

            toAppendTo.append( s ) ;
            }

        catch( Exception ex )
            {
            // For example, a replacement that refers to a group the pattern lacks throws inside
            // the switch, and the output becomes "!".
            if( _exceptionListener != null ) _exceptionListener.exceptionThrown( ex ) ;

            try
                {
                toAppendTo.append( "!" ) ;
                }
            catch( IOException e )
                {
                e.printStackTrace() ;
                }
            }
        }

    /**
     * Slash form: optional "=", "!", "=~" or "!~", optional s or m, then /pattern/, an optional
     * replacement/ and flag letters; "s/a+/b/g" gives groups null, "s", "/", "a+", "b", "g".
     */
    private static final String exp1 = "^([!=]~?)?([sm])?(/)([^/]*)/(?:([^/]*)/)?([idmsuxgt]*)" ;
    /**
     * Tilde form with any delimiter except s and m, using the same six group positions: "=~s#a#b#"
     * gives "=", "s", "#", "a", "b" and an empty flag string.
     */
    private static final String exp2 = "^([!=])?~([sm])?([^sm])((?:(?!\\3).)*)\\3(?:((?:(?!\\3).)*)\\3)?([idmsuxgt]*)" ;

    public static void addFactoryTo ( Collection<Map.Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>> library )
        {
        // Compiled only to check them, so a bad expression throws before anything is added.
        Pattern.compile( exp1 ) ;
        Pattern.compile( exp2 ) ;

        library.add( new Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>( exp1, REGEX ) ) ;
        library.add( new Entry<String, ParameterizedFactory<DelayedFormat, CharSequence>>( exp2, REGEX ) ) ;

        }

    public static ParameterizedFactory<DelayedFormat, CharSequence> getFactory ()
        {
        return REGEX ;
        }

    public static DelayedFormat getFormat ( CharSequence formatExpression )
        {
        Matcher m1 = Pattern.compile( exp1 ).matcher( formatExpression ) ;
        Matcher m2 = Pattern.compile( exp2 ).matcher( formatExpression ) ;
        Matcher m = null ;

        // The slash form is tried first; an expression that neither form accepts gives null.
        if( m1.find() )
            m = m1 ;
        else if( m2.find() )
            m = m2 ;
        else
            {
            return null ;
            }

        int count = m.groupCount() ;
        if( count < 1 )
            return REGEX.get() ;
        else
            {
            CharSequence[] args = new CharSequence[m.groupCount()] ;
            for( int i = 0 ; i < args.length ; i++ ) args[i] = m.group( i + 1 ) ;
            return REGEX.get( args ) ;
            }
        }

    static final ParameterizedFactory<DelayedFormat, CharSequence> REGEX = new ParameterizedFactory<DelayedFormat, CharSequence>()
        {
        @Override
        public DelayedFormat get ( CharSequence... parameter )
            {
            // Only the first character matters, so "!" and "!~" both negate.
            boolean negate = parameter[0] != null && parameter[0].charAt( 0 ) == '!' ;
            // A replacement part alone also means substitution, so "/a/b/" replaces; "s/a/"
            // without a replacement is rejected below.
            boolean sub = ( parameter[1] != null && parameter[1].charAt( 0 ) == 's' ) || parameter[4] != null ;
            String match = parameter[3] == null ? null : parameter[3].toString() ;
            String replace = parameter[4] == null ? null : parameter[4].toString() ;

            if( sub && replace == null )
                throw new IllegalArgumentException( "Transform pattern s/pattern/replace/ is missing replacement part." ) ;

            // The flag group always takes part in the match, so this is at worst empty, never
            // null.
            CharSequence enableOpts = parameter[5] ;

            boolean repeat = false ;
            boolean trim = false ;

            int options = 0 ;

            for( int i = 0 ; i < enableOpts.length() ; i++ )
                switch( enableOpts.charAt( i ) )
                    {
                    case 'd':
                        options += Pattern.UNIX_LINES ;
                        break ;
                    case 'g':
                        repeat = true ;
                        break ;
                    case 'i':
                        options += Pattern.CASE_INSENSITIVE ;
                        break ;
                    case 'm':
                        options += Pattern.MULTILINE ;
                        break ;
                    case 's':
                        options += Pattern.DOTALL ;
                        break ;
                    case 't':
                        trim = true ;
                        break ;
                    case 'u':
                        options += Pattern.UNICODE_CASE ;
                        break ;
                    case 'x':
                        options += Pattern.COMMENTS ;
                        break ;
                    default:
                        break ;
                    }

            // Without g the trim mode is forced, so a non-negated substitution from this factory
            // becomes REPLACE_TRIMMED or REPLACE_ALL, never plain REPLACE; with g, the t flag has
            // no effect.
            if( !repeat ) trim = true ;

            // The match pattern is compiled here, so a bad pattern fails when the format is looked
            // up, not when it is used; Formats.INSTANCE becomes the listener.
            return new RegexFormat( Pattern.compile( match, options ), replace, sub, repeat, negate, trim,
                    Formats.INSTANCE ) ;
            }
        } ;
    }

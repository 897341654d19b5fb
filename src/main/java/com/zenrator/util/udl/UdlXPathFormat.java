/*
 * Compiles one XPath expression at construction and evaluates it against a Udl, which
 * UdlXML.asDocument turns into a DOM first, or against a DOM node directly. format accepts a Udl
 * or its XML text, evaluates, and appends the string result. Failures never leave format: they go
 * to the optional listener, and a marker character is appended in place of the result.
 */
package com.zenrator.util.udl;

import com.zenrator.util.text.DelayedFormat;

import java.beans.ExceptionListener;
import java.io.IOException;
import java.text.ParsePosition;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

/**
 * Format that evaluates an XPath expression against a {@link Udl} (or its XML text) and appends
 * the result. Usable wherever a {@link DelayedFormat} is accepted.
 */
public class UdlXPathFormat extends DelayedFormat {

   /**
    * Shared by all instances, but used only inside the constructor to compile expressions.
    */
   private static final XPath XPATH = XPathFactory.newInstance().newXPath();

   /**
    * May be null; format checks for that before each report.
    */
   private final ExceptionListener _exceptionListener;
   private final XPathExpression _expr;

   /**
    * Construct format
    * 
    * @param expr
    * @throws XPathExpressionException
    */
   public UdlXPathFormat( final CharSequence expr ) throws XPathExpressionException {
      this( expr, (ExceptionListener) null );
   }

   /**
    * Construct format reporting evaluation errors to the given listener
    * 
    * @param expr
    * @param exceptionListener
    * @throws XPathExpressionException
    */
   public UdlXPathFormat( CharSequence expr, ExceptionListener exceptionListener )
         throws XPathExpressionException {
      _exceptionListener = exceptionListener;
      // A malformed expression fails here, at construction, not during formatting.
      _expr = XPATH.compile( expr.toString() );
   }

   public Object evaluate( Udl obj ) throws XPathExpressionException {
      // The single-argument evaluate returns the result as a String; for example, "count(//x)" on
      // a tree with three x nodes gives "3".
      return _expr.evaluate( UdlXML.asDocument( obj ) );
   }

   public Object evaluate( Node dom ) throws XPathExpressionException {
      return _expr.evaluate( dom );
   }

   @Override
   public void format( Object obj, Appendable toAppendTo ) {
      try {
         // Text whose trimmed form does not start with '<' is appended untouched, leading spaces
         // included, with no evaluation; XML text is parsed into a Udl first.
         if ( obj instanceof CharSequence ) {
            String s = obj.toString().trim();
            if ( false == s.startsWith( "<" ) ) {
               toAppendTo.append( obj.toString() );
               return;
            }
            obj = UdlParse.fromXml( s );
         }
         // Anything that is neither text nor a Udl fails this cast, and the last catch appends
         // "!".
         obj = evaluate( (Udl) obj );
         toAppendTo.append( String.valueOf( obj ) );
      } catch ( UdlException ex ) {
         // A parse failure lands here and an XPath failure in the next catch, both appending "?";
         // any other exception, including an IOException from appending the result, appends "!".
         if ( _exceptionListener != null ) {
            _exceptionListener.exceptionThrown( ex );
         }
         try {
            toAppendTo.append( "?" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      } catch ( XPathExpressionException ex ) {
         if ( _exceptionListener != null ) {
            _exceptionListener.exceptionThrown( ex );
         }
         try {
            toAppendTo.append( "?" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      } catch ( Exception ex ) {
         if ( _exceptionListener != null ) {
            _exceptionListener.exceptionThrown( ex );
         }
         try {
            toAppendTo.append( "!" );
         } catch ( IOException e ) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public Object parseObject( String source, ParsePosition pos ) {
      // Returns the source unchanged without reading it or moving pos.
      return source;
   }
}

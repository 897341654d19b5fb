/*
 * Gives each thread its own read-only StAX input and output factory, and collects the full text
 * content of an element from a stream reader.
 */
package com.zenrator.util.xml;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class XMLStreamUtil {
  private XMLStreamUtil() {
    
  }
  
  /**
   * Each thread builds its factory lazily on first get(); the read-only wrapper stops one caller
   * from changing settings that later callers on the same thread would receive.
   */
  public static final ThreadLocal<XMLInputFactory> XML_IN = new ThreadLocal<XMLInputFactory>() {
    /**
     * {@inheritDoc}
     */
    @Override
    protected XMLInputFactory initialValue() { 
      return new UnmodifiableXMLInputFactory( XMLInputFactory.newInstance() );
    }
  };

  public static final ThreadLocal<XMLOutputFactory> XML_OUT = new ThreadLocal<XMLOutputFactory>() {
    /**
     * {@inheritDoc}
     */
    @Override
    protected XMLOutputFactory initialValue() { 
      return new UnmodifiableXMLOutputFactory( XMLOutputFactory.newInstance() );
    }
  };
  
  /**
   * Concatenates all character data inside the current element, including nested elements,
   * tracking depth from 1. On <a>x<b>y</b>z</a> starting at a's START_ELEMENT: x is added, b
   * raises the depth to 2, y is added, /b lowers it to 1, z is added, and /a reaches 0, returning
   * "xyz".
   */
  public static final String readElementTextAsString( final XMLStreamReader xml, int currentTag ) throws XMLStreamException {
    int elementStack = 1;
    // With no further events this returns "" without looking at currentTag.
    if ( false == xml.hasNext() ) {
      return "";
    }
    
    if ( currentTag == XMLStreamReader.START_ELEMENT ) {
      currentTag = xml.next();
    }

    final StringBuilder sb = new StringBuilder();
    do {
      switch ( currentTag ) {
        case XMLStreamReader.START_ELEMENT: {
          elementStack++;
          break;
        }
        case XMLStreamReader.END_ELEMENT: {
          elementStack--;
          if ( elementStack == 0 ) {
            return sb.toString();
          }
          break;
        }
        case XMLStreamReader.CHARACTERS: {
          // Only CHARACTERS events add text; CDATA, SPACE and comment events fall to default and
          // are ignored.
          sb.append( xml.getTextCharacters(), xml.getTextStart(), xml.getTextLength() );
        }
        default: {
          break;
        }
      }
      // Running out of input yields END_DOCUMENT, which ends the loop and returns the text
      // gathered so far.
      currentTag = ( xml.hasNext() ) ? xml.next() : XMLStreamReader.END_DOCUMENT;
    } while ( ( currentTag != XMLStreamReader.END_DOCUMENT ) && ( elementStack > 0 ) );

    return sb.toString() ;
  }
}

/*
 * Hands out a new SAXParser for each request, made by one SAXParserFactory, which is a factory
 * shared across instances when the no-argument constructor is used. The File is only checked for
 * null and is otherwise unused. Parser creation errors come back as IllegalArgumentException.
 */
package com.zenrator.util.xml;

import com.zenrator.util.Factory;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SAXResolver implements Factory<SAXParser, File> {
  private static final SAXParserFactory SAX_PARSER_FACTORY = SAXParserFactory.newInstance();
  public static final SAXResolver DEFAULT = new SAXResolver();
  
  private final SAXParserFactory _factory;
  
  public SAXResolver() {
    this( SAX_PARSER_FACTORY );
  }
  
  public SAXResolver( final SAXParserFactory factory ) {
    _factory = factory;
  }
  
  /**
   * The index is ignored; this returns the single factory.
   */
  public SAXParserFactory getFactory( final int index ) {
    return _factory;
  }
  
  @Override
  public SAXParser get( File file ) throws IllegalArgumentException {
    
    if ( null == file ) {
      throw new IllegalArgumentException();
    }
    
    try {
      return _factory.newSAXParser();
    } catch ( final Exception e ) {
      throw new IllegalArgumentException( e );
    }
  }
}

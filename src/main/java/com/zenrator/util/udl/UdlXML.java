package com.zenrator.util.udl;

import com.zenrator.util.xml.XMLStreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;

/**
 * Reads and writes Udl trees as XML over StAX, in the dialect of UdlParse: the element name is
 * the Udl name, a non-String type goes in "_type", each attribute is written as name="value" with
 * name_type="type" when it is not a String, byte[] data is Base64 and the element's own data is
 * its (trimmed) text before the first child. The int and boolean arguments that callers pass are
 * accepted and not used.
 */
public final class UdlXML {
   private static final UdlXML INSTANCE = new UdlXML();
   private static final String TYPE = "_type";

   private UdlXML() {
   }

   public static UdlXML getInstance() {
      return INSTANCE;
   }

   public XMLOutputFactory getXMLOut() {
      return XMLStreamUtil.XML_OUT.get();
   }

   /**
    * Writes the tree as an indented UTF-8 document; the root follows the XML declaration directly,
    * so UdlParse reads the file too.
    */
   public void writeUdlToXMLFile( final Udl udl, final File file, final int level )
         throws IOException, XMLStreamException {
      final OutputStream os = new BufferedOutputStream( new FileOutputStream( file ) );

      try {
         final XMLStreamWriter w = getXMLOut().createXMLStreamWriter( os, "UTF-8" );
         w.writeStartDocument( "UTF-8", "1.0" );
         // Only file output is indented. Fragments and DOM documents get no whitespace text.
         write( udl, w, 0, true );
         w.writeEndDocument();
         // Closing the StAX writer leaves the stream open, so os is still closed in the finally
         // after a successful write.
         w.close();
      } finally {
         os.close();
      }
   }

   public Udl readUdlFromXMLFile( final File file, final int level ) throws IOException, XMLStreamException {
      final InputStream is = new BufferedInputStream( new FileInputStream( file ) );

      try {
         final XMLStreamReader r = XMLStreamUtil.XML_IN.get().createXMLStreamReader( is );

         try {
            return readUdlFromXMLStream( r, false, level );
         } finally {
            // As with the writer, closing the reader does not close is.
            r.close();
         }
      } finally {
         is.close();
      }
   }

   /**
    * Writes the tree as one element, without start or end of document.
    */
   public static void writeUdlToXMLFragmentStream( final Udl udl, final XMLStreamWriter w, final int level )
         throws XMLStreamException {
      write( udl, w, 0, false );
   }

   public static Udl readUdlFromXMLStream( final XMLStreamReader r, final boolean flag )
         throws XMLStreamException {
      return readUdlFromXMLStream( r, flag, 0 );
   }

   /**
    * Reads the first element at or after the reader's position, up to its end tag.
    */
   public static Udl readUdlFromXMLStream( final XMLStreamReader r, final boolean flag, final int level )
         throws XMLStreamException {
      // Events before the first start element, such as the declaration or comments, are skipped.
      // If the reader is already on a start element, that element is read.
      while ( r.getEventType() != XMLStreamReader.START_ELEMENT ) {
         if ( false == r.hasNext() ) {
            throw new XMLStreamException( "No element found" );
         }

         r.next();
      }

      // Returns with the reader on this element's END_ELEMENT.
      return read( r );
   }

   /**
    * The tree as a DOM document of the same dialect, e.g. for XPath.
    */
   public static Document asDocument( final Udl udl ) {
      try {
         final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         final XMLStreamWriter w = XMLStreamUtil.XML_OUT.get().createXMLStreamWriter( new DOMResult( doc ) );
         write( udl, w, 0, false );
         w.close();
         return doc;
      } catch ( final ParserConfigurationException e ) {
         throw new UdlException( e );
      } catch ( final XMLStreamException e ) {
         throw new UdlException( e );
      }
   }

   private static void write( final Udl udl, final XMLStreamWriter w, final int depth, final boolean indent )
         throws XMLStreamException {
      w.writeStartElement( udl.getName() );

      // Strings carry no _type attribute, and setText turns a missing type back into STRING.
      if ( udl.getTypeId() != UdlTypes._STRING ) {
         w.writeAttribute( TYPE, udl.getType() );
      }

      for ( final Udl a : udl.attributes() ) {
         final String text = getText( a );
         // A null datum is written as an empty value and reads back as an empty String.
         w.writeAttribute( a.getName(), ( text == null ) ? "" : text );

         if ( a.getTypeId() != UdlTypes._STRING ) {
            w.writeAttribute( a.getName() + TYPE, a.getType() );
         }
      }

      final String text = getText( udl );
      final boolean data = ( text != null ) && ( text.length() > 0 );

      if ( data ) {
         // read's trimming removes the indent whitespace written before the text.
         w.writeCharacters( indent ? "\n" + tabs( depth ) + text : text );
      }

      for ( final Udl e : udl.elements() ) {
         if ( indent ) {
            w.writeCharacters( "\n" + tabs( depth + 1 ) );
         }

         write( e, w, depth + 1, indent );
      }

      // An element with neither data nor children closes on the same line.
      if ( indent && ( data || ( udl.elements().size() > 0 ) ) ) {
         w.writeCharacters( "\n" + tabs( depth ) );
      }

      w.writeEndElement();
   }

   private static Udl read( final XMLStreamReader r ) throws XMLStreamException {
      final Udl udl = new Udl( r.getLocalName() );

      for ( int i = 0; i < r.getAttributeCount(); i++ ) {
         final String name = r.getAttributeLocalName( i );

         // As in UdlParse, every name holding "_type" is a type, not an attribute.
         if ( name.indexOf( TYPE ) == -1 ) {
            final Udl a = new Udl( name );
            setText( a, r.getAttributeValue( i ), r.getAttributeValue( null, name + TYPE ) );
            udl.addAttribute( a );
         }
      }

      // Attribute values exist only on START_ELEMENT, so the type is taken before the loop
      // advances the reader.
      final String type = r.getAttributeValue( null, TYPE );
      final StringBuilder text = new StringBuilder();
      final StringBuilder run = new StringBuilder();

      // Each run of text between tags is trimmed, as UdlParse does.
      for ( int event = r.next(); event != XMLStreamReader.END_ELEMENT; event = r.next() ) {
         if ( event == XMLStreamReader.START_ELEMENT ) {
            // Text on each side of a child is trimmed and joined with nothing between, so "a <x/>
            // b" becomes "ab".
            text.append( run.toString().trim() );
            run.setLength( 0 );
            // The recursive call consumes the child through its own END_ELEMENT, so the
            // END_ELEMENT that ends this loop belongs to this element.
            udl.addElement( read( r ) );
         } else if ( ( event == XMLStreamReader.CHARACTERS ) || ( event == XMLStreamReader.CDATA ) ) {
            // Text may arrive in several events. Comments and processing instructions are dropped.
            run.append( r.getText() );
         }
      }

      text.append( run.toString().trim() );
      setText( udl, text.toString(), type );
      return udl;
   }

   private static void setText( final Udl udl, final String text, final String type ) {
      if ( UdlTypes.BYTECODE.equals( type ) ) {
         udl.setDataAsBase64( text );
      } else {
         udl.setData( text );
         udl.setType( ( type == null ) ? UdlTypes.STRING : type );
      }
   }

   private static String getText( final Udl udl ) {
      if ( udl.getTypeId() == UdlTypes._BYTECODE ) {
         return udl.getDataAsBase64();
      }

      return udl.getDataAsString();
   }

   private static String tabs( final int depth ) {
      final StringBuilder sb = new StringBuilder( depth );

      for ( int i = 0; i < depth; i++ ) {
         sb.append( '\t' );
      }

      return sb.toString();
   }
}

package com.zenrator.util.udl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UdlTest {
   @TempDir
   Path dir;

   /**
    * One value of each kind the round trips must keep: XML special characters and quotes, a null,
    * a negative byte, a timestamp with fractional seconds, and vector entries holding a comma,
    * angle brackets or nothing.
    */
   private static Udl sample() {
      Udl u = new Udl( "Root" );
      u.addAttribute( "i", 42 );
      u.addAttribute( "l", 7L );
      u.addAttribute( "b", true );
      u.addAttribute( "s", "a<b & \"c\">" );
      u.addAttribute( "n", null );
      u.addAttribute( "bytes", new byte[] { 0, 1, -2 } );
      u.addAttribute( "ts", Timestamp.valueOf( "2009-01-02 03:04:05.6" ) );
      u.addAttribute( "v", new Vector<String>( Arrays.asList( "x,y", "<z>", "" ) ) );
      Udl child = new Udl( "Child", "some text" );
      child.addElement( new Udl( "Leaf", new byte[] { 9, 8 } ) );
      u.addElement( child );
      u.addElement( new Udl( "Count", 3 ) );
      return u;
   }

   @Test
   void xmlRoundTripsKeepTypesAcrossUdlParseAndUdlXML() throws Exception {
      // Every sample() call builds a separate tree, so equality here is structural, through
      // UdlCompare.
      Udl parsed = UdlParse.fromXml( UdlParse.toXml( sample() ) );
      assertTrue( UdlCompare.equals( sample(), parsed ) );

      // UdlParse -> Udl -> UdlXML file -> UdlParse, and back through UdlXML
      File f = dir.resolve( "readerState.xml" ).toFile();
      // The same 7 is passed when this file is read back below, so both sides agree on it.
      UdlXML.getInstance().writeUdlToXMLFile( parsed, f, 7 );
      assertTrue( UdlCompare.equals( sample(), UdlParse.readUdlFromFile( f ) ) );
      Udl read = UdlXML.getInstance().readUdlFromXMLFile( f, 7 );
      assertTrue( UdlCompare.equals( sample(), read ) );

      // a file written by UdlParse is read by UdlXML
      UdlParse.writeUdlToFile( sample(), f );
      read = UdlXML.getInstance().readUdlFromXMLFile( f, 7 );
      assertTrue( UdlCompare.equals( sample(), read ) );

      assertEquals( Integer.valueOf( 42 ), read.getAttribute( "i" ).getDataAsObject() );
      assertEquals( Long.valueOf( 7 ), read.getAttribute( "l" ).getDataAsObject() );
      assertEquals( Boolean.TRUE, read.getAttribute( "b" ).getDataAsObject() );
      assertEquals( "a<b & \"c\">", read.getAttribute( "s" ).getDataAsObject() );
      // A null attribute survives as a present attribute of type "null", not as a missing one.
      assertEquals( "null", read.getAttribute( "n" ).getType() );
      assertArrayEquals( new byte[] { 0, 1, -2 }, (byte[]) read.getAttribute( "bytes" ).getDataAsObject() );
      assertEquals( Timestamp.valueOf( "2009-01-02 03:04:05.6" ), read.getAttribute( "ts" ).getDataAsTimestamp() );
      assertEquals( Arrays.asList( "x,y", "<z>", "" ), read.getAttribute( "v" ).getDataAsVector() );
      assertArrayEquals( new byte[] { 9, 8 }, read.getElementByName( "Child" ).getElementByName( "Leaf" ).getDataAsBytes() );
   }

   @Test
   void fragmentStreamAndXPathUseTheSameDialect() throws Exception {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      XMLStreamWriter w = UdlXML.getInstance().getXMLOut().createXMLStreamWriter( os );
      UdlXML.writeUdlToXMLFragmentStream( sample(), w, 0 );
      w.flush();
      Udl read = UdlXML.readUdlFromXMLStream( com.zenrator.util.xml.XMLStreamUtil.XML_IN.get()
            .createXMLStreamReader( new ByteArrayInputStream( os.toByteArray() ) ), false );
      assertTrue( UdlCompare.equals( sample(), read ) );

      assertEquals( "42", new UdlXPathFormat( "/Root/@i" ).evaluate( sample() ) );
      assertEquals( "some text", new UdlXPathFormat( "normalize-space(/Root/Child/text())" ).evaluate( sample() ) );
   }

   @Test
   void cloneIsDeep() {
      Udl u = sample();
      Udl c = u.clone();
      // Each change below reaches a different level: an attribute value, the contents of a byte
      // array, a child's data and the element list. A shallow copy would let one of them show up
      // in u.
      c.getAttribute( "i" ).setData( 1 );
      ( (byte[]) c.getAttribute( "bytes" ).getDataAsObject() )[0] = 5;
      c.getElementByName( "Child" ).setData( "changed" );
      c.addElement( new Udl( "Extra" ) );
      assertTrue( UdlCompare.equals( sample(), u ) );
   }

   @Test
   void udlMapWritesThroughWithTypedValues() {
      Udl u = new Udl( "ReaderConfiguration" );
      UdlMap m = new UdlMap( u );
      m.put( "readerOutput", "Alert" );
      m.put( "position", 12L );
      assertEquals( "Alert", u.getAttribute( "readerOutput" ).getDataAsString() );
      // 12L keeps its type "long" in the tree rather than being stored as text.
      assertEquals( "long", u.getAttribute( "position" ).getType() );

      Map<String, Object> copy = new HashMap<String, Object>();
      // This direction copies the tree's attributes into the map as typed objects. The call
      // further down goes the other way, from map to tree.
      UdlMap.putAll( copy, u );
      assertEquals( Long.valueOf( 12 ), copy.get( "position" ) );

      m.remove( "readerOutput" );
      assertNull( u.getAttribute( "readerOutput" ) );

      copy.put( "isReading", Boolean.FALSE );
      UdlMap.putAll( u, copy );
      assertEquals( Boolean.FALSE, m.get( "isReading" ) );
   }

   @Test
   void rulesCallersRelyOn() throws Exception {
      // FlatFileRepository appends by overwriting the closing tag of the file it wrote
      Udl root = new Udl( "FlatFile" );
      root.addElement( new Udl( "Rec", "one" ) );
      String file = root.toString();
      assertTrue( file.endsWith( "</FlatFile>" ) );
      // "</FlatFile>" is 11 characters long, so the substring drops exactly the closing tag before
      // the next record is appended.
      file = file.substring( 0, file.length() - 11 ) + new Udl( "Rec", "two" ) + "</FlatFile>";
      assertEquals( 2, UdlParse.fromXml( file ).elements().size() );

      // readers catch NumberFormatException on bad numbers
      assertThrows( NumberFormatException.class, () -> new Udl( "x", "12a" ).getDataAsInt() );
      // An empty value throws as well, instead of reading as 0.
      assertThrows( NumberFormatException.class, () -> new Udl( "x", "" ).getDataAsLong() );

      // ToolApiMessageCenter falls back to serialized bytes on UdlException
      assertThrows( UdlException.class, () -> new Udl( "x" ).addAttribute( "Value", new Object() ) );
   }

   @Test
   void nodesOfTheSameNameDifferingOnlyInTypeAreNotEqual() {
      // Same name and same printed value "5", but int against string.
      assertFalse( UdlCompare.equals( new Udl( "maxLines", 5 ), new Udl( "maxLines", "5" ) ) );
   }

   @Test
   void parsesADocumentWithADeclarationLineBeforeTheRoot() {
      // The declaration and the trailing newline must become neither the root nor part of its
      // text.
      Udl u = UdlParse.fromXml( "<?xml version=\"1.0\"?>\n<Root>text</Root>\n" );
      assertEquals( "Root", u.getName() );
      assertEquals( "text", u.getDataAsString() );
   }
}

package com.zenrator.util.udl;

import com.zenrator.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A named tree node holding one typed datum (a UdlTypes type), named attributes kept in name
 * order, and ordered child elements. Its text form is the XML written by UdlParse.
 */
public class Udl implements StorableUdl, Serializable {
   private String _name;
   /**
    * _NONE means no datum; for _NULL, by contrast, getDataAsString gives null rather than "".
    */
   private byte _type = UdlTypes._NONE;
   private Object _data;
   /**
    * A TreeMap keeps attributes in name order, one per name; a null name throws
    * NullPointerException.
    */
   private final Map<String, Udl> _attributes = new TreeMap<String, Udl>();
   private final Vector<Udl> _elements = new Vector<Udl>();

   /**
    * A node without data (type UdlTypes.NONE).
    */
   public Udl( final String name ) {
      _name = name;
   }

   public Udl( final String name, final String data ) {
      this( name );
      setData( data );
   }

   public Udl( final String name, final int data ) {
      this( name );
      setData( data );
   }

   /**
    * @throws UdlException if the data's class is not one of the UdlTypes
    */
   public Udl( final String name, final Object data ) {
      this( name );
      setData( data );
   }

   public String getName() {
      return _name;
   }

   public void setName( final String name ) {
      _name = name;
   }

   public String getType() {
      return UdlTypes.getTypeFromByte( _type );
   }

   public byte getTypeId() {
      return _type;
   }

   /**
    * Sets the type, converting the current datum through its text form (as UdlParse reads typed
    * text). Empty text gives no datum, except for a Vector, where it gives an empty Vector.
    */
   public void setType( final String type ) {
      final byte id = UdlTypes.determineUdlType( type );

      // Converts only when the type changes and there is a datum; otherwise only the type id
      // changes.
      if ( ( id != _type ) && ( _data != null ) ) {
         // E.g. Integer 42 becomes "42", which deSerialize reads as the new type.
         final String text = getDataAsString();

         if ( ( id == UdlTypes._NONE ) || ( id == UdlTypes._NULL ) ) {
            _data = null;
         } else if ( id == UdlTypes._VECTOR ) {
            // Empty text gives an empty Vector, since its single empty piece is skipped.
            _data = toVector( text );
         } else if ( id == UdlTypes._STRING ) {
            _data = text;
         } else if ( text.length() == 0 ) {
            _data = null;
         } else if ( id == UdlTypes._BYTECODE ) {
            // Default charset, matching the one getDataAsString decodes with.
            _data = text.getBytes();
         } else {
            _data = UdlTypes.deSerialize( id, text );
         }
      }

      _type = id;
   }

   /**
    * Sets a String datum; null gives the "null" type.
    */
   public void setData( final String data ) {
      _data = data;
      _type = ( data == null ) ? UdlTypes._NULL : UdlTypes._STRING;
   }

   public void setData( final int data ) {
      setData( (Object) data );
   }

   public void setData( final long data ) {
      setData( (Object) data );
   }

   public void setData( final boolean data ) {
      setData( (Object) data );
   }

   /**
    * Sets a typed datum: Integer, Long, Double, Boolean, String, byte[], Timestamp, Vector or null.
    * 
    * @throws UdlException for any other class
    */
   public void setData( final Object data ) {
      final byte id = UdlTypes.getType( data );

      // Thrown before any field changes, so the old datum and type stay.
      if ( id == UdlTypes._NONE ) {
         throw new UdlException( "Unsupported data class " + data.getClass().getName() );
      }

      _data = data;
      _type = id;
   }

   /**
    * Sets a byte[] datum from its Base64 text. Blank text keeps the current bytes.
    */
   public void setDataAsBase64( final String data ) {
      if ( ( data != null ) && ( data.trim().length() > 0 ) ) {
         _data = Base64.decode( data.trim() );
      } else if ( false == _data instanceof byte[] ) {
         _data = new byte[0];
      }

      // The type becomes bytes even when the text was blank.
      _type = UdlTypes._BYTECODE;
   }

   /**
    * The datum as text: bytes as a String, a Vector as the comma-separated Base64 of its items'
    * text (no quotes or brackets, so UdlParse can write it raw), "" when there is no datum, and
    * null for the "null" type.
    */
   public String getDataAsString() {
      if ( _data == null ) {
         return ( _type == UdlTypes._NULL ) ? null : "";
      }

      if ( _data instanceof byte[] ) {
         return new String( (byte[]) _data );
      }

      if ( _data instanceof Vector ) {
         final StringBuilder sb = new StringBuilder();

         for ( final Object o : (Vector<?>) _data ) {
            if ( sb.length() > 0 ) {
               sb.append( ',' );
            }

            // Items are UTF-8 then Base64, and Base64 text has no comma, so a comma inside an item
            // cannot split it.
            sb.append( Base64.encode( String.valueOf( o ).getBytes( StandardCharsets.UTF_8 ) ) );
         }

         return sb.toString();
      }

      // A Timestamp prints in the form Timestamp.valueOf reads back.
      return _data.toString();
   }

   /**
    * @throws NumberFormatException when the text is not a number
    */
   public int getDataAsInt() {
      if ( _data instanceof Number ) {
         // Narrowed as Java does: a Double 2.9 gives 2, and a Long outside the int range wraps.
         return ( (Number) _data ).intValue();
      }

      // A node without a datum gives "", so this throws NumberFormatException.
      return Integer.parseInt( getText() );
   }

   /**
    * @throws NumberFormatException when the text is not a number
    */
   public long getDataAsLong() {
      if ( _data instanceof Number ) {
         return ( (Number) _data ).longValue();
      }

      return Long.parseLong( getText() );
   }

   /**
    * @throws NumberFormatException when the text is not a number
    */
   public double getDataAsDouble() {
      if ( _data instanceof Number ) {
         return ( (Number) _data ).doubleValue();
      }

      return Double.parseDouble( getText() );
   }

   public boolean getDataAsBoolean() {
      if ( _data instanceof Boolean ) {
         return ( (Boolean) _data ).booleanValue();
      }

      // Only "true", in any case, gives true; null and other text give false.
      return Boolean.valueOf( getDataAsString() );
   }

   /**
    * The byte[] datum itself, or the bytes of the text form (null for the "null" type).
    */
   public byte[] getDataAsBytes() {
      if ( _data instanceof byte[] ) {
         // The stored array itself, so changes to it change the datum.
         return (byte[]) _data;
      }

      final String s = getDataAsString();
      return ( s == null ) ? null : s.getBytes();
   }

   public String getDataAsBase64() {
      final byte[] b = getDataAsBytes();
      return Base64.encode( ( b == null ) ? new byte[0] : b );
   }

   public Timestamp getDataAsTimestamp() {
      if ( ( _data == null ) || ( _data instanceof Timestamp ) ) {
         // No datum gives null for both _NONE and _NULL; text not in Timestamp form throws
         // IllegalArgumentException.
         return (Timestamp) _data;
      }

      return Timestamp.valueOf( getDataAsString() );
   }

   public Vector getDataAsVector() {
      if ( ( _data == null ) || ( _data instanceof Vector ) ) {
         return (Vector) _data;
      }

      return toVector( getDataAsString() );
   }

   /**
    * The typed datum: Integer, Long, Double, Boolean, String, byte[], Timestamp, Vector or null.
    */
   public Object getDataAsObject() {
      return _data;
   }

   /**
    * Adds the attribute under its name, replacing any attribute of that name.
    */
   public void addAttribute( final Udl attribute ) {
      _attributes.put( attribute.getName(), attribute );
   }

   public void addAttribute( final String name, final String data ) {
      addAttribute( new Udl( name, data ) );
   }

   public void addAttribute( final String name, final int data ) {
      addAttribute( new Udl( name, data ) );
   }

   public void addAttribute( final String name, final long data ) {
      addAttribute( new Udl( name, (Object) data ) );
   }

   public void addAttribute( final String name, final boolean data ) {
      addAttribute( new Udl( name, (Object) data ) );
   }

   /**
    * @throws UdlException if the data's class is not one of the UdlTypes
    */
   public void addAttribute( final String name, final Object data ) {
      addAttribute( new Udl( name, data ) );
   }

   public Udl getAttribute( final String name ) {
      return _attributes.get( name );
   }

   public void removeAttribute( final String name ) {
      _attributes.remove( name );
   }

   /**
    * Live view of the attributes, in name order.
    */
   public Collection<Udl> attributes() {
      // Removing through this view removes the attribute.
      return _attributes.values();
   }

   public Set<String> attributeKeys() {
      return _attributes.keySet();
   }

   public Enumeration<Udl> getAttributes() {
      return Collections.enumeration( _attributes.values() );
   }

   public void addElement( final Udl element ) {
      if ( element == null ) {
         throw new NullPointerException( "null element added to " + _name );
      }

      _elements.add( element );
   }

   public Enumeration<Udl> getElements() {
      return _elements.elements();
   }

   /**
    * The live Vector of child elements.
    */
   public Collection<Udl> elements() {
      return _elements;
   }

   /**
    * The first child element with that name, or null.
    */
   public Udl getElementByName( final String name ) {
      for ( final Udl u : _elements ) {
         // Children with a null name never match; a null argument throws NullPointerException once
         // there is a child.
         if ( name.equals( u.getName() ) ) {
            return u;
         }
      }

      return null;
   }

   /**
    * Deep copy: data, attributes and elements are all copied.
    */
   @Override
   public Udl clone() {
      final Udl u = new Udl( _name );
      u._type = _type;

      if ( _data instanceof byte[] ) {
         u._data = ( (byte[]) _data ).clone();
      } else if ( _data instanceof Vector ) {
         // A new Vector holding the same item objects.
         u._data = new Vector<Object>( (Vector<?>) _data );
      } else if ( _data instanceof Timestamp ) {
         u._data = ( (Timestamp) _data ).clone();
      } else {
         u._data = _data;
      }

      for ( final Udl a : _attributes.values() ) {
         u.addAttribute( a.clone() );
      }

      for ( final Udl e : _elements ) {
         u.addElement( e.clone() );
      }

      return u;
   }

   /**
    * Wipes the tree: byte data is zeroed, then data, attributes and elements are dropped.
    */
   public void dispose() {
      if ( _data instanceof byte[] ) {
         // Zeroed in place, so a caller holding this array from getDataAsBytes sees zeros too.
         Arrays.fill( (byte[]) _data, (byte) 0 );
      }

      // The type id is kept, so afterwards the node reads as empty text, or null for _NULL.
      _data = null;

      for ( final Udl a : _attributes.values() ) {
         a.dispose();
      }

      for ( final Udl e : _elements ) {
         e.dispose();
      }

      _attributes.clear();
      _elements.clear();
   }

   public Udl toUdl() {
      return this;
   }

   /**
    * The UdlParse XML of this tree, ending with its closing tag (no trailing newline).
    */
   @Override
   public String toString() {
      final String s = UdlParse.toXml( this );
      return s.substring( 0, s.length() - 1 );
   }

   private String getText() {
      final String s = getDataAsString();
      return ( s == null ) ? "" : s;
   }

   private static Vector<String> toVector( final String text ) {
      final Vector<String> v = new Vector<String>();

      // split drops trailing empty pieces and the loop skips the rest, so ",," gives an empty
      // Vector; items decode as UTF-8, as getDataAsString encodes them.
      for ( final String s : text.split( "," ) ) {
         if ( s.length() > 0 ) {
            v.add( new String( Base64.decode( s ), StandardCharsets.UTF_8 ) );
         }
      }

      return v;
   }
}

/*
 * Converts between three forms of a Udl value kind: a name string, a small byte code and the exact
 * Java class of a value, and turns plain values into bytes and back by that code. The static block
 * fills all three lookup tables once, at class load, and wraps them unmodifiable. getType
 * classifies an object and serialize then encodes it. The two deSerialize overloads rebuild a
 * value from a code plus either text or bytes. A lookup that misses falls back to _NONE, which
 * serialize and deSerialize reject with IllegalArgumentException.
 */
package com.zenrator.util.udl;

import com.zenrator.util.Base64;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * UdlTypes holds constant values for type checking in Udl objects
 */
public abstract class UdlTypes {
   /**
    * Indexed by byte code: position n holds the name for code n, so codes must stay dense from 0.
    */
   private static final List<String> BYTE2STR_TYPES;
   private static final Map<String, Byte> STR2BYTE_TYPES;
   /**
    * Keyed by exact class, including a null key that stands for a null value; HashMap accepts that
    * null key.
    */
   private static final Map<Class<?>, Byte> CLASS2BYTE_TYPES;

   public static final String INT = "int"; // java integer
   public static final String LONG = "long"; // java long
   public static final String DOUBLE = "double"; // java double
   public static final String STRING = "String"; // java string
   public static final String TIMESTAMP = "java.sql.Timestamp"; // java timestamp
   public static final String BYTECODE = "byte[]"; // array of java bytes (internationalized)
   public static final String BOOLEAN = "boolean"; // java boolean
   public static final String NULL = "null"; // null
   /**
    * Paired with _NONE; it is also what getTypeFromByte returns for a code outside the table.
    */
   public static final String NONE = ""; // for Elements

   public static final String VECTOR = "java.util.Vector"; // a udl element

   /**
    * Codes must run 0 to 9 with no gaps, because the static block inserts each name at the index
    * equal to its code and getTypeFromByte reads names back by that index.
    */
   public static final byte _NONE = 0; // for Elements
   public static final byte _INT = 1; // java integer
   public static final byte _LONG = 2; // java long
   public static final byte _DOUBLE = 3; // java double
   public static final byte _STRING = 4; // java string
   public static final byte _TIMESTAMP = 5; // java timestamp
   public static final byte _BYTECODE = 6; // array of java bytes (internationalized)
   public static final byte _BOOLEAN = 7; // java boolean
   public static final byte _NULL = 8; // null
   public static final byte _VECTOR = 9; // a udl element

   static {
      // Vector.add(index, element) inserts at that index, so adding in ascending code order makes
      // each insert an append; any other order would shift earlier names or throw
      // IndexOutOfBoundsException.
      Vector<String> v = new Vector<String>();
      v.add( _NONE, NONE );
      v.add( _INT, INT );
      v.add( _LONG, LONG );
      v.add( _DOUBLE, DOUBLE );
      v.add( _STRING, STRING );
      v.add( _TIMESTAMP, TIMESTAMP );
      v.add( _BYTECODE, BYTECODE );
      v.add( _BOOLEAN, BOOLEAN );
      v.add( _NULL, NULL );
      v.add( _VECTOR, VECTOR );

      List<String> l = new ArrayList<String>( v.size() );
      l.addAll( v );

      BYTE2STR_TYPES = Collections.unmodifiableList( l );

      Map<String, Byte> m = new HashMap<String, Byte>( 17 );
      Map<Class<?>, Byte> n = new HashMap<Class<?>, Byte>( 17 );

      // Each Byte is shared by both maps for the same code; _NONE gets only a name entry, so no
      // class lookup can produce it directly.
      Byte b = new Byte( UdlTypes._NONE );
      m.put( UdlTypes.NONE, b );

      b = new Byte( UdlTypes._INT );
      m.put( UdlTypes.INT, b );
      n.put( Integer.class, b );

      b = new Byte( UdlTypes._LONG );
      m.put( UdlTypes.LONG, b );
      n.put( Long.class, b );

      b = new Byte( UdlTypes._DOUBLE );
      m.put( UdlTypes.DOUBLE, b );
      n.put( Double.class, b );

      b = new Byte( UdlTypes._STRING );
      m.put( UdlTypes.STRING, b );
      n.put( String.class, b );

      b = new Byte( UdlTypes._TIMESTAMP );
      m.put( UdlTypes.TIMESTAMP, b );
      n.put( Timestamp.class, b );

      b = new Byte( UdlTypes._BYTECODE );
      m.put( UdlTypes.BYTECODE, b );
      n.put( byte[].class, b );

      b = new Byte( UdlTypes._BOOLEAN );
      m.put( UdlTypes.BOOLEAN, b );
      n.put( Boolean.class, b );

      b = new Byte( UdlTypes._NULL );
      m.put( UdlTypes.NULL, b );
      // This null key is what lets getType map a null object to _NULL.
      n.put( null, b );

      b = new Byte( UdlTypes._VECTOR );
      m.put( UdlTypes.VECTOR, b );
      // Only an exact Vector matches; a subclass such as Stack misses, because getType looks up
      // getClass() without walking superclasses.
      n.put( Vector.class, b );

      STR2BYTE_TYPES = Collections.unmodifiableMap( m );
      CLASS2BYTE_TYPES = Collections.unmodifiableMap( n );
   }

   private UdlTypes() {
   }

   /**
    * gets the byte value for the specified string-encoded class type (or _NONE)
    */
   public static final byte determineUdlType( final String type ) {

      // A name must match exactly, so "Integer" or null finds nothing and yields _NONE, while
      // "int" yields 1.
      final Byte b = STR2BYTE_TYPES.get( type );

      if ( b == null ) {
         return _NONE;
      }

      return b;
   }

   /**
    * Reverse of determineUdlType by list position: 5 gives "java.sql.Timestamp", while -1 or 10
    * give NONE instead of throwing.
    */
   public static final String getTypeFromByte( final byte id ) {

      if ( ( id < 0 ) || ( id >= BYTE2STR_TYPES.size() ) ) {
         return NONE;
      }

      return BYTE2STR_TYPES.get( id );
   }

   /**
    * Get a byte encoding for a udl object (not an element)
    */
   public static final byte[] serialize( final Object o ) throws IllegalArgumentException {

      byte[] ret = null;
      final byte id = getType( o );

      // The default branch covers int, long, double, string, timestamp and boolean values, which
      // are encoded as their toString text in the platform charset; for example, Integer 42
      // becomes the bytes of "42".
      switch ( id ) {
         default: {
            ret = o.toString().getBytes();
            break;
         }
         case _NULL: {
            // A null object encodes to null, not to an empty array.
            ret = null;
            break;
         }
         case _NONE: {
            // error
            throw new IllegalArgumentException();
         }
         case _BYTECODE: {
            final byte[] array = (byte[]) o;
            ret = new byte[array.length];
            // Copying keeps the returned array independent of the caller's array.
            System.arraycopy( array, 0, ret, 0, ret.length );
            break;
         }
         // Vectors are elements, not plain values, so they are refused here.
         case _VECTOR: {
            // error
            throw new IllegalArgumentException();
         }
      }

      return ret;
   }

   /**
    * Matches on the exact class: null gives _NULL, and any class missing from the table, including
    * subclasses of listed ones, gives _NONE.
    */
   public static final byte getType( Object o ) {

      byte type;

      final Class<?> c = ( null == o ) ? null : o.getClass();
      final Byte b = CLASS2BYTE_TYPES.get( c );

      if ( null == b ) {
         type = _NONE;
      } else {
         type = b;
      }

      return type;
   }

   /**
    * Null data yields a per-type default: false, 0.0, 0, 0L or "", but null for bytes and
    * timestamps. Every RuntimeException, including the IllegalArgumentExceptions thrown inside the
    * switch, is rethrown wrapped in a new IllegalArgumentException.
    */
   public static final Object deSerialize( final byte type, final String data )
         throws IllegalArgumentException {

      Object ret = null;

      try {
         switch ( type ) {
            case _BOOLEAN: {
               // Boolean.valueOf is true only for "true", ignoring case, so "yes" gives false
               // rather than an error.
               ret = ( null == data ) ? false : Boolean.valueOf( data );
               break;
            }
            case _BYTECODE: {
               ret = ( null == data ) ? null : Base64.decode( data );
               break;
            }
            case _DOUBLE: {
               // Text such as "abc" throws NumberFormatException, which the catch below wraps.
               ret = ( null == data ) ? 0.0d : new Double( data );
               break;
            }
            case _INT: {
               ret = ( null == data ) ? 0 : new Integer( data );
               break;
            }
            case _LONG: {
               ret = ( null == data ) ? 0l : new Long( data );
               break;
            }
            case _NONE: {
               // error
               throw new IllegalArgumentException();
            }
            case _NULL: {
               ret = null;
               break;
            }
            case _STRING: {
               ret = ( null == data ) ? "" : data;
               break;
            }
            case _TIMESTAMP: {
               // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f...] form that
               // Timestamp.toString produces in serialize.
               ret = ( null == data ) ? null : Timestamp.valueOf( data );
               break;
            }
            case _VECTOR: {
               // error
               throw new IllegalArgumentException();
            }
            default: {
               // error
               throw new IllegalArgumentException();
            }
         }
      } catch ( final RuntimeException e ) {
         // NumberFormatException, NullPointerException, etc.
         throw new IllegalArgumentException( e );
      }

      return ret;
   }

   /**
    * Null data is first replaced by an empty array. Then strings give "", booleans false, bytes an
    * empty array, and the numeric types fail on the empty text. Unlike the String overload, byte
    * data is used raw here, not Base64-decoded.
    */
   public static final Object deSerialize( final byte type, byte[] data )
         throws IllegalArgumentException {

      Object ret = null;

      if ( null == data ) {
         data = new byte[0];
      }

      try {
         switch ( type ) {
            case _BOOLEAN: {
               ret = Boolean.valueOf( new String( data ) );
               break;
            }
            case _BYTECODE: {
               // Returns the caller's array itself, whereas serialize returns a copy.
               ret = data;
               break;
            }
            case _DOUBLE: {
               ret = new Double( new String( data ) );
               break;
            }
            case _INT: {
               ret = new Integer( new String( data ) );
               break;
            }
            case _LONG: {
               ret = new Long( new String( data ) );
               break;
            }
            case _NONE: {
               // error
               throw new IllegalArgumentException();
            }
            case _NULL: {
               ret = null;
               break;
            }
            case _STRING: {
               ret = new String( data );
               break;
            }
            case _TIMESTAMP: {
               ret = Timestamp.valueOf( new String( data ) );
               break;
            }
            case _VECTOR: {
               // error
               throw new IllegalArgumentException();
            }
            default: {
               // error
               throw new IllegalArgumentException();
            }
         }
      } catch ( final NumberFormatException nfe ) {
         // Only NumberFormatException is wrapped here; other failures, such as a Timestamp parse
         // error or the explicit throws above, propagate as thrown.
         throw new IllegalArgumentException( nfe );
      }

      return ret;
   }
}
